/*
 * Shows the user's system broadcasts and personal messages as two tabs, each in its own ListView
 * that is loaded the first time its tab is picked. Two NetworkClients share this activity as every
 * callback, so onResponse tells replies apart by action name. getBroadcast fills the system list,
 * any other list reply fills the personal one, and modifyMessageStatus replies are dropped.
 * Clicking an unread item clears its flag and sends a mark-read request. Progress dialog 1 is
 * shown before each list request and is dismissed on any response or error.
 */
package com.obritor.paipaidianjoy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obritor.paipaidianjoy.adapter.ServerNotifyAdapter;
import com.obritor.paipaidianjoy.network.ActionListener;
import com.obritor.paipaidianjoy.network.ConnectListener;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;
import com.obritor.paipaidianjoy.xml.ResponseKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ServerNotifyActivity extends LuckyActivityBase implements
		View.OnClickListener, AdapterView.OnItemClickListener, ConnectListener,
		ActionListener, ErrorCallback, ResponseCallback {
	/**
	 * Sends getBroadcast and also every modifyMessageStatus request, whichever tab is open.
	 */
	private NetworkClient systemRequester = null;
	private NetworkClient personRequester = null;
	private ListView personList;
	private ListView systemList;
	/**
	 * Set only when a reply has a nonzero reccount, so an empty reply lets the tab request again
	 * on its next click.
	 */
	private boolean systemLoaded = false;
	private boolean personLoaded = false;
	/**
	 * Highest message id from the last list reply that carried usermaxmsgid; it stays -1 until
	 * then.
	 */
	private int maxMsgId = -1;
	private boolean systemTabSelected = false;
	private Button personTabButton;
	private Button systemTabButton;
	private ProgressDialog progressDialog = null;
	@Override
	public final void onResponse(final NetworkClient sender, Object result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(1);
		}
		// A modifyMessageStatus reply carries no list.
		if (result != null && !sender.getActionName().equals("modifyMessageStatus")) {
			String xml = (String) result;
			HashMap<String,Object> resultMap = null;
			try{
				MapXmlParser mapxp = new MapXmlParser();
				mapxp.parse(xml);
				resultMap = mapxp.getResult();
			}catch(XmlPullParserException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			// A parse failure leaves resultMap null and is reported through onError with the
			// generic data error.
			if (resultMap == null) {
				onError(DeviceInfo.getAppResources(this).getString(R.string.GetDataError));
				return;
			}
			String maxMsgIdText = (String) resultMap.get("usermaxmsgid");
			// maxMsgId keeps its old value when the server sends none
			int adapterMaxId;
			if (maxMsgIdText != null) {
				// The adapter gets 0 when the reply has no id. For example, after a reply with 57
				// and then one without, the adapter gets 0 while maxMsgId stays 57. Non-numeric
				// text throws in Integer.valueOf.
				adapterMaxId = maxMsgId = Integer.valueOf(maxMsgIdText);
			} else {
				adapterMaxId = 0;
			}


			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) resultMap
					.get("list");
			// reccount must be present and numeric, since Long.valueOf throws otherwise. With a
			// count of 0, no adapter is set and the loaded flag stays false.
			long reccount = Long.valueOf((String) resultMap.get("reccount"));
			if (reccount != 0) {
				// Any list action other than getBroadcast is treated as the personal list.
				if (sender.getActionName().equals("getBroadcast")) {
					ServerNotifyAdapter sys = new ServerNotifyAdapter(0,
							adapterMaxId, this, list, systemList);
					systemList.setAdapter(sys);
					systemLoaded = true;
				} else {
					personLoaded = true;
					ServerNotifyAdapter per = new ServerNotifyAdapter(1,
							adapterMaxId, this, list, personList);
					personList.setAdapter(per);
				}
			}
		}
	}


	@Override
	public final void onError(Object errmessage) {
		String errmsg = (String) errmessage;
		if (progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(1);
		}
		Toast toast = Toast.makeText(this, errmsg, 2000);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 50, 200);
		toast.show();
	}
	@Override
	public void onClick(View v) {
		// The back button calls MainTabActivity.showTryLucky rather than finishing this activity.
		switch (v.getId()) {
		case R.id.rank_btn_back:
			MainTabActivity.showTryLucky();
			break;
		case R.id.servernotify_tab_system:
			// Selecting a tab swaps which list is visible and disables that tab's own button, so
			// it cannot be clicked again until the other tab is chosen.
			systemTabSelected = true;
			systemList.setVisibility(View.VISIBLE);
			personList.setVisibility(View.GONE);

			systemTabButton.setEnabled(false);
			personTabButton.setEnabled(true);
			if (!systemLoaded) {
				// Progress is shown before the request; onResponse or onError dismisses it.
				showDialog(1);
				String getMsgString = null;
				try {
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("softtype","1");
					map.put("userid", UserInfo.userId);
					// Both tabs send the same body, softtype 1 and the user id, and only the
					// action name differs. If building the body fails, the request goes out with a
					// null body.
					getMsgString = MapXmlWriter.buildXml(map);

				} catch (IOException e) {
					e.printStackTrace();
				}
				systemRequester.requestTask("getBroadcast", getMsgString);
			}
			break;
		case R.id.servernotify_tab_person:
			systemTabSelected = false;
			systemList.setVisibility(View.GONE);
			personList.setVisibility(View.VISIBLE);

			systemTabButton.setEnabled(true);
			personTabButton.setEnabled(false);
			if (!personLoaded) {
				showDialog(1);
				String getMsgString = null;
				try {
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("softtype","1");
					map.put("userid", UserInfo.userId);
					getMsgString = MapXmlWriter.buildXml(map);

				} catch (IOException e) {
					e.printStackTrace();
				}
				personRequester.requestTask("getPersonalMessage",
						getMsgString);
			}
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.servernotify);
		personList = (ListView) this.findViewById(R.id.servernotify_list_person);
		systemList = (ListView) this.findViewById(R.id.servernotify_list_system);
		personList.setOnItemClickListener(this);
		systemList.setOnItemClickListener(this);
		Button backBtn = (Button) this.findViewById(R.id.rank_btn_back);
		backBtn.setOnClickListener(this);
		// Both clients must exist before performClick below, since that click runs onClick and
		// sends the first request.
		systemRequester = new NetworkClient(this);
		systemRequester.setResponseCallback(this);
		systemRequester.setConnectListener(this);
		systemRequester.setErrorCallback(this);
		systemRequester.setActionListener(this);
		personRequester = new NetworkClient(this);
		personRequester.setResponseCallback(this);
		personRequester.setConnectListener(this);
		personRequester.setErrorCallback(this);
		personRequester.setActionListener(this);
		Intent i = getIntent();

		boolean isFromExternal = i.getBooleanExtra(
				"com.obritor.paipai.extra_isfromExternal", false);

		// A launch flagged as coming from outside disables the quit prompt.
		backInterceptor = new QuitPromptHelper();
		backInterceptor.setQuitPromptDisabled(isFromExternal);
		personTabButton = (Button) this.findViewById(R.id.servernotify_tab_person);
		personTabButton.setOnClickListener(this);
		systemTabButton = (Button) this.findViewById(R.id.servernotify_tab_system);
		systemTabButton.setOnClickListener(this);
		// Opens on the system tab, which loads its list right away.
		systemTabButton.performClick();
		if (UserInfo.hasNewPerMsg) {
			personTabButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.notice, 0, 0, 0);
		}
		if (UserInfo.hasNewSysMsg) {
			systemTabButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.notice, 0, 0, 0);
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// ProgressDialog.show both builds and shows the dialog, and the field keeps it so the
			// callbacks can check isShowing.
			progressDialog = ProgressDialog.show(ServerNotifyActivity.this, "", DeviceInfo.getAppResources(this)
					.getString(R.string.toast_wait), true);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		ListAdapter adapter = (ListAdapter) l.getAdapter();
		HashMap<String, Object> map = (HashMap<String, Object>) adapter
				.getItem(position);
		// Status "0" marks an unread item. Its flag is cleared at once, and a mark-read request
		// with status 1 and its msgid is sent without a progress dialog.
		String status = (String) map.get(ResponseKeys.STATUS);
		if (status != null && status.equals("0")) {
			View view = v.findViewById(R.id.item_flag);
			view.setBackgroundColor(Color.TRANSPARENT);
			String msgid = (String) map.get("msgid");
			String statusXml = null;
			try {
				HashMap<String,String> statusMap = new HashMap<String,String>();
				statusMap.put("status", "1");
				statusMap.put("msgid", msgid);
				statusXml = MapXmlWriter.buildXml(statusMap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			systemRequester.requestTask("modifyMessageStatus", statusXml);
		}

		// On the system tab, a msgid above maxMsgId also clears the flag, for example maxMsgId 40
		// and msgid 42. The msgid must be numeric or Integer.valueOf throws.
		if (systemTabSelected) {
			String msgid = (String) map.get("msgid");
			View flag = v.findViewById(R.id.item_flag);
			int msgidInt = Integer.valueOf(msgid);
			if (msgidInt > maxMsgId) {

				flag.setBackgroundColor(Color.TRANSPARENT);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
