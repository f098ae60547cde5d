/*
 * Collects device, app, screen and referral details into a query string and reports the first step
 * of an offer to the tracking URL. getInstance keeps one instance built from the first Context
 * passed in, and the constructor fills the fields and joins them into params and baseParams.
 * submitStepOne passes baseParams to RequestSigner.report, appends offer fields, the referral and
 * a signature to params, sends the result through HttpClient, and turns the reply into a boolean
 * with isSuccess.
 */
package com.zalbevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

final class AdTracker {
	/**
	 * Created lazily without locking; once set, later Context arguments are ignored.
	 */
	private static AdTracker gInstance = null;
	
	private Context context = null;
	private HttpClient httpClient = null;
	
	private String deviceId = "";
	private String deviceName = "";
	private String osType = "";
	private String osVersion = "";
	private String countryCode = "";
	private String language = "";
	private String appId = "";
	private String appVersion = "";
	private String libraryVersion = "";
	private String screenDensity = "";
	private String screenLayoutSize = "";
	private String screenWidth = "";
	private String screenHeight = "";
	private String params = "";
	private String referral = "";
	private String baseParams = "";
	
	static AdTracker getInstance(Context context) {
		if (gInstance == null) {
			gInstance = new AdTracker(context);
		}
		return gInstance;
	}
	
	private AdTracker(Context context) {
		this.httpClient = new HttpClient();
		this.context = context;
		// A NameNotFoundException from getPackageInfo skips the rest of this block, leaving
		// osType, device, locale, screen and referral fields at "" while params is still built
		// below.
		try {
			appId = ZalbevoSdk.appId;
			appVersion = this.context.getPackageManager().getPackageInfo(
			        this.context.getPackageName(), 0).versionName;
			osType = "android";
			deviceName = android.os.Build.MODEL;
			// The one-argument URLEncoder.encode uses the platform default charset; "Pixel 7"
			// becomes "Pixel+7".
			deviceName = URLEncoder.encode(deviceName);
			osVersion = android.os.Build.VERSION.RELEASE;
			countryCode = Locale.getDefault().getCountry();
			language = Locale.getDefault().getLanguage();
			libraryVersion = "2.6";
			SharedPreferences prefs = this.context.getSharedPreferences("cjPrefrences", Context.MODE_PRIVATE);
			try {
				TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				if(tm != null)
					deviceId = tm.getDeviceId();
				// A null, empty, fifteen-zero or "0" id counts as an emulator and gets the fixed
				// id; any other id is lowercased. An exception in this block sets deviceId to
				// null, which the concatenation below writes as "null".
				boolean isEmulator = true;
				if (deviceId == null 
						|| deviceId.length() == 0
						|| deviceId.equals("000000000000000")
						|| deviceId.equals("0")) {
					// 无效的设备号，按模拟器处理
				} else {isEmulator = false; deviceId = deviceId.toLowerCase();}
				if (isEmulator) {
					deviceId = "emu0000000000"; // override emulators deviceId
				}
			} catch (Exception e) {deviceId = null;}
			try {
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				display.getMetrics(metrics);
				Configuration configuration = this.context.getResources().getConfiguration();
				screenDensity = "" + metrics.densityDpi;
				// The mask keeps only the size bits of screenLayout, e.g. 3 for a large screen.
				screenLayoutSize = "" + (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
				screenWidth = "" + metrics.widthPixels;
				screenHeight = "" + metrics.heightPixels;
				
			} catch (Exception e) {}
			String refer = prefs.getString("InstallReferral", null);
			// The stored referral is appended after "&" as it stands, so it is expected to already
			// be query text.
			if (refer != null && !refer.equals("")) {this.referral = refer;}
		} catch (PackageManager.NameNotFoundException nnfe) {
			
		}
        
		params += "device_id=" + deviceId + "&";
		params += "device_name=" + deviceName + "&";
		params += "os_type=" + osType + "&";
		params += "os_version=" + osVersion + "&";
		params += "country_code=" + countryCode + "&";
		params += "language=" + language + "&";
		params += "app_id=" + appId + "&";
		params += "app_package_name=" + this.context.getPackageName() + "&";
		params += "app_version=" + appVersion + "&";
		params += "library_version=" + libraryVersion;
		if (screenDensity.length() > 0 && screenLayoutSize.length() > 0) {
			params += "&";
			params += "screen_density=" + screenDensity + "&";
			params += "screen_layout_size=" + screenLayoutSize;
		}
		
		params += "&";
		params += "screen_width=" + screenWidth;
		params += "&";
		params += "screen_height=" + screenHeight;
		
		// baseParams is params plus the referral. params itself stays without it, so submitStepOne
		// can add its own fields before the referral.
		baseParams = params;
		if (!referral.equals(""))
		{
			baseParams += "&" + referral;
		}
	}
	
	/**
	 * @param response 获得到的返回值
	 * @return true 返回的 JSON 中 status 等于 1：成功
	 *         false 其他情况：不成功
	 */
	private static boolean isSuccess(String response) {
		boolean statusTrue = false;
		
		try {
			if ((response == null || response == "") || response.trim() == "") {
				statusTrue = false;
			} else {
				if (response.indexOf("{") != -1 && response.indexOf("}") != -1) {
					int start = response.indexOf("{");
					int end = response.lastIndexOf("}");
					String jsonText = response.substring(start, end + 1);

					JSONObject  json = new JSONObject(jsonText);
					int status = Integer.parseInt(json.getString("status"));
					
					statusTrue = (status == 1) ? true : false;
				} else {
					statusTrue = false;
				}
			}
		} catch (Exception e) {
		}
		
		return statusTrue;
	}
	
	protected final boolean submitStepOne(OfferRecord offer) {
		boolean result = false;
		
		// report gets baseParams, while the sent query starts from params so the offer fields come
		// before the referral.
		RequestSigner.report(context, baseParams);

		String query = params;
		query += "&package_name=" + offer.packageName;
		query += "&step_id=1";
		query += "&snuid=" + ZalbevoSdk.getEncodedUserId();
		query += "&location=" + LocationProvider.getLocation();
		query += "&ad_id=" + offer.adId;
		if (!referral.equals(""))
		{
			query += "&" + referral;
		}
		// The signature is computed over the full URL plus query and its returned text is appended
		// directly.
		query += RequestSigner.sign(ApiUrls.TRACK_URL + query);
		
		try {
			// A null reply or any exception during the request yields false.
			String response = HttpClient.request(ApiUrls.TRACK_URL, query);
			if (response == null) {
				result = false;
			} else {
				result = isSuccess(response);
			}
		} catch (Exception e) {}
		return result;
	}
}
