/*
 * Fetches a goods history list from the server and hands it to a ResultCallback. loadHistory
 * registers this object as every NetworkClient listener, posts message 1 so WaitDialogHandler
 * shows a wait dialog, and sends a "getGoodHis" request whose XML body carries only softtype.
 * onResponse or onError then posts message 2 or 3 to close that dialog, and either parses the
 * reply or toasts the error. The activity field is static, so the newest instance's activity is
 * the one every instance uses.
 */
package com.obritor.paipaidianjoy.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.obritor.paipaidianjoy.R;
import com.obritor.paipaidianjoy.network.ActionListener;
import com.obritor.paipaidianjoy.network.ConnectListener;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public final class HistoryLoader implements ConnectListener, ActionListener, ErrorCallback,
		ResponseCallback
{
	static Activity activity = null;
	private ArrayList historyList = null;
	private NetworkClient requestHelper = null;
	private ResultCallback listener = null;
	private Marker marker = null;
	private WaitDialogHandler handler = null;
	/**
	 * Package-visible so WaitDialogHandler can set and clear it; it is null whenever no dialog is
	 * showing.
	 */
	ProgressDialog progressDialog = null;

	public HistoryLoader(Activity activity)
	{
		this.activity = activity;
		this.handler = new WaitDialogHandler(this);
	}

	public final void loadHistory()
	{
		// create requester
		requestHelper = new NetworkClient(activity);
		requestHelper.setResponseCallback(this);
		requestHelper.setConnectListener(this);
		requestHelper.setErrorCallback(this);
		requestHelper.setActionListener(this);

		// show pending dialog
		Message msg = this.handler.obtainMessage(1);
		// The dialog is shown through the handler rather than directly, so it runs on the thread
		// that built the loader, whose looper the handler uses.
		this.handler.sendMessage(msg);

		// construct request
		String argument = null;
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("softtype", "1");
			MapXmlWriter writer = new MapXmlWriter();
			argument = writer.buildXml(params);
		}
		catch (IOException e)
		{
			// If building the XML fails, argument stays null and the request is still sent with
			// that null.
			e.printStackTrace();
		}
		this.requestHelper.requestTask("getGoodHis", argument);
	}

	public final void setListener(ResultCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onResponse(NetworkClient sender, Object result)
	{
		// close pending dialog
		Message msg = this.handler.obtainMessage(2);
		this.handler.sendMessage(msg);

		// parse result
		String xml = (String) result;
		HashMap<String, Object> map = null;
		try
		{
			MapXmlParser parser = new MapXmlParser();
			parser.parse(xml);
			map = parser.getResult();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// A parse failure leaves map null and is reported through onError; its message 3 finds the
		// field already cleared by message 2 and does nothing.
		if (map == null)
		{
			onError(DeviceInfo.getAppResources(HistoryLoader.activity).getString(R.string.GetDataError));
			return;
		}
		// get history list
		String error = "";
		Resources resource = DeviceInfo.getAppResources(HistoryLoader.activity);
		// reccount must be present and numeric: "0" gives the no-data toast, while "3" expects a
		// three-item list.
		long recCount = Long.valueOf((String) map.get("reccount"));
		if (recCount == 0)
		{
			error = resource.getString(R.string.LastPaiHis_nodata);
			Toast.makeText(HistoryLoader.activity, error, 2000).show();
		}
		else
		{
			this.historyList = (ArrayList) map.get("list");

			// Check data integrity
			boolean sizeMismatch = (this.historyList != null) && (this.historyList.size() != recCount);

			if (sizeMismatch)
			{
				error = resource.getString(R.string.GetDataError);
				Toast toast = Toast.makeText(HistoryLoader.activity, error, 2000);
				toast.setGravity(Gravity.TOP | Gravity.LEFT, 50, 200);
				toast.show();
			}
			else
			{
				// Notify UI thread
				this.listener.onListReceived(this.historyList);
			}
		}
	}

	@Override
	public final void onError(Object error)
	{
		// obtain error description
		String s = (String) error;

		// close wait dialog
		Message msg = this.handler.obtainMessage(3);
		this.handler.sendMessage(msg);

		// display error description
		Toast toast = Toast.makeText(HistoryLoader.activity, s, 2000);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 50, 200);
		toast.show();
	}
}
