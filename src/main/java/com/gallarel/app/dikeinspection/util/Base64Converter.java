package com.gallarel.app.dikeinspection.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Base64Converter {

	/*
	 * Function to convert file form to base64String
	 * 
	 * @Input - image file
	 * 
	 * @Output - String - Base 64 String of the image compressed as JPEG
	 */

	public static String convertImageToBase64(File imagefile) {
		System.out.println(imagefile.getPath());
		Bitmap photo = BitmapFactory.decodeFile(imagefile.getPath());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail at the cost of size. Base64.DEFAULT wraps the output
		// with line breaks.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		return Base64.encodeToString(bytes.toByteArray(),
				Base64.DEFAULT);
	}

	/*
	 * 
	 * Function to convert Bitmap to Base 64 String based on its format
	 * 
	 * @InputType - Bitmap, String - Bitmap image, Image format
	 * 
	 * @Output - String - Base 64 String
	 */
	public static String convertBitmapToBase64BasedOnType(Bitmap photo,
			String type) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// Only these exact spellings are recognised. Any other type, such as "Jpeg" or "webp",
		// writes no bytes and the method returns an empty string.
		if (type.equals("JPEG") || type.equals("jpeg") || type.equals("JPG")
				|| type.equals("jpg")) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		} else if (type.equals("PNG") || type.equals("png")) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		}
		return Base64.encodeToString(bytes.toByteArray(),
				Base64.DEFAULT);
	}

	/**
	 * PNG is lossless, so the quality argument has no effect here.
	 */
	public static String convertBitmapToBase64(Bitmap photo) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		return Base64.encodeToString(bytes.toByteArray(),
				Base64.DEFAULT);
	}
	

	/**
	 * Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray returns
	 * null when the bytes are not an image.
	 */
	public static Bitmap convertBase64ToBitmap(String base64){
		byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length);
	}

}
