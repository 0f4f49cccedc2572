package com.gallarel.app.dikeinspection.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a camera bitmap into a file through the media store, and a media store Uri into the path
 * of its file.
 */
public class ImagePathRetriever {

	public static Uri getImageUri(Context context, Bitmap image) {
		String path = MediaStore.Images.Media.insertImage(
				context.getContentResolver(), image, "DikeInspection", null);
		return Uri.parse(path);
	}

	public static String getRealPathFromURI(Uri uri, Context context) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}
}
