package com.gallarel.app.dikeinspection.util;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpMethods {

	/**
	 * Posts the entity to url and returns the body of the answer, or null when the request fails
	 * or the answer is not 200 OK.
	 */
	public static InputStream doPostAndDownload(HttpEntity entity, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", entity
					.getContentType().getValue());
			OutputStream os = connection.getOutputStream();
			entity.writeTo(os);
			os.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			return connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
