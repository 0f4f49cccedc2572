package com.gallarel.app.dikeinspection.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDownsampler {

	/**
	 * Decodes the image file at a power-of-two sample size, the largest that still keeps it at
	 * least reqWidth x reqHeight. A size of 0 or less (a view not laid out yet) decodes it whole.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
