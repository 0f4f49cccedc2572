/*
 * Serves images to the app as a content provider. insert only hands out a new id, and each id maps
 * to a jpg file in a directory of this instance, which openFile creates when it is first opened.
 * query answers with a single DATA row holding that file's path, or null while no file exists, so
 * an inserted but unwritten id is an image with no local file. update and getType report fixed
 * answers.
 */
package com.belrinix.dikeinspection;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** The host's media store: each image is a file of its own, its path in the DATA column. */
public class MediaProvider extends ContentProvider {
    /**
     * System.nanoTime in the name gives each provider instance a directory of its own under the
     * temp directory.
     */
    private final File dir = new File(System.getProperty("java.io.tmpdir"), "media-" + System.nanoTime());
    /**
     * Ids start at 1 and only grow, so a deleted id is never handed out again.
     */
    private long next = 1;

    @Override
    public boolean onCreate() {
        // mkdirs returns false when the directory already exists or cannot be made.
        return dir.mkdirs();
    }

    File file(Uri uri) {
        return new File(dir, ContentUris.parseId(uri) + ".jpg");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, next++);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // MODE_CREATE is added to the caller's mode so that writing to a fresh id creates its
        // file.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // An item kept elsewhere, as by a cloud provider, has no file here and no path.
        cursor.addRow(new Object[]{file(uri).exists() ? file(uri).getAbsolutePath() : null});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Nothing is stored; the call always reports one row updated.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Reports 1 only when the id's file existed and was removed.
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
