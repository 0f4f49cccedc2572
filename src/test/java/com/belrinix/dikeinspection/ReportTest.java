/*
 * Follows a record from the entry form through sign-off to the report. Before each test an
 * HtmlToPdfServer is started and its URL is set as the dikeinspection.pdf.url system property;
 * afterwards both are stopped and cleared. recordToSignOff fills a record with a comment, a
 * network location and a saved photo, opens the sign-off screen with the given button, types a
 * summary and draws a signature. The tests then check the offline prompt, that No deletes the
 * record with its observations and pictures, that Yes mails a PDF and a KML and saves the record
 * once the mail returns, and the alert shown when conversion fails.
 */
package com.belrinix.dikeinspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.gallarel.app.dikeinspection.fragments.InspectionSignOff_fragment;
import com.gallarel.app.dikeinspection.fragments.Viewpager_fragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import pdfservice.HtmlToPdfServer;

public class ReportTest extends AppDriver {

    private HtmlToPdfServer pdfService;

    @Before
    public void pdfService() throws Exception {
        pdfService = new HtmlToPdfServer(0);
        System.setProperty("dikeinspection.pdf.url", pdfService.url());
    }

    @After
    public void stopPdfService() {
        // Clearing the property keeps one test's server address from reaching the next test.
        pdfService.stop();
        System.clearProperty("dikeinspection.pdf.url");
    }

    /** A record with a GPS fix and a photo of observation #1, then its sign-off screen. */
    private void recordToSignOff(int button) {
        newRecord(3, 1, 1);
        leave(view(R.id.fragmentaddrecord_etComments), "Wet spot 20 m long");
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the GPS button is clicked, and the location is
        // sent only after the click.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(R.id.gps);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // 52.16071 and 4.49621 reach the KML rounded to three decimals as "4.496,52.161",
        // longitude first.
        fix.setLatitude(52.16071);
        fix.setLongitude(4.49621);
        shadowOf(locations).simulateLocation(fix);
        settle();
        savePhoto(view(R.id.fragmentaddrecord_llCamera), "Toe", "Seepage near pole 12");
        click(button);
        assertTrue(onScreen(InspectionSignOff_fragment.class));
        assertEquals("Inspection SignOff", title());
        view(R.id.fragmentsignoff_etInspectionSummary).requestFocus();
        type(R.id.fragmentsignoff_etInspectionSummary, "Dike in fair state");
        View pad = view(R.id.fragmentsignoff_signature);
        // One stroke on the signature pad, from (20,20) through (200,120) to (260,40), gives the
        // record a signature to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 260, 40, 0));
    }

    /**
     * The mail intent is started some time after the click, so this waits for it. It peeks rather
     * than takes, leaving the intent queued.
     */
    private Intent awaitMail() {
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void signOffOfflineOffersTheWifiSettings() {
        recordToSignOff(R.id.fragmentaddrecord_btnInspectionSummarySignoff);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.fragmentsignoff_btnDone);
        assertTrue(alertMessage().startsWith("We notice that you have switched off your network."));
        answer(AlertDialog.BUTTON_POSITIVE);
        // Yes opens the Wi-Fi settings and the record stays unsaved.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("false", row("SELECT isSaved FROM DikeRecord")[0]);
        // Back from sign-off returns to the pager with its title and overflow menu.
        activity.onBackPressed();
        settle();
        assertTrue(onScreen(Viewpager_fragment.class));
        assertEquals("Dike Inspection", title());
        assertEquals(View.VISIBLE, bar(R.id.overflow_menu).getVisibility());
    }

    @Test
    public void noDiscardsTheRecordWithItsObservationsAndPictures() {
        recordToSignOff(R.id.fragmentaddrecord_btnInspectionSummarySignoff);
        // One picture exists before the answer, so its deletion by No can be seen.
        assertEquals(1, count("Observation_pictures"));
        click(R.id.fragmentsignoff_btnDone);
        assertEquals("Thank you for using the app. Do you wish to send the report right now?", alertMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, count("DikeRecord"));
        assertEquals(0, count("Observation_records"));
        assertEquals(0, count("Observation_pictures"));
        assertTrue(onScreen(Viewpager_fragment.class));
    }

    @Test
    public void noRightAfterTheDikeIsChosenDiscardsThatRecord() {
        openForm();
        click(R.id.fragmentaddrecord_etDikeAuthority);
        // Two picks choose an authority and a dike. A DikeRecord row already exists afterwards,
        // even with No answered to the prompt that follows.
        pick(0);
        pick(0);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, count("DikeRecord"));
        click(R.id.fragmentaddrecord_btnInspectionSummarySignoff);
        click(R.id.fragmentsignoff_btnDone);
        // Signing off with No removes that row.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, count("DikeRecord"));
    }

    @Test
    public void yesMailsThePdfAndKmlReportThenSavesTheRecordOnce() throws Exception {
        recordToSignOff(R.id.fragmentaddrecord_btnInspectionSummarySignoff);
        click(R.id.fragmentsignoff_btnDone);
        answer(AlertDialog.BUTTON_POSITIVE);
        // A progress dialog is shown while the report is built and must be closed by the time the
        // mail intent is started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Intent mail = awaitMail();
        assertFalse(progress.isShowing());

        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // Two attachments: the PDF first, then the KML, each read from its Uri's path.
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        try (PDDocument pdf = PDDocument.load(new File(files.get(0).getPath()))) {
            String text = new PDFTextStripper().getText(pdf);
            for (String expected : new String[]{"Rijnland", "Oude Rijn dike", "Anna", "Seepage at the toe",
                    "Wet spot 20 m long", "Toe", "Seepage near pole 12", "Dike in fair state"}) {
                assertTrue(expected + " in " + text, text.contains(expected));
            }
        }
        String kml = new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(kml, kml.contains("<coordinates> 4.496,52.161 </coordinates>"));
        assertTrue(kml.contains("<name>Oude Rijn dike</name>"));

        // Only the mail activity's RESULT_OK saves the record: one row with isSaved "true", the
        // summary, the signature and a timestamp. The app then returns to the pager, showing the
        // add-record button.
        reply(Activity.RESULT_OK, null);
        assertEquals(1, count("DikeRecord"));
        String[] saved = row("SELECT isSaved, inspectionSummary, signature, timestamp FROM DikeRecord");
        assertArrayEquals(new String[]{"true", "Dike in fair state", "blob"}, java.util.Arrays.copyOf(saved, 3));
        assertNotNull(saved[3]);
        assertTrue(onScreen(Viewpager_fragment.class));
        assertTrue(view(R.id.fragmentaddrecord_btnAddRecord).isShown());
    }

    @Test
    public void theEmailButtonGoesStraightToTheReportAndAFailedConversionSaysSo() {
        recordToSignOff(R.id.fragmentaddrecord_btnEmailDikeInspectionReport);
        // With the server stopped, conversion fails.
        pdfService.stop();
        click(R.id.fragmentsignoff_btnDone);
        // The failure alert appears after some delay, with the progress dialog closed and no mail
        // activity started.
        until(() -> "Couldn't create Pdf and Kml. Please try again".equals(alertMessage()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
