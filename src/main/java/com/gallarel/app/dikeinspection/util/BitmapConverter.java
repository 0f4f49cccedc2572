package com.gallarel.app.dikeinspection.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapConverter {

	/**
	 * The bytes of the bitmap compressed in the given format, as stored in a BLOB column.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap,
			Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(format, quality, stream);
		return stream.toByteArray();
	}
}
