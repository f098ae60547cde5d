/*
 * Thin wrapper over android.util.Base64 that fixes the flags for both directions.
 */
package com.obritor.paipaidianjoy;

import android.util.Base64;

/**
 * Base64 for the RSA keys and signatures of RsaSigner. Encoding gives one line without breaks,
 * as the signature goes into the order string. Decoding skips characters outside the alphabet and
 * throws IllegalArgumentException when the rest is no whole Base64 text; RsaSigner catches it.
 */
public final class Base64Codec {

	public static String encode(byte[] data) {
		// NO_WRAP leaves out the line breaks that the DEFAULT flag inserts every 76 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
