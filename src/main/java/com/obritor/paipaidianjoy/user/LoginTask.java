/*
 * Sends a user request, either a login or a profile edit, and applies the reply to the shared
 * UserInfo fields. submitUserInfo registers this object as every NetworkClient listener, posts
 * message 1 for the wait dialog, and sends "user" with only the non-empty fields. onResponse posts
 * message 2; for "modify" it copies the submitted values into UserInfo, and for "login" it parses
 * the reply into UserRecord objects and into a map. If the reply flags a newer package, a dialog
 * offers an update or an exit; otherwise UserInfo is filled in and the DoneListener is called.
 */
package com.obritor.paipaidianjoy.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.widget.Toast;

import com.obritor.paipaidianjoy.R;
import com.obritor.paipaidianjoy.network.ActionListener;
import com.obritor.paipaidianjoy.network.ConnectListener;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;
import com.obritor.paipaidianjoy.xml.UserListParser;
import com.obritor.paipaidianjoy.xml.UserRecord;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public final class LoginTask implements ConnectListener, ActionListener, ErrorCallback,
		ResponseCallback
{
	/**
	 * Static so the click listeners and the dialog handler can reach it; each new task replaces it
	 * for all of them.
	 */
	static Activity activity = null;
	private String userId = "", type = "", nickname = "";
	private String phoneNum = "";
	private String qq = "";
	private String alipayId = "";
	private long chance = 0;
	// type=login
	// type=modify
	boolean dialogsEnabled = false, includeVersion = false;
	ProgressDialog progressDialog = null;
	/**
	 * Kept so UpdateClickListener can start the package download over the same client.
	 */
	NetworkClient requestClient = null;
	private UserListParser responseParser = null;
	private DoneListener callback = null;
	FinishListener finishListener = null;
	private UpdateDialogHandler handler = null;

	public LoginTask(Activity activity, String userId, String type, String nickname,
			String phoneNum, String qq, String alipayId, long chance, boolean dialogs,
			boolean version)
	{
		LoginTask.activity = activity;
		this.userId = userId;
		this.type = type;
		this.nickname = nickname;
		this.phoneNum = phoneNum;
		this.qq = qq;
		this.alipayId = alipayId;
		this.chance = chance;
		this.dialogsEnabled = dialogs;
		this.includeVersion = version;
		this.handler = new UpdateDialogHandler(this, this);
	}

	public final void submitUserInfo()
	{
		// create requester
		this.requestClient = new NetworkClient(activity);
		this.requestClient.setResponseCallback(this);
		this.requestClient.setConnectListener(this);
		this.requestClient.setErrorCallback(this);
		this.requestClient.setActionListener(this);

		// create parser
		this.responseParser = new UserListParser();

		// show pending dialog
		Message msg = this.handler.obtainMessage(1);
		this.handler.sendMessage(msg);

		// construct request
		HashMap<String, String> params = new HashMap<String, String>();
		/* Start xml info */
		params.put("softtype", "1");
		// Each field must be non-null; an empty one leaves its key out of the request.
		if (userId.equals("") == false)
		{
			params.put("userid", this.userId);
		}
		if (type.equals("") == false)
		{
			params.put("type", this.type);
		}
		if (UserInfo.macAddress.equals("") == false)
		{
			params.put("code", UserInfo.macAddress);
		}
		if (UserInfo.deviceId.equals("") == false)
		{
			params.put("mcode", UserInfo.deviceId);
		}
		if (nickname.equals("") == false)
		{
			params.put("nickname", nickname);
		}
		if (phoneNum.equals("") == false)
		{
			params.put("phonenum", phoneNum);
		}
		if (qq.equals("") == false)
		{
			params.put("qq", qq);
		}
		if (alipayId.equals("") == false)
		{
			params.put("alipayid", alipayId);
		}
		// The package name and the local version are sent together, and only when a version is
		// known and the caller asked for it.
		if (DeviceInfo.luckyVersion.equals("") == false && includeVersion)
		{
			params.put("packagename", activity.getPackageName());

			params.put("localluckyver", DeviceInfo.luckyVersion);
		}
		/* End xml info */
		String argument = null;
		try
		{
			MapXmlWriter writer = new MapXmlWriter();
			argument = writer.buildXml(params);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		this.requestClient.requestTask("user", argument);
	}

	public final void setCallback(DoneListener callback)
	{
		this.callback = callback;
	}

	public final void setFinishListener(FinishListener l)
	{
		this.finishListener = l;
	}

	@Override
	public final void onResponse(NetworkClient sender, Object result)
	{
		// close progress bar
		Message msg = this.handler.obtainMessage(2);
		this.handler.sendMessage(msg);

		// A modify reply is not parsed: any reply that arrives here counts as success, and the
		// submitted values become current.
		if (type.equals("modify"))
		{
			UserInfo.nickname = nickname;
			UserInfo.phoneNum = phoneNum;
			UserInfo.qq = qq;
			UserInfo.curChance = chance;
			UserInfo.alipayId = alipayId;
			this.callback.onComplete();
		}
		else if (type.equals("login"))
		{
			String xml = (String) result;
			HashMap<String, Object> map = null;
			try
			{
				// The same reply feeds both parsers: UserListParser gives typed records, and
				// MapXmlParser gives raw keys such as userid and the message flags.
				this.responseParser.parse(xml);

				MapXmlParser parser = new MapXmlParser();
				parser.parse(xml);
				map = parser.getResult();
				// sync UserId
				UserInfo.userId = (String) map.get("userid");
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// map stays null when either parse throws, because it is assigned only after both have
			// run.
			if (map == null)
			{
				onError(DeviceInfo.getAppResources(LoginTask.activity).getString(R.string.GetDataError));
				return;
			}
			// Only the first record is used.
			UserRecord userInfo = (UserRecord) this.responseParser.getRecords().get(0);
			// When an update is required, nothing else is copied and the callback is not called;
			// the buttons either download the new package or finish the activity.
			if (userInfo.isLuckyDown)
			{
				String luckyHis = (String) map.get("luckychangehis");
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(
						DeviceInfo.getAppResources(LoginTask.activity).getString(
								R.string.toast_verupdate))
						.setCancelable(false)
						.setPositiveButton(
								DeviceInfo.getAppResources(LoginTask.activity).getString(
										R.string.toast_update), new UpdateClickListener(this))
						.setNegativeButton(
								DeviceInfo.getAppResources(LoginTask.activity).getString(
										R.string.toast_cancel), new ExitClickListener(this))
						.setMessage(luckyHis);
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				// set user name
				UserInfo.userId = String.format("%s", userInfo.userId);

				UserInfo.nickname = String.format("%s", userInfo.nickname);

				// Phone and qq keep their previous values when the record has none.
				if (userInfo.phoneNum != null)
				{
					UserInfo.phoneNum = String.format("%s", userInfo.phoneNum);
				}

				if (userInfo.qq != null)
				{
					UserInfo.qq = String.format("%s", userInfo.qq);
				}

				UserInfo.honorTitle = String.format("%s", userInfo.honorTitle);

				UserInfo.curGold = userInfo.curGold;

				UserInfo.curChance = userInfo.curChance;

				UserInfo.totalGold = userInfo.totalGold;

				UserInfo.recommend = userInfo.recommend;

				UserInfo.isSignOn = userInfo.isSignOn;

				UserInfo.isPopularizer = userInfo.isPopularizer;

				// These flags mean true when they equal "1"; each key must be present in the
				// reply.
				String notedown = (String) map.get("isnotedown");
				UserInfo.isNoteDown = notedown.equals("1");

				String hasNewPerMsg = (String) map.get("ishavenewpermsg");
				UserInfo.hasNewPerMsg = hasNewPerMsg.equals("1");
				String hasNewSysMsg = (String) map.get("ishavenewsysmsg");
				UserInfo.hasNewSysMsg = hasNewSysMsg.equals("1");
				// This local shadows the alipayId field, and a missing value keeps the current
				// UserInfo.alipayId.
				String alipayId = (String) map.get("alipayid");

				if (alipayId != null)
				{
					UserInfo.alipayId = alipayId;
				}

				// Notify UI thread to update
				this.callback.onComplete();
			}
		}
	}

	@Override
	public final void onError(Object error)
	{
		// get error description
		String s = (String) error;

		// close progress bar
		Message msg = this.handler.obtainMessage(3);
		// Message 3 closes the dialog and then notifies the FinishListener, if one is set.
		this.handler.sendMessage(msg);

		// display error description
		Toast toast = Toast.makeText(LoginTask.activity, s, 2000);
		toast.show();
	}
}
