/*
 * Sends GET requests and reads the whole body as UTF-8 text, returning null on any failure. It
 * also builds the package-name query field.
 */
package com.zalbevo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GET requests to the ad network. The addresses in ApiUrls end with "?", so a request is the
 * address followed by its query string.
 */
final class HttpClient {

	/**
	 * @return the reply's body, or null when the request fails or the server answers an error
	 */
	static String request(String url, String params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url + params).openConnection();
			// For an HTTP error status getInputStream throws, which is why an error answer also
			// ends in null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including the return of a successful body.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The fields that only the context knows, appended to the offer wall's address.
	 */
	static String contextParams(Context context) {
		// The one-argument URLEncoder.encode uses the platform's default charset; a package name
		// such as a.b.c passes through unchanged.
		return "&app_package_name=" + URLEncoder.encode(context.getPackageName());
	}
}
