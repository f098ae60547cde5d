/*
 * open returns the connection without connecting, so callers still set the method, timeouts and
 * headers. HTTPS connections get a new SessionHostnameVerifier; plain HTTP ones come back
 * unchanged.
 */
package com.obritor.paipaidianjoy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/** Opens the app's connections; an HTTPS one checks its host through SessionHostnameVerifier. */
public final class HttpsHelper {
	public final HttpURLConnection open(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setHostnameVerifier(new SessionHostnameVerifier(this));
		}
		return conn;
	}
}
