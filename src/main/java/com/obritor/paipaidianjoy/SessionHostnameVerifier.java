/*
 * Hostname verifier that hands every check to HttpsURLConnection's default verifier. A host passes
 * only when that verifier accepts it for the given session.
 */
package com.obritor.paipaidianjoy;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class SessionHostnameVerifier implements HostnameVerifier {
	private HttpsHelper helper;
	
	SessionHostnameVerifier(HttpsHelper helper) {
		this.helper = helper;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
