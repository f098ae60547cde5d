/*
 * Keeps process-wide device state: a cached Resources object, the version string sent at login,
 * and helpers that clear the shared UserInfo fields or fill in its MAC address and device id from
 * system services.
 */
package com.obritor.paipaidianjoy.user;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class DeviceInfo
{
	private static Resources resources = null;
	public static String luckyVersion = "";
	public static String softType = "1";

	public static Resources getAppResources(Context context)
	{
		// The first non-null context fixes the cache, so later calls return the same Resources
		// whatever context they pass; null is returned until a context is given.
		if (resources == null && context != null)
			resources = context.getResources();
		return resources;
	}

	public static void resetUserInfo()
	{
		UserInfo.userId = "";
		UserInfo.macAddress = "";
		UserInfo.deviceId = "";
		UserInfo.nickname = "";
		UserInfo.phoneNum = "";
		UserInfo.qq = "";
		UserInfo.alipayId = "";
		UserInfo.honorTitle = "";
		UserInfo.reservedText = "";

		UserInfo.curGold = 0;
		UserInfo.curChance = 0;
		UserInfo.totalGold = 0;
		UserInfo.recommend = 0;
		UserInfo.isPopularizer = 0;

		UserInfo.isSignOn = false;
		UserInfo.reservedFlag = false;
		UserInfo.isNoteDown = false;
		// luckyVersion is cleared too, so LoginTask stops sending its version fields until the
		// value is set again.
		luckyVersion = "";
	}

	public static void collectDeviceIds(Context context)
	{
		{
			WifiManager wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiService.getConnectionInfo();
			if (wifiInfo == null)
			{
				Log.v("debug_dev", "info==null");
			}
			else
			{
				String mac = wifiInfo.getMacAddress();
				// An empty or null MAC leaves the previous UserInfo.macAddress in place, and that
				// value is still empty after resetUserInfo.
				if (mac != null && 0 != mac.length())
					UserInfo.macAddress = mac;
				else
				{
					Log.v("debug_dev", "mac==null");
				}
			}
		}

		{
			TelephonyManager telephonyService = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyService.getDeviceId();
			if (deviceId != null && 0 != deviceId.length())
				UserInfo.deviceId = deviceId;
			else
			{
				Log.v("debug_dev", "deviceid==null");
			}
		}
	}
}
