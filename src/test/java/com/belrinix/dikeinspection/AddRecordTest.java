/*
 * Drives the record form through AppDriver and checks both the screen and the database. Picking an
 * authority chains into the dike and issue lists, date pickers fill the record and target dates,
 * GPS takes a single network fix, and added observation blocks carry their own fields and renumber
 * when one is removed. Each record and observation is stored as one row that later edits update.
 * Each test starts the app anew and logs in through openForm.
 */
package com.belrinix.dikeinspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddRecordTest extends AppDriver {

    /**
     * The authority list in the order the dialog shows it; index 3 is Rijnland, the authority the
     * GPS tests pick.
     */
    private static final String[] AUTHORITIES = {"Aa en Maas", "Delfland", "Hollands Noorderkwartier", "Rijnland"};

    /**
     * Robolectric's shadow of the activity's location manager, used to switch providers on or off
     * and to feed fixes.
     */
    private ShadowLocationManager location() {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * A network-provider fix stamped with the current time.
     */
    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Works on whichever dialog is latest, so the date field must have been tapped first; settling
     * after the positive button lets the chosen date reach the form.
     */
    private void setDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * The index counts only the added blocks: observation 1 lives in the form itself, so block 0
     * is observation #2 and block 1 is #3.
     */
    private View block(int index) {
        return ((ViewGroup) view(R.id.observations_container)).getChildAt(index);
    }

    @Test
    public void theFormWritesTheRecordAndObservationOne() {
        openForm();
        assertTrue(view(R.id.bsvAddRecordLayout).isShown());
        click(R.id.fragmentaddrecord_etDikeAuthority);
        assertArrayEquals(AUTHORITIES, shadowOf(alert()).getItems());
        // Choosing an authority at once opens the dike list, and choosing a dike opens the issue
        // list, so three picks fill the whole chain.
        pick(3);
        assertEquals("Rijnland", text(R.id.fragmentaddrecord_etDikeAuthority));
        assertArrayEquals(new String[]{"Kagerdijk", "Oude Rijn dike", "Spaarndammerdijk"}, shadowOf(alert()).getItems());
        pick(1);
        assertEquals("Oude Rijn dike", text(R.id.fragmentaddrecord_etDikeName));
        assertEquals("Seepage at the toe", shadowOf(alert()).getItems()[1].toString());
        pick(1);
        leave(view(R.id.fragmentaddrecord_etComments), "Wet spot 20 m long");

        click(R.id.fragmentaddrecord_tvDate);
        long max = ((DatePickerDialog) dialog()).getDatePicker().getMaxDate();
        // The picker's maximum date lies within a minute of the test clock, so no date after today
        // can be picked.
        assertTrue(Math.abs(max - System.currentTimeMillis()) < 60000);
        // DatePicker months start at 0: (2026, 2, 5) is 5 March 2026, shown as 2026-03-05.
        setDate(2026, 2, 5);
        assertEquals("2026-03-05", text(R.id.fragmentaddrecord_tvDate));
        click(R.id.fragmentaddrecord_llTargetDate);
        setDate(2027, 0, 9);
        assertEquals("2027-01-09", text(R.id.fragmentaddrecord_tvTargetDate));
        leave(view(R.id.fragmentaddrecord_etRecommendations), "Add a berm");

        // The inspector name comes from the login dialog in openForm, and isSaved is still false
        // while the form is only being filled.
        assertArrayEquals(new String[]{"Rijnland", "Oude Rijn dike", "Anna", "2026-03-05", "false"},
                row("SELECT dikeAuthority, dikeName, inspectorName, date, isSaved FROM DikeRecord"));
        assertEquals(1, count("DikeRecord"));
        String id = row("SELECT _id FROM DikeRecord")[0];
        assertArrayEquals(new String[]{"Seepage at the toe", "Wet spot 20 m long", "Add a berm", "2027-01-09"},
                row("SELECT issue, comment, recommend, target_date FROM Observation_records WHERE record_id=? AND observation_number=1", id));
        assertEquals(1, count("Observation_records"));
    }

    @Test
    public void aBlankAuthorityOrDikeNameIsRefused() {
        openForm();
        click(R.id.fragmentaddrecord_llCamera);
        assertEquals("DikeAuthority cannot be blank", snack());
        click(R.id.fragmentaddrecord_etDikeAuthority);
        pick(0);
        // Cancelling the dike list leaves the authority filled but the dike name blank, so the
        // next checks complain about the dike name instead.
        answer(AlertDialog.BUTTON_NEGATIVE);
        click(R.id.fragmentaddrecord_btnInspectionSummarySignoff);
        assertEquals("DikeName cannot be blank", snack());
        click(R.id.fragmentaddrecord_btnEmailDikeInspectionReport);
        assertEquals("DikeName cannot be blank", snack());
        // A refused form writes no DikeRecord row.
        assertEquals(0, count("DikeRecord"));
    }

    @Test
    public void gpsTakesOneNetworkFix() {
        // Authority 3 with dike 0 and issue 0 gives a filled record before GPS is tried.
        newRecord(3, 0, 0);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(R.id.gps);
        // The spinner stays visible while the fix is pending.
        assertEquals(View.VISIBLE, view(R.id.addrecord_spb).getVisibility());
        location().simulateLocation(fix(52.16071, 4.49621));
        settle();
        // Coordinates show three decimals: 52.16071 rounds to 52.161 and 4.49621 to 4.496, joined
        // by " , ".
        assertEquals("52.161 , 4.496", text(R.id.tv_gps));
        assertEquals(View.GONE, view(R.id.addrecord_spb).getVisibility());
        assertEquals("52.161 , 4.496", row("SELECT lat_lng FROM Observation_records WHERE observation_number=1")[0]);
        // No listener is left registered once the single fix has arrived.
        assertTrue(location().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsWithoutAFixOrProviderSaysSo() {
        newRecord(3, 0, 0);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(R.id.gps);
        // Without a fix no alert shows at first; the message comes later from work off the main
        // looper, so until() polls for it.
        assertNull(alertMessage());
        until(() -> "Please try again later".equals(alertMessage()));
        assertTrue(location().getLocationUpdateListeners().isEmpty());

        // With the provider off the app asks the user to open the location settings, and the
        // positive answer starts that settings screen.
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(R.id.gps);
        assertTrue(alertMessage().contains("switched off your location access"));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void addedObservationsHaveTheirOwnFieldsAndRenumberWhenOneIsRemoved() {
        // Issue 2 for observation #1; three taps add #2, #3 and #4, so the button then offers #5.
        newRecord(1, 0, 2);
        click(R.id.fragmentaddrecord_btnAddObservations);
        click(R.id.fragmentaddrecord_btnAddObservations);
        click(R.id.fragmentaddrecord_btnAddObservations);
        assertEquals("Add Observation #5", text(R.id.fragmentaddrecord_btnAddObservations));

        View third = block(1);
        assertEquals("Observation #3", ((TextView) third.findViewById(R.id.observation_count)).getText().toString());
        click(third.findViewById(R.id.observation_etIssues));
        // Item 4 of the issue list is "Animal burrows", checked in the row below.
        pick(4);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(third.findViewById(R.id.obs_gps));
        location().simulateLocation(fix(51.9, 4.1));
        settle();
        assertEquals("51.900 , 4.100", ((TextView) third.findViewById(R.id.obs_tv_gps)).getText().toString());
        click(third.findViewById(R.id.observation_llTargetDate));
        setDate(2027, 5, 1);
        assertEquals("2027-06-01", ((TextView) third.findViewById(R.id.observation_tvTargetDate)).getText().toString());
        // Each block stores to its own observation number, here 3.
        assertArrayEquals(new String[]{"Animal burrows", "51.900 , 4.100"},
                row("SELECT issue, lat_lng FROM Observation_records WHERE observation_number=3"));

        // Removing #3 deletes its row and renumbers the blocks after it: the old #4 becomes #3 and
        // the button falls back to #4.
        click(third.findViewById(R.id.remove_observation));
        assertEquals(0, count("Observation_records WHERE observation_number=3"));
        assertEquals("Observation #2", ((TextView) block(0).findViewById(R.id.observation_count)).getText().toString());
        assertEquals("Observation #3", ((TextView) block(1).findViewById(R.id.observation_count)).getText().toString());
        assertEquals("Add Observation #4", text(R.id.fragmentaddrecord_btnAddObservations));
    }

    @Test
    public void theRecordAndAnObservationAreInsertedOnceThenUpdated() {
        newRecord(2, 1, 0);
        String id = row("SELECT _id FROM DikeRecord")[0];
        click(R.id.fragmentaddrecord_etDikeAuthority);
        // Re-picking authority 0 and dike 1 must update the existing row and keep its _id.
        pick(0);
        pick(1);
        leave(view(R.id.fragmentaddrecord_etComments), "Second look");
        click(R.id.fragmentaddrecord_btnAddObservations);
        View second = block(0);
        leave(second.findViewById(R.id.observation_etComments), "first");
        // Leaving the same field twice updates observation #2 in place instead of adding a second
        // row.
        leave(second.findViewById(R.id.observation_etComments), "second");

        assertEquals(1, count("DikeRecord"));
        assertArrayEquals(new String[]{id, "Aa en Maas", "Maasdijk Cuijk"}, row("SELECT _id, dikeAuthority, dikeName FROM DikeRecord"));
        assertEquals(1, count("Observation_records WHERE observation_number=1"));
        assertEquals("Second look", row("SELECT comment FROM Observation_records WHERE observation_number=1")[0]);
        assertEquals(1, count("Observation_records WHERE observation_number=2"));
        assertEquals("second", row("SELECT comment FROM Observation_records WHERE observation_number=2")[0]);
        // The record date defaults to today as year-month-day without leading zeros, e.g. 5 March
        // 2026 gives 2026-3-5.
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-M-d").format(new Date())),
                row("SELECT date FROM DikeRecord")[0]);
    }
}
