/*
 * Loads the current user's bet history from the getBetHistoryPerson request and lays it out in a
 * TableGroup. onCreate shows managed dialog 1 and sends the request, and onResponse or onError
 * dismisses that dialog before showing anything. The XML reply is parsed into a map. Its list
 * entry supplies one row per record under a five-column header, and its curchance value updates
 * UserInfo.curChance. The bet column divides each record's betchance by the horse_race_price value
 * read through b.b.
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
import android.widget.Toast;

import com.a.a.b;
import com.obritor.paipaidianjoy.network.ActionListener;
import com.obritor.paipaidianjoy.network.ConnectListener;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.ColorPalette;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.views.TableGroup;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class MyRaceRecords_A extends Activity implements View.OnClickListener, ConnectListener,
	ActionListener, ErrorCallback, ResponseCallback{
	
	private TableGroup recordsTable;
	
	private NetworkClient netClient = null;
	
	private Button backButton = null;
	
	private ProgressDialog waitDialog = null;

	@Override
	public final void onError(Object error) {
		String errorMsg = (String)error;

		if (waitDialog != null && waitDialog.isShowing()) {
			dismissDialog(1);
		}
		Toast t = Toast.makeText(this, errorMsg, 2000);
		t.setGravity(Gravity.TOP | Gravity.LEFT, 50, 200);
		t.show();
		return;
	}

	@Override
	public final void onResponse(NetworkClient client, Object response) {
		if (waitDialog != null && waitDialog.isShowing()) {
			dismissDialog(1);
		}

		String result = (String)response;
		
		// A null response returns with no message and leaves the table empty.
		if (result == null){
			return;
		}

        HashMap<String, Object> hMap = null;

        try {
            MapXmlParser parser = new MapXmlParser();
            parser.parse(result);
            hMap = parser.getResult();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Either parse exception leaves hMap null, so malformed XML also ends in the GetDataError
        // toast.
        if (hMap == null) {
            onError(DeviceInfo.getAppResources(this).getString(R.string.GetDataError));
            return;
        }
        @SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) hMap.get("list");
        
        // A missing or empty list stops before the header row is added, so the table stays empty.
        if(listData == null || listData.size()==0){
        	Toast.makeText(this,
    				DeviceInfo.getAppResources(this).getString(R.string.toast_no_chancechange),
    				Toast.LENGTH_SHORT).show();
    				return;
        }

        try {
            // A missing or non-numeric curchance throws NumberFormatException, which is swallowed.
            // UserInfo.curChance then keeps its old value and the table is still built.
            UserInfo.curChance = Long.valueOf((String)hMap.get("curchance"));
            Long.valueOf((String) hMap.get("reccount"));

        } catch (NumberFormatException e) {

        }
        
    	// The header row is added only once data and its check have passed, and it is drawn with
    	// different colours from the record rows below.
    	ArrayList<String> row = new ArrayList<String>();
    	
		row.add(DeviceInfo.getAppResources(this).getString(R.string.tbl_head_racenum));
		row.add(DeviceInfo.getAppResources(this).getString(R.string.tbl_head_bethorse));
		row.add(DeviceInfo.getAppResources(this).getString(R.string.tbl_head_betchance));
		row.add(DeviceInfo.getAppResources(this).getString(R.string.tbl_head_winhorse));	
		row.add(DeviceInfo.getAppResources(this).getString(R.string.tbl_head_profit));
		
		recordsTable.addRow(row, ColorPalette.colorOrange, ColorPalette.colorLight, ColorPalette.colorWhite);

		String horsePrice = b.b(this, "horse_race_price");
		
		// The per-bet price comes from remote config; without a number no bet count can be shown.
		// A price of 0 makes the division below throw.
		Long bet;
		try {
			bet = Long.parseLong(horsePrice);
		} catch (NumberFormatException e) {
			onError(DeviceInfo.getAppResources(this).getString(R.string.GetDataError));
			return;
		}
        
        for(HashMap<String, Object> map: listData){
        	
        	row = new ArrayList<String>();
    		row.add((String)map.get("racenum"));
    		row.add((String)map.get("bethorse"));
    		
    		Long betchance = Long.parseLong(((String)map.get("betchance")));
    		
    		// Integer division truncates: a betchance of 250 with a price of 100 shows 2.
    		row.add(String.format("%d", betchance/bet));
    		row.add((String)map.get("winhorse"));	
    		row.add((String)map.get("profit"));
        	
            recordsTable.addRow(row, ColorPalette.colorTransparent, ColorPalette.colorLight,ColorPalette.colorSlate);
        }
        // The divider closes the table after the last record row.
        recordsTable.addDivider(ColorPalette.colorLight);

		return;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.racerecords_btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.race_records);

		backButton =  (Button) findViewById(R.id.racerecords_btn_back);
		backButton.setOnClickListener(this);
		
		recordsTable = (TableGroup)this.findViewById(R.id.racerec_table);
		recordsTable.setColumnShrinkable(6, true);
     
        netClient = new NetworkClient(this);
        
        netClient.setResponseCallback(this);
        netClient.setErrorCallback(this);
        netClient.setActionListener(this);
        netClient.setConnectListener(this);
        
        // Shown before the request so that waitDialog already exists when either callback checks
        // it.
        this.showDialog(1);
        
        HashMap<String, String> params = new HashMap<String, String>();
        // The userid parameter is left out when the user id is empty.
        if (!UserInfo.userId.equals("")) {
            params.put("userid", UserInfo.userId);
        }

        // If buildXml throws, body stays null and the request is still sent with that null body.
        String body = null;
        try {
            body = MapXmlWriter.buildXml(params);
        } catch (IOException e) {

        }
        
        netClient.requestTask("getBetHistoryPerson", body);
        
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
		case 1:
		{
			String message = DeviceInfo.getAppResources(this).getString(R.string.toast_wait);
			waitDialog = ProgressDialog.show(this, "", message, true);
			dialog = waitDialog;
		}
			break;
		default:
			break;
		}
		return dialog;
	}

		@Override
		public void onPause() {
			super.onPause();
			   b.a(this);
		}
		@Override
		public void onResume() {
			super.onResume();
			   b.b(this);
		}
}
