/*
 * Computes the MD5 request signature for ad-network queries and sends the one-off device report to
 * the track address.
 */
package com.zalbevo;

import android.content.Context;
import android.net.ConnectivityManager;

import java.security.MessageDigest;

/**
 * Signs requests to the ad network and reports the device's base fields to it.
 */
final class RequestSigner {

	private RequestSigner() {
	}

	/**
	 * @return "&sign=" and the MD5 (lower-case hex) of the text, to append to the signed query
	 */
	static String sign(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest(text.getBytes("UTF-8"))) {
				// OR-ing with 0x100 always yields three hex digits, and dropping the first keeps
				// the leading zero: 0x0a becomes "10a", then "0a".
				hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return "&sign=" + hex;
		} catch (Exception e) {
			// On failure the request goes out unsigned, because "" is appended.
			return "";
		}
	}

	/**
	 * Reports the base fields (device and app, no step) to the track address, which registers the
	 * device with the ad network. Skipped while there is no network.
	 */
	static void report(Context context, String params) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the report is skipped, not queued.
		if (connectivity == null || connectivity.getActiveNetworkInfo() == null) {
			return;
		}
		// The signature covers the address plus the parameters, not the parameters alone. The
		// reply is discarded.
		HttpClient.request(ApiUrls.TRACK_URL, params + sign(ApiUrls.TRACK_URL + params));
	}
}
