/*
 * Runs the chance request as a chain of callbacks. startChanceRequest asks ZalbevoSdk for the
 * balance, onBalanceReceived spends all of it, onSpendSucceeded posts updateChance to the app
 * server, and onResponse copies the returned counters into UserInfo. The points field carries the
 * balance from the first step to the third. Every branch, whether it succeeds or fails, ends in
 * finish, which closes the optional wait dialog and notifies the listener.
 */
package com.obritor.paipaidianjoy.lottery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.obritor.paipaidianjoy.R;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.xml.AwardRecord;
import com.obritor.paipaidianjoy.xml.AwardResultParser;
import com.zalbevo.AdCallback;
import com.zalbevo.AdEventListener;
import com.zalbevo.ZalbevoSdk;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs the offer wall: startPointsUpload opens it, and startChanceRequest turns the points the
 * user earned there into chances: the points are spent on the ad network and credited with the
 * app server's updateChance (type 4, the points as awardchance).
 */
public final class LotteryController implements AdCallback, AdEventListener, ErrorCallback,
		ResponseCallback
{
	private final Activity activity;
	private final boolean showWaitDialog;
	private LotteryCallback listener = null;
	private ProgressDialog progressDialog = null;
	/**
	 * The balance read in onBalanceReceived, kept so that onSpendSucceeded sends exactly the
	 * amount that was spent.
	 */
	private long points = 0;

	public LotteryController(Activity activity, boolean showWaitDialog)
	{
		this.activity = activity;
		this.showWaitDialog = showWaitDialog;
	}

	public final void init()
	{
		ZalbevoSdk.init(activity, activity.getString(R.string.offer_app_id));
	}

	public final void setListener(LotteryCallback listener)
	{
		this.listener = listener;
	}

	public final void startPointsUpload()
	{
		ZalbevoSdk.startOfferActivity();
	}

	public final void startChanceRequest()
	{
		// The dialog is indeterminate and appears only when the controller was built with
		// showWaitDialog; finish always dismisses it.
		if (showWaitDialog)
			progressDialog = ProgressDialog.show(activity, "",
					DeviceInfo.getAppResources(activity).getString(R.string.toast_wait), true);
		ZalbevoSdk.requestCurrency(this);
	}

	@Override
	public final void onBalanceReceived(long balance)
	{
		points = balance;
		// A balance of zero or less has nothing to spend, so the chain ends here without
		// contacting the app server.
		if (balance > 0)
			ZalbevoSdk.spendPoints((int) balance, this);
		else
			finish();
	}

	@Override
	public final void onBalanceFailed()
	{
		finish();
	}

	@Override
	public final void onSpendSucceeded()
	{
		String xml = null;
		try
		{
			// A spent balance of 30 is sent as the string "30"; UserInfo.userId and macAddress
			// identify the user to the server.
			xml = AwardResultParser.buildRequestXml(UserInfo.userId, UserInfo.macAddress, "4", "",
					"", "", String.valueOf(points), "", "", "", "");
		}
		catch (IOException e)
		{
		}
		NetworkClient client = new NetworkClient(activity);
		client.setResponseCallback(this);
		client.setErrorCallback(this);
		client.requestTask("updateChance", xml);
	}

	@Override
	public final void onSpendFailed()
	{
		finish();
	}

	@Override
	public final void onResponse(NetworkClient sender, Object result)
	{
		AwardResultParser parser = new AwardResultParser();
		try
		{
			parser.parse((String) result);
		}
		catch (XmlPullParserException | IOException e)
		{
			// A reply that fails to parse takes the same route as a network error: a toast, then
			// finish.
			onError(DeviceInfo.getAppResources(activity).getString(R.string.GetDataError));
			return;
		}
		// Only the first chance record is read. The gain is computed before the local count is
		// overwritten, so 200 held and 230 returned shows a toast for 30.
		AwardRecord record = (AwardRecord) ((List) parser.getChanceRecords()).get(0);
		long gain = record.curChance - UserInfo.curChance;
		UserInfo.curChance = record.curChance;
		UserInfo.curGold = record.curGold;
		Toast.makeText(activity, String.format(
				DeviceInfo.getAppResources(activity).getString(R.string.award_ok), gain),
				Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public final void onError(Object error)
	{
		Toast.makeText(activity, (String) error, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Dismisses the dialog only if it is still showing, then clears it so the next request starts
	 * without one.
	 */
	private void finish()
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
		if (listener != null)
			listener.onFinished();
	}
}
