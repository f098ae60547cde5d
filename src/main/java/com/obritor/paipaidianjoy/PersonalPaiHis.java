/*
 * Lists the user's history returned by the getGoodHis request in a ListView. onCreate shows
 * managed dialog 1 and sends softtype 1 with the user id, and onResponse or onError closes that
 * dialog first. The XML reply is parsed into a map. A reccount of 0 reveals the MyPaiHis_toast
 * view; otherwise the map's list entry is handed to a PersonalPaiAdapter set on the list.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obritor.paipaidianjoy.adapter.PersonalPaiAdapter;
import com.obritor.paipaidianjoy.network.ActionListener;
import com.obritor.paipaidianjoy.network.ConnectListener;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class PersonalPaiHis extends Activity implements View.OnClickListener, ConnectListener,
	ActionListener, ErrorCallback, ResponseCallback{
	
	private ListView historyList;
	
	private NetworkClient netClient = null;
	
	private ProgressDialog waitDialog = null;

	@Override
	public final void onError(Object error) {
		String errorMsg = (String)error;

		if (waitDialog != null && waitDialog.isShowing()) {
			dismissDialog(1);
		}
		Toast t = Toast.makeText(this, errorMsg,
				2000);
		t.setGravity(Gravity.TOP | Gravity.LEFT,
				50, 200);
		t.show();
		return;
	}

	@Override
	public final void onResponse(NetworkClient task, Object result) {
		if (waitDialog != null && waitDialog.isShowing()) {
			dismissDialog(1);
		}

		String data = (String) result;

		HashMap<String, Object> hMap = null;

		try {
			MapXmlParser parser = new MapXmlParser();
			parser.parse(data);
			hMap = parser.getResult();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// A parse exception leaves hMap null and ends in the GetDataError toast.
		if (hMap == null) {
			onError(DeviceInfo.getAppResources(this).getString(R.string.GetDataError));
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) hMap
				.get("list");
		
		long count = Long.valueOf((String) hMap.get("reccount"));
		// With a count of 0 the list gets no adapter and the placeholder view is shown instead.
		// Any other count passes listData as received, together with the ListView itself.
		if (count == 0) {
			View message = findViewById(R.id.MyPaiHis_toast);
			message.setVisibility(View.VISIBLE);
		} else {
			PersonalPaiAdapter listItemAdapter = new PersonalPaiAdapter(this, listData,
					historyList);
			historyList.setAdapter(listItemAdapter);
		}


	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			default:break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personalpai_his);

		historyList = (ListView) findViewById(R.id.MyPaiHis_list);

		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		netClient = new NetworkClient(this);
		
        netClient.setResponseCallback(this);
        netClient.setConnectListener(this);
        netClient.setErrorCallback(this);
        netClient.setActionListener(this);
        
        // Shown before the request so that waitDialog is set when the callbacks check it.
        this.showDialog(1);
        
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("softtype", "1");
		// userid is always sent, even when it is empty.
		params.put("userid", UserInfo.userId);
		
        String body = null;
        try {
            body = MapXmlWriter.buildXml(params);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        netClient.requestTask("getGoodHis", body);
         
  	     	
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
		case 1: {
			dialog = ProgressDialog.show(this, "",
					DeviceInfo.getAppResources(this).getString(R.string.toast_wait),
					true);
			waitDialog = (ProgressDialog) dialog;
			}
			break;
		default:
			break;
		}
		return dialog;
	}



}
