/*
 * Stand-in for the outside analytics SDK with online parameters (not the real SDK). The
 * parameters come from the operator's settings file online_params.properties on the classpath
 * (stubs/resources), or from the file that the system property online_params names; c() copies
 * them into the app's SharedPreferences, where b(Context, String) reads them. Page and event
 * reports are only logged.
 */
package com.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public final class b {
	private static final String PREFS = "online_params";
	private static final String TAG = "analytics";

	private b() {
	}

	/** Loads the online parameters into the app's cache. */
	public static void c(Context context) {
		Properties params = new Properties();
		String file = System.getProperty("online_params");
		try (InputStream in = file != null ? new FileInputStream(file)
				: b.class.getResourceAsStream("/online_params.properties")) {
			params.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			Log.w(TAG, "online parameters not loaded", e);
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit().clear();
		for (String key : params.stringPropertyNames()) {
			editor.putString(key, params.getProperty(key));
		}
		editor.commit();
	}

	/** Start-up report. */
	public static void d(Context context) {
		Log.i(TAG, "start " + context.getPackageName());
	}

	/** The online parameter's value, "" when it is unset. */
	public static String b(Context context, String key) {
		return context.getSharedPreferences(PREFS, 0).getString(key, "");
	}

	/** Page pause report. */
	public static void a(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	/** Page resume report. */
	public static void b(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	/** Event report. */
	public static void a(Context context, String event) {
		Log.i(TAG, "event " + event);
	}
}
