/*
 * Exercises the add-pictures screen of an observation. Photos come back either from the camera, as
 * a bitmap in the "data" extra, or from the gallery, as a content Uri served by the media
 * provider. They are saved to Observation_pictures and shown again when the screen reopens.
 * galleryPicture writes a real JPEG behind a fresh provider id, while a bare insert leaves an id
 * without a file, which the app must refuse. The tests also check the three-slot limit, removing
 * saved pictures from their own row, and the prompt that back raises while photos are unsaved.
 */
package com.belrinix.dikeinspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.fragments.AddPicture_fragment_new;
import com.gallarel.app.dikeinspection.fragments.Viewpager_fragment;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.IOException;

public class PicturesTest extends AppDriver {

    /** A picture in the gallery, as its content Uri. */
    private Uri galleryPicture(int color) throws IOException {
        // insert only reserves an id; the JPEG written to that id's file is what makes the
        // provider's query report a path for it.
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (FileOutputStream out = new FileOutputStream(media.file(uri))) {
            photo(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /**
     * Counts the slot views in the picture layout, one per picture row.
     */
    private int slots() {
        return ((ViewGroup) view(R.id.picture_layout)).getChildCount();
    }

    private boolean onPicturesScreen() {
        return onScreen(AddPicture_fragment_new.class);
    }

    @Test
    public void photosAreTakenPickedSavedAndShownAgain() throws IOException {
        newRecord(3, 0, 1);
        click(R.id.fragmentaddrecord_llCamera);
        assertTrue(onPicturesScreen());
        // Save stays hidden until a slot holds a photo.
        assertFalse(view(R.id.picture_save).isShown());

        // fillSlot's last argument picks the source: 0 here leads to the camera intent and 1 below
        // to the gallery pick, as the asserted intent actions show.
        fillSlot(0, "Crest", "Crack near pole 12", 0);
        Intent camera = reply(Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.RED)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(((ImageView) slot(0).findViewById(R.id.image)).getDrawable());
        assertTrue(view(R.id.picture_save).isShown());

        click(R.id.picture_btnTakeanother);
        fillSlot(1, "Toe", "Wet area", 1);
        Intent gallery = reply(Activity.RESULT_OK, new Intent().setData(galleryPicture(Color.BLUE)));
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        click(R.id.picture_save);
        // Saving leaves the screen only after some delay, so the test waits for the screen to
        // change.
        until(() -> !onPicturesScreen());
        String record = String.valueOf(AppData.currentRecordId);
        // Both pictures belong to observation 1 of the current record, one per slot.
        assertEquals(2, count("Observation_pictures WHERE record_id=? AND observation_id=1", record));
        String[] crest = row("SELECT picturename, picturedesc, picture_id FROM Observation_pictures WHERE picture_id=1");
        assertArrayEquals(new String[]{"Crest", "Crack near pole 12", "1"}, crest);
        Cursor stored = DatabaseHelper.getDataHelper(activity)
                .rawQuery("SELECT picture, picturePathOnDevice FROM Observation_pictures WHERE picture_id=2", null);
        assertTrue(stored.moveToFirst());
        // The stored blob of picture 2 decodes to an image whose pixel at (10,10) is still almost
        // pure blue after JPEG compression. This shows the gallery file was kept, not the red
        // camera photo.
        Bitmap toe = BitmapFactory.decodeByteArray(stored.getBlob(0), 0, stored.getBlob(0).length);
        int pixel = toe.getPixel(10, 10);
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16);
        // The path column must be filled with more than 100 characters; an empty or short value
        // fails.
        assertTrue(stored.getString(1).length() > 100);

        click(R.id.fragmentaddrecord_llCamera);
        // Reopening the camera shows both saved pictures again, in slot order.
        assertEquals(2, slots());
        assertEquals("Toe", ((TextView) slot(1).findViewById(R.id.picture_etName)).getText().toString());
    }

    @Test
    public void atMostThreeSlots() {
        newRecord(3, 0, 1);
        takePhoto(view(R.id.fragmentaddrecord_llCamera), "One", "first");
        click(R.id.picture_btnTakeanother);
        click(R.id.picture_btnTakeanother);
        assertEquals(3, slots());
        click(R.id.picture_btnTakeanother);
        assertEquals("Max limit for taking pictures is reached.", alertMessage());
        assertEquals(3, slots());
        click(slot(2).findViewById(R.id.ll_cross));
        assertEquals(2, slots());

        click(R.id.picture_btnTakeanother);
        fillSlot(2, "Three", "third", 0);
        reply(Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.GREEN)));
        click(slot(1).findViewById(R.id.ll_cross));
        assertEquals(2, slots());
        click(R.id.picture_btnTakeanother);
        assertEquals(3, slots());
        // A name and description typed after the photo are the ones saved.
        fillSlot(2, "", "", 0);
        reply(Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.BLUE)));
        ((TextView) slot(2).findViewById(R.id.picture_etName)).setText("Four");
        ((TextView) slot(2).findViewById(R.id.picture_etDescription)).setText("fourth");
        click(R.id.picture_save);
        until(() -> !onPicturesScreen());
        // The slots saved are One, Three and Four: Two was never filled and was removed, and the
        // slot of Three was removed after Four was added. This gives three rows with three
        // distinct picture ids, each saved once.
        assertEquals(3, count("Observation_pictures"));
        assertEquals(3, count("(SELECT DISTINCT picture_id FROM Observation_pictures)"));
        assertEquals(1, count("Observation_pictures WHERE picturename='Three'"));
        assertEquals(1, count("Observation_pictures WHERE picturename='Four' AND picturedesc='fourth'"));
    }

    private String slotName(int index) {
        return ((TextView) slot(index).findViewById(R.id.picture_etName)).getText().toString();
    }

    @Test
    public void reopenedPhotosAreRemovedAndRetakenInTheirOwnRow() {
        newRecord(3, 0, 1);
        takePhoto(view(R.id.fragmentaddrecord_llCamera), "Toe", "wet");
        // Crest and Berm are added after Toe and saved, giving slots Toe, Crest and Berm.
        for (String name : new String[]{"Crest", "Berm"}) {
            click(R.id.picture_btnTakeanother);
            fillSlot(slots() - 1, name, name, 0);
            reply(Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.GREEN)));
        }
        click(R.id.picture_save);
        until(() -> !onPicturesScreen());

        click(R.id.fragmentaddrecord_llCamera);
        // Removing Crest's slot deletes the saved picture; after back and reopening, Berm has
        // moved up to slot 1.
        click(slot(1).findViewById(R.id.ll_cross));
        activity.onBackPressed();
        settle();
        click(R.id.fragmentaddrecord_llCamera);
        assertEquals("Berm", slotName(1));
        click(slot(1).findViewById(R.id.ll_cross));
        // After Berm's removal only Toe is left in the table, before any new save.
        assertArrayEquals(new String[]{"1"}, row("SELECT COUNT(*) FROM Observation_pictures"));

        // Retaking slot 0 replaces Toe in its own row rather than adding one, so there is one row,
        // named "Toe again", and one slot on reopening.
        fillSlot(0, "Toe again", "dry", 0);
        reply(Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.BLUE)));
        click(R.id.picture_save);
        until(() -> !onPicturesScreen());
        assertArrayEquals(new String[]{"Toe again", "1"}, row("SELECT picturename, COUNT(*) FROM Observation_pictures"));
        click(R.id.fragmentaddrecord_llCamera);
        assertEquals(1, slots());
    }

    @Test
    public void aGalleryItemWithoutAFileIsRefused() {
        newRecord(3, 0, 1);
        click(R.id.fragmentaddrecord_llCamera);
        fillSlot(0, "Crest", "cloud copy", 1);
        // No file is written for this id, so the provider's query gives a null path, as for an
        // item kept by a cloud provider.
        Uri cloud = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        reply(Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals("This picture could not be read. Please choose another one.", alertMessage());
        assertFalse(view(R.id.picture_save).isShown());
        // The refused pick leaves Save hidden and AppData.isPictureTaken false.
        assertFalse(AppData.isPictureTaken);
    }

    @Test
    public void backWithUnsavedPhotosAsksToSaveThem() {
        newRecord(3, 0, 1);
        takePhoto(view(R.id.fragmentaddrecord_llCamera), "One", "first");
        activity.onBackPressed();
        settle();
        assertTrue(alertMessage().startsWith("You have not saved the photos"));
        // No leaves the screen without saving, so no picture row exists.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(onScreen(Viewpager_fragment.class));
        assertEquals(0, count("Observation_pictures"));

        // The second observation's camera is found in the observations container, and its picture
        // is saved with observation_id 2.
        click(R.id.fragmentaddrecord_btnAddObservations);
        View second = ((ViewGroup) view(R.id.observations_container)).getChildAt(0);
        takePhoto(second.findViewById(R.id.observation_llCamera), "Two", "second");
        activity.onBackPressed();
        settle();
        // Yes saves the unsaved photo, and then the screen closes.
        answer(AlertDialog.BUTTON_POSITIVE);
        until(() -> !onPicturesScreen());
        assertArrayEquals(new String[]{"Two", "2"}, row("SELECT picturename, observation_id FROM Observation_pictures"));
    }
}
