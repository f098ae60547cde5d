/*
 * Shows the stats of the horse picked in RaceHorseList_A and lets the user place one bet on it.
 * onCreate reads the entry at RaceHorseList_A.selectedIndex from the shared static horses list and
 * fills the labels. The bet button shows progress dialog 1, builds a request map, turns it into
 * XML with MapXmlWriter and sends "betHorse" through a NetworkClient whose callbacks all point
 * back at this activity. onResponse parses the XML reply, stores the returned chance count in
 * UserInfo.curChance, and adds one to both the horse's bet count and HorseRace_A.betCount, which
 * are kept as decimal strings; a failed parse goes to onError, which shows a CommonDialog.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.b;
import com.obritor.paipaidianjoy.network.ActionListener;
import com.obritor.paipaidianjoy.network.ConnectListener;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.RaceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class RaceHorseDetail_A extends Activity implements View.OnClickListener, ConnectListener, ActionListener, ErrorCallback, ResponseCallback{
	private NetworkClient request = null;
	private Button backButton = null;
	private TextView nameView = null;
	private TextView idView = null;
	private TextView physiqueView = null;
	private TextView powerView = null;
	private TextView agileView = null;
	private TextView exploderateView = null;
	private TextView betCountView = null;
	private TextView winRateView = null;
	private ProgressDialog progressDialog = null;
	private Button betButton = null;
	private Button recordsButton = null;
	
	/**
	 * Looks strings up through DeviceInfo's Resources rather than the activity's own, as every
	 * lookup in this class does.
	 */
	private String loadString(int id) {
		Resources res = DeviceInfo.getAppResources(this);
        return res.getString(id);
    }
	
	@Override
	public final void onResponse(NetworkClient iSender, Object iResult) {
		// Closes the wait dialog that onClick opened before sending the bet; the null check covers
		// a callback arriving when onCreateDialog never ran.
		if(progressDialog != null)
		{
			if(progressDialog.isShowing())
			{
				dismissDialog(1);
			}
		}
		
		final String rstStr = (String)iResult;
		
		MapXmlParser parser;
		HashMap<String, Object> rstMap = null;
		// Parser exceptions are only printed, so rstMap stays null and the check below turns any
		// of them into the generic GetDataError dialog.
		try
		{
			parser = new MapXmlParser();
			parser.parse(rstStr);
			rstMap = parser.getResult();
		}
		catch(XmlPullParserException ex1)
		{
			ex1.printStackTrace();
		}
		catch(IOException ex2)
		{
			ex2.printStackTrace();
		}
		if(rstMap == null)
		{
			onError(DeviceInfo.getAppResources(this).getString(R.string.GetDataError));
			return;
		}
		// "curchance" must be present and decimal; otherwise parseLong throws
		// NumberFormatException, which this method does not catch.
		UserInfo.curChance = Long.parseLong((String)rstMap.get("curchance"));
		
		// Bet counts are stored as strings, so the count is parsed, incremented and formatted
		// back: "12" becomes "13". The new string stays in the shared list, and RaceHorseList_A
		// shows it on its button when it resumes.
		long betCountL = Long.parseLong(RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).betCount);
		RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).betCount = String.format("%d", betCountL + 1);
		betCountView.setText(String.format(loadString(R.string.horse_de_touz),RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).betCount));
		
		// The overall total in HorseRace_A is kept the same way, as a decimal string bumped by one
		// per successful bet.
		long totalBetL = Long.parseLong(HorseRace_A.betCount);
		HorseRace_A.betCount = String.format("%d", totalBetL + 1);
		Toast.makeText(this, loadString(R.string.bet_succ), 2000).show();
	}
	
	@Override
	public final void onError(Object iError) {
		// Same dismissal as in onResponse, which also calls this method directly with a resource
		// string; iError is cast to String, so every caller must pass one.
		if(progressDialog != null)
		{
			if(progressDialog.isShowing())
			{
				dismissDialog(1);
			}
		}
		final String errorStr = (String)iError;
		Resources res = DeviceInfo.getAppResources(this);
        
		CommonDialog errDialog = new CommonDialog(RaceHorseDetail_A.this);
		errDialog.setDialogContent(errorStr,
				null,
				res.getString(R.string.toast_confirm),
				null);
		// Only the confirm text is set; what tapping it does is decided in
		// HorseDetailDialogListener, which gets both this activity and the dialog.
		errDialog.setLeftClickListener(new HorseDetailDialogListener(this, errDialog));
		errDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_horse_detail_back: {
			finish();
			break;
		}
		case R.id.bet_records: {
			// Opens the records screen on top; this activity stays in the back stack.
			Intent intent = new Intent(this, MyRaceRecords_A.class);
			startActivity(intent);
			break;
		}
		case R.id.btn_bet: {
				// Opens the wait dialog that onResponse or onError later closes.
				showDialog(1);
				// A new client is built on each tap, and all four of its callbacks point to this
				// activity.
				request = new NetworkClient(this);
				request.setResponseCallback(this);
				request.setErrorCallback(this);
				request.setActionListener(this);
				request.setConnectListener(this);
				HashMap<String, String> betMap = new HashMap<String, String>();
				// With an empty RaceInfo.raceNum no fields are added, and the empty map is still
				// turned into XML and sent.
				if(!RaceInfo.raceNum.equals(""))
				{
					betMap.put("racenum", RaceInfo.raceNum);
					betMap.put("userid", UserInfo.userId);
					betMap.put("bethorse", RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).horseId);
					// The bet amount is whatever b.b returns for the key "horse_race_price",
					// passed on as a string without parsing.
					betMap.put("betchance", b.b(this,"horse_race_price"));
				}
				
				// If buildXml throws IOException it is ignored and reqXML stays null, and that
				// null is what requestTask receives.
				String reqXML = null;
				try
				{
					MapXmlWriter writer = new MapXmlWriter();
					reqXML = writer.buildXml(betMap);
				}
				catch(IOException ex2)
				{

				}	
				request.requestTask("betHorse", reqXML);
			break;
		}
		default:{
			break;
		}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if window
		// features are requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.horse_detail);
		
		backButton = (Button)findViewById(R.id.btn_horse_detail_back);
		backButton.setOnClickListener(this);
		
		nameView = (TextView)findViewById(R.id.horse_de_name);
		idView = (TextView)findViewById(R.id.horse_de_id);
		physiqueView = (TextView)findViewById(R.id.horse_de_physique);
		powerView = (TextView)findViewById(R.id.horse_de_power);
		agileView = (TextView)findViewById(R.id.horse_de_agile);
		exploderateView = (TextView)findViewById(R.id.horse_de_exploderate);
		betCountView = (TextView)findViewById(R.id.horse_de_betmancount);
		winRateView = (TextView)findViewById(R.id.horse_de_winrate);
		betButton = (Button)findViewById(R.id.btn_bet);
		betButton.setOnClickListener(this);
		
		recordsButton = (Button)findViewById(R.id.bet_records);
		recordsButton.setOnClickListener(this);
		
		// Each label is a format resource filled with one field of the selected horse;
		// selectedIndex has to be a valid index into horses, set by
		// RaceHorseList_A.openHorseDetail before this screen starts.
		nameView.setText(String.format(loadString(R.string.horse_de_name), RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).name));
		idView.setText(String.format(loadString(R.string.horse_de_id), RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).horseId));
		physiqueView.setText(String.format(loadString(R.string.horse_de_tizhi), RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).physique));
		powerView.setText(String.format(loadString(R.string.horse_de_tili), RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).power));
		agileView.setText(String.format(loadString(R.string.horse_de_minjie), RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).agile));
		exploderateView.setText(String.format(loadString(R.string.horse_de_baofa), RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).exploderate));
		betCountView.setText(String.format(loadString(R.string.horse_de_touz), RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).betCount));
		winRateView.setText(String.format(loadString(R.string.horse_de_zhanji), RaceHorseList_A.horses.get(RaceHorseList_A.selectedIndex).winRate));
	}
	
	@Override
	protected Dialog onCreateDialog(int iId) {
		// Id 1 is the only dialog here; ProgressDialog.show both creates and displays it, and the
		// kept reference lets the callbacks check isShowing.
		switch(iId) {
		case 1:
			Resources res = DeviceInfo.getAppResources(this);
			progressDialog = ProgressDialog.show(this, "",
					res.getString(R.string.toast_wait), true);
			return progressDialog;
		default:
			return null;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// b.a in onPause and b.b in onResume follow the same pairing as RaceHorseList_A and
		// RaceRank_A.
		b.a(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		b.b(this);
	}
}
