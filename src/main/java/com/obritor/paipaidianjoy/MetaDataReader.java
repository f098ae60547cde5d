/*
 * Reads values from the application's manifest meta-data by key. readMetaData returns null when
 * the package lookup fails or the key is absent.
 */
package com.obritor.paipaidianjoy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final  class MetaDataReader {
	/**
	 * The key must hold an integer; a missing key gives null, and unboxing it throws
	 * NullPointerException.
	 */
	public static int getMetaInt(Context ctx, String key) {
		return (Integer)readMetaData(ctx, key);
	}
	
	public static String getMetaString(Context ctx, String key) {
		return (String)readMetaData(ctx, key);
	}
	
	private static Object readMetaData(Context ctx, String key) {
        Object value = null;
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value;
    }
}
