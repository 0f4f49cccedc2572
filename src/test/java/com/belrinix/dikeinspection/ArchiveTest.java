/*
 * Drives the inspection archive through the app's own screens. Rows are written straight into the
 * database with the helper's insert, after the app is started and logged in, because the helper is
 * reached through the running activity. The test then opens the archive tab, reads each list row
 * as one line of text, and opens a record and its observations' pictures. saved and observation
 * build the DikeRecord and Observation_records rows, and archive and texts flatten the list into
 * comparable strings. openRecordOfTwoObservations leads both record-screen tests up to the details
 * screen.
 */
package com.belrinix.dikeinspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.fragments.ObservationPictures_fragment;
import com.gallarel.app.dikeinspection.fragments.RecordDetails_fragment;
import com.gallarel.app.dikeinspection.fragments.Viewpager_fragment;
import com.gallarel.app.dikeinspection.util.BitmapConverter;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ArchiveTest extends AppDriver {

    /**
     * Inserts one DikeRecord row for inspector Anna and returns the id the helper's insert
     * reports. The timestamp column holds the same date parsed as yyyy-MM-dd in milliseconds, so
     * the date text and the timestamp agree. isSaved is passed as the text "true" or "false", and
     * the first test shows that a "false" row is not listed.
     */
    private long saved(String date, String authority, String dike, String isSaved) throws Exception {
        ContentValues record = new ContentValues();
        record.put("date", date);
        record.put("dikeAuthority", authority);
        record.put("dikeName", dike);
        record.put("inspectorName", "Anna");
        // parse throws ParseException for a date that does not match the pattern, which is why the
        // method declares throws Exception.
        record.put("timestamp", new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
        record.put("isSaved", isSaved);
        return DatabaseHelper.getDataHelper(activity).insert("DikeRecord", record);
    }

    /**
     * Adds observation number to the given record, with comment, recommend and target_date derived
     * from that number: number 2 gives "comment 2", "recommend 2" and "2027-01-02". The target
     * date is the number appended after a fixed "0", so it only forms a two-digit day for numbers
     * 1 to 9.
     */
    private void observation(long record, int number, String issue, String gps) {
        ContentValues row = new ContentValues();
        row.put("record_id", record);
        row.put("observation_number", number);
        row.put("issue", issue);
        row.put("comment", "comment " + number);
        row.put("recommend", "recommend " + number);
        row.put("target_date", "2027-01-0" + number);
        // An empty gps string gives an observation with no position; its row on the details screen
        // then shows the "Gps" label in that place instead.
        row.put("lat_lng", gps);
        DatabaseHelper.getDataHelper(activity).insert("Observation_records", row);
    }

    /** The archive as the inspector reads it, a line per row. */
    private List<String> archive() {
        // Each row view is built from the adapter with no recycled view, so what is read is what
        // the adapter binds for that position, month headers included.
        ListView list = view(R.id.inspectionarchivefrag_lvInspectionRecords);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Flattens a view tree into one line. A TextView gives its own text, and a ViewGroup joins its
     * children's texts depth first with " | ". Any other view gives "". Empty texts add no
     * separator, so the children "2026-03-05", "" and "Rijnland" read "2026-03-05 | Rijnland".
     */
    private static String texts(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        StringBuilder line = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is neither a TextView
        // nor a ViewGroup ends the loop at once.
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            String text = texts(((ViewGroup) row).getChildAt(i));
            line.append(line.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return line.toString();
    }

    private void openArchive() {
        click(R.id.tab_btnInspectionArchive);
    }

    /** A saved record of two observations, the first at the given position, opened from the archive. */
    private long openRecordOfTwoObservations(String gps) throws Exception {
        start();
        loginAs("Anna", "anna@waterboard.example");
        long id = saved("2026-03-05", "Rijnland", "Oude Rijn dike", "true");
        observation(id, 1, "Slope erosion", gps);
        observation(id, 2, "Animal burrows", "");
        openArchive();
        ((ListView) view(R.id.inspectionarchivefrag_lvInspectionRecords)).performItemClick(null, 1, 0);
        settle();
        return id;
    }

    @Test
    public void theArchiveListsSavedRecordsNewestFirstUnderMonthHeaders() throws Exception {
        start();
        loginAs("Anna", "anna@waterboard.example");
        // Dates are inserted out of order over two months, and the Kagerdijk row of 2026-04-10 has
        // isSaved "false", so it must not be listed.
        saved("2026-03-05", "Rijnland", "Oude Rijn dike", "true");
        saved("2026-04-02", "Delfland", "Maasdijk", "true");
        saved("2026-03-20", "Aa en Maas", "Beerse Overlaat", "true");
        saved("2026-04-10", "Rijnland", "Kagerdijk", "false");
        openArchive();
        // Newest first, both across and within months, with a header line before each month. The
        // fourth column, such as DL-202, is not written by this test.
        assertEquals(List.of(
                "April 2026",
                "2026-04-02 | Delfland | Maasdijk | DL-202",
                "March 2026",
                "2026-03-20 | Aa en Maas | Beerse Overlaat | AM-402",
                "2026-03-05 | Rijnland | Oude Rijn dike | RL-101"), archive());

        // A record saved after the archive was first shown must appear once the user switches to
        // the add-record tab and back, on top and under a new May header.
        saved("2026-05-01", "Rijnland", "Kagerdijk", "true");
        click(R.id.tab_btnAddRecord);
        openArchive();
        assertEquals("May 2026", archive().get(0));
        assertEquals("2026-05-01 | Rijnland | Kagerdijk | RL-103", archive().get(1));
    }

    @Test
    public void theArchivePageOfAPagerRestoredAfterRotationOpens() throws Exception {
        start();
        loginAs("Anna", "anna@waterboard.example");
        saved("2026-03-05", "Rijnland", "Oude Rijn dike", "true");
        // recreate rebuilds the activity as after a rotation, so the activity field is taken again
        // from the controller before any view or fragment is looked up.
        controller.recreate();
        activity = controller.get();
        settle();
        // The pager restored by the fragment manager is found among its fragments and moved to
        // page 1 through its vp field rather than by the tab button; the archive must then list
        // the record.
        for (Object screen : activity.getSupportFragmentManager().getFragments()) {
            if (screen instanceof Viewpager_fragment) {
                ((Viewpager_fragment) screen).vp.setCurrentItem(1);
            }
        }
        settle();
        assertEquals(List.of("March 2026", "2026-03-05 | Rijnland | Oude Rijn dike | RL-101"), archive());
    }

    @Test
    public void aRecordShowsItsObservations() throws Exception {
        // The first observation gets a position and the second gets an empty one.
        openRecordOfTwoObservations("52.161 , 4.496");
        assertTrue(onScreen(RecordDetails_fragment.class));
        // The details screen keeps the archive's title; the pager's own title comes back only
        // after back, as checked below.
        assertEquals("Inspection Archive", title());
        assertEquals("Oude Rijn dike", text(R.id.recorddetails_tvDikename));
        assertEquals("Rijnland @2026-03-05", text(R.id.recorddetails_tvDikeAuthorityAndDate));
        ViewGroup observations = view(R.id.recorddetails_llContainer);
        assertEquals(2, observations.getChildCount());
        // Observation #1's row ends its text with its position before the camera label, while #2,
        // with an empty position, shows "Gps" there.
        assertEquals("Observation #1 | Slope erosion | comment 1 | recommend 1 | 2027-01-01 | 52.161 , 4.496 | Camera",
                texts(observations.getChildAt(0)));
        assertEquals("Observation #2 | Animal burrows | comment 2 | recommend 2 | 2027-01-02 | Gps | Camera",
                texts(observations.getChildAt(1)));

        activity.onBackPressed();
        settle();
        assertTrue(onScreen(Viewpager_fragment.class));
        assertEquals("Dike Inspection", title());
    }

    @Test
    public void anObservationsCameraShowsItsPicturesOrTheNoImageLabel() throws Exception {
        // The position does not matter here; only the picture table is used.
        long id = openRecordOfTwoObservations("");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ContentValues picture = new ContentValues();
        picture.put("record_id", id);
        // record_id, observation_id 1 and picture_id 1 tie this picture to observation #1 of the
        // opened record. The row is written after the details screen is already open, so the
        // pictures screen must read it when the camera button is clicked.
        picture.put("observation_id", 1);
        picture.put("picture_id", 1);
        // PNG is lossless and ignores the quality value, so the decoded image keeps the 40 px
        // width checked below.
        picture.put("picture", BitmapConverter.bitmapToByteArray(red, Bitmap.CompressFormat.PNG, 100));
        picture.put("picturename", "Crest");
        picture.put("picturedesc", "Crack near pole 12");
        DatabaseHelper.getDataHelper(activity).insert("Observation_pictures", picture);

        ViewGroup observations = view(R.id.recorddetails_llContainer);
        click(observations.getChildAt(0).findViewById(R.id.btnCameraPic));
        assertTrue(onScreen(ObservationPictures_fragment.class));
        ViewGroup pictures = view(R.id.observationpicture_layout);
        assertEquals(1, pictures.getChildCount());
        assertEquals("Crest | Crack near pole 12", texts(pictures.getChildAt(0)));
        ImageView image = pictures.getChildAt(0).findViewById(R.id.observation_image);
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        assertFalse(view(R.id.tvNoImageLabel).isShown());

        activity.onBackPressed();
        settle();
        // The container is looked up again after back instead of reusing the earlier reference.
        observations = view(R.id.recorddetails_llContainer);
        click(observations.getChildAt(1).findViewById(R.id.btnCameraPic));
        // Observation #2 has no picture rows, so there are no picture views and the no-image label
        // is shown.
        assertEquals(0, ((ViewGroup) view(R.id.observationpicture_layout)).getChildCount());
        assertTrue(view(R.id.tvNoImageLabel).isShown());
    }
}
