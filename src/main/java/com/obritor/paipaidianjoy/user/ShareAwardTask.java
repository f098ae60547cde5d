/*
 * Rewards a share with extra chances. The constructor registers this object as ShareLauncher's
 * listener, so a completed share calls onShare, which sends an "updateChance" request for the
 * current user. The reply carries the new chance count, and the difference from the count saved
 * before the request is shown in a toast. The context and launcher are static, so the most recent
 * instance's context serves every instance.
 */
package com.obritor.paipaidianjoy.user;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.brasanix.share.android.activity.callback.ShareCallback;
import com.brasanix.share.android.activity.callback.ShareLauncher;
import com.obritor.paipaidianjoy.R;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/** Modify user's chance count */
public final class ShareAwardTask implements ErrorCallback, ResponseCallback, ShareCallback
{
	private static Context context = null;
	private static ShareLauncher shareHelper = null;
	/**
	 * Holds -1 until a share starts; onShare then records the count that the reply is compared
	 * against.
	 */
	private long previousChance = -1;

	public ShareAwardTask(Activity c)
	{
		context = c;
		shareHelper = new ShareLauncher();
		ShareLauncher.setListener(this);
	}

	// Wrapper
	public static void shareText(String shareContent, String url, String smsUrl, Context callbackContext)
	{
		ShareLauncher.startShare(shareContent, url, smsUrl, callbackContext);
	}

	// Wrapper
	public static void shareWithImage(String shareContent, String imageUrl, String url,
			String smsUrl, Context callbackContext)
	{
		ShareLauncher.startShareWithPic(shareContent, imageUrl, url, smsUrl, callbackContext);
	}

	@Override
	public final void onShare()
	{
		// Defaults to "5" unless com.a.a.b.b returns a non-empty string for "award_shareweibo",
		// which then replaces it.
		String awardChance = "5";
		String deltaChance = com.a.a.b.b(context, "award_shareweibo");
		if (deltaChance != null && deltaChance.length() != 0)
		{
			awardChance = deltaChance;
		}

		this.previousChance = UserInfo.curChance;
		NetworkClient requestHelper = new NetworkClient(context);
		requestHelper.setResponseCallback(this);
		requestHelper.setErrorCallback(this);

		HashMap<String, String> params = new HashMap<String, String>();
		// Without both a user id and a MAC address the map stays empty, and the request is sent
		// with no fields.
		if (!UserInfo.userId.equals("") && !UserInfo.macAddress.equals(""))
		{
			params.put("userid", UserInfo.userId);
			params.put("code", UserInfo.macAddress);
			params.put("type", "4");
			params.put("actioncode", "13");
			params.put("awardchance", awardChance);
		}
		String argument = null;
		try
		{
			MapXmlWriter writer = new MapXmlWriter();
			argument = writer.buildXml(params);
			// The request is sent inside the try, so a failure while building the XML means
			// nothing is sent.
			requestHelper.requestTask("updateChance", argument);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void onResponse(NetworkClient sender, Object result)
	{
		String string = (String) result;
		MapXmlParser parser = new MapXmlParser();
		// Stays true when parsing throws; the exception message is then toasted and the count is
		// left unchanged.
		boolean xmlError = true;
		try
		{
			// parse xml
			parser.parse(string);
			xmlError = false;
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		if (!xmlError)
		{
			// extract result
			HashMap<String, Object> map = parser.getResult();

			// update chance count
			string = (String) map.get("curchance");
			UserInfo.curChance = Long.valueOf(string);
			// For example, 12 before and 17 after gives 5, which is formatted into the award_ok
			// string.
			long deltaChance = UserInfo.curChance - this.previousChance;
			Resources resources = DeviceInfo.getAppResources(context);
			string = resources.getString(R.string.award_ok);
			string = String.format(string, deltaChance);
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onError(Object error)
	{
		String reason = (String) error;
		Toast.makeText(context, reason, 2000).show();
	}
}
