/*
 * Reads the subscriber id and the device id from the telephony service. A null answer and a
 * missing permission, which surfaces as SecurityException, both come back as an empty string.
 */
package com.brasanix.share.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机标识, 取不到时为空串
 */
public final class PhoneUtil {

	private PhoneUtil() {
	}

	public static String getImsi(Context context) {
		try {
			return orEmpty(manager(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			return orEmpty(manager(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	private static TelephonyManager manager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Maps null to "" so callers can concatenate or compare the result without a null check.
	 */
	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
