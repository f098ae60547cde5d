/*
 * Loads the horses of the current race and shows six buttons, each opening RaceHorseDetail_A for
 * one horse. onCreate sends "getCurRaceHorse" with the race number, and onResponse parses the XML
 * reply, rebuilds the static horses list from it and labels the buttons with each horse's name and
 * bet count. horses and selectedIndex are public statics shared with RaceHorseDetail_A, which
 * reads the selected entry and writes its bet count back. onResume labels the buttons again from
 * the list, so bets placed on the detail screen show up on return.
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
import android.widget.Toast;

import com.a.a.b;
import com.obritor.paipaidianjoy.network.ActionListener;
import com.obritor.paipaidianjoy.network.ConnectListener;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.RaceInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class RaceHorseList_A extends Activity implements View.OnClickListener, ConnectListener, ActionListener, ErrorCallback, ResponseCallback{
	/**
	 * Rebuilt from each server reply here and read and updated by RaceHorseDetail_A; only the
	 * first six entries are ever shown.
	 */
	public static List<Horse> horses = new ArrayList<Horse>();
	/**
	 * Index into horses of the horse opened last, from 0 to 5 as the buttons set it.
	 */
	public static int selectedIndex = 0;

	private NetworkClient request = null;
	private Button backButton = null;
	private Button horseOneButton = null;
	private Button horseTwoButton = null;
	private Button horseThreeButton = null;
	private Button horseFourButton = null;
	private Button horseFiveButton = null;
	private Button horseSixButton = null;
	
	private ProgressDialog progressDialog = null;
	
	
	/**
	 * Format resource that takes two arguments, the horse name and then its bet count.
	 */
	private String getHorseName() {
        Resources res = DeviceInfo.getAppResources(this);
        return res.getString(R.string.horse_name);
    }
	
	private void openHorseDetail(int i){
		// Must be set before startActivity, since the intent carries no data and the detail screen
		// reads this field in its onCreate.
		RaceHorseList_A.selectedIndex = i;
		Intent intent = new Intent(this, RaceHorseDetail_A.class);
		startActivity(intent);
	}
	
	@Override
	public final void onResponse(NetworkClient iSender, Object iResult) {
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
		
		// The list is cleared before the size check, so a reply with fewer than six horses leaves
		// it empty while the buttons keep their earlier text.
		horses.clear();
		
		// Each element of "list" is expected to be a map of string fields such as "horseid" and
		// "winrate".
		ArrayList<HashMap<String, Object>> curHorses = (ArrayList<HashMap<String, Object>>)rstMap.get("list");
		// Six is the number of buttons; a reply with, say, eight horses keeps all eight in the
		// list, but only indices 0 to 5 get a button.
		if(curHorses != null && curHorses.size()>=6)
		{
			for(HashMap<String, Object> cHorse : curHorses)
			{
				Horse nHorse = new Horse(this);
				// Fields are copied as strings without parsing; a key missing from the reply
				// leaves that field null.
				nHorse.horseId = (String) cHorse.get("horseid");
				nHorse.name = (String) cHorse.get("name");
				nHorse.physique = (String) cHorse.get("physique");
				nHorse.power = (String) cHorse.get("power");
				nHorse.agile = (String) cHorse.get("agile");
				nHorse.exploderate = (String) cHorse.get("exploderate");
				nHorse.betCount = (String) cHorse.get("betmancount");
				nHorse.winRate = (String) cHorse.get("winrate");
				RaceHorseList_A.horses.add(nHorse);
			}
			horseOneButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(0).name,RaceHorseList_A.horses.get(0).betCount));
			horseTwoButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(1).name,RaceHorseList_A.horses.get(1).betCount));
			horseThreeButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(2).name,RaceHorseList_A.horses.get(2).betCount));
			horseFourButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(3).name,RaceHorseList_A.horses.get(3).betCount));
			horseFiveButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(4).name,RaceHorseList_A.horses.get(4).betCount));
			horseSixButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(5).name,RaceHorseList_A.horses.get(5).betCount));
		}
		else
		{
			Toast.makeText(this, "get horse info failed", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public final void onError(Object iError) {
		if(progressDialog != null)
		{
			if(progressDialog.isShowing())
			{
				// Same dismissal as onResponse, which also calls this method with a resource
				// string when parsing fails.
				dismissDialog(1);
			}
		}
		final String errorStr = (String)iError;
		Resources res = DeviceInfo.getAppResources(this);
        
		CommonDialog errDialog = new CommonDialog(RaceHorseList_A.this);
		errDialog.setDialogContent(errorStr,
				null,
				res.getString(R.string.toast_confirm),
				null);
		// The dialog has only the confirm text; RaceHorseDismissListener, given this activity and
		// the dialog, decides what tapping it does.
		errDialog.setLeftClickListener(new RaceHorseDismissListener(this, errDialog));
		errDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_horselist_back: {
			finish();
			break;
		}
		case R.id.horse_one: {
			// Buttons map in order to indices 0 to 5 of horses, matching the order used for their
			// labels.
			openHorseDetail(0);
			break;
		}
		case R.id.horse_two: {
			openHorseDetail(1);
			break;
		}
		case R.id.horse_three: {
			openHorseDetail(2);
			break;
		}
		case R.id.horse_four: {
			openHorseDetail(3);
			break;
		}
		case R.id.horse_five: {
			openHorseDetail(4);
			break;
		}
		case R.id.horse_six: {
			openHorseDetail(5);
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.horse_list);
		
		backButton = (Button)findViewById(R.id.btn_horselist_back);
		backButton.setOnClickListener(this);
		
		horseOneButton = (Button)findViewById(R.id.horse_one);
		horseTwoButton = (Button)findViewById(R.id.horse_two);
		horseThreeButton = (Button)findViewById(R.id.horse_three);
		horseFourButton = (Button)findViewById(R.id.horse_four);
		horseFiveButton = (Button)findViewById(R.id.horse_five);
		horseSixButton = (Button)findViewById(R.id.horse_six);
		horseOneButton.setOnClickListener(this);
		horseTwoButton.setOnClickListener(this);
		horseThreeButton.setOnClickListener(this);
		horseFourButton.setOnClickListener(this);
		horseFiveButton.setOnClickListener(this);
		horseSixButton.setOnClickListener(this);
		
		// The list is requested once per creation of the activity; returning from the detail
		// screen reuses the list held in memory.
		request = new NetworkClient(this);
		request.setResponseCallback(this);
		request.setErrorCallback(this);
		request.setActionListener(this);
		request.setConnectListener(this);
		showDialog(1);
		HashMap<String, String> params = new HashMap<String, String>();
		// Without a race number the map stays empty and is still sent as XML.
		if(!RaceInfo.raceNum.equals(""))
		{
			params.put("racenum", RaceInfo.raceNum);
		}
		
		// An IOException from buildXml is ignored, leaving reqXML null for requestTask.
		String reqXML = null;
		try
		{
			MapXmlWriter writer = new MapXmlWriter();
			reqXML = writer.buildXml(params);
		}
		catch(IOException ex2)
		{
			
		}
		request.requestTask("getCurRaceHorse", reqXML);
		
	}
	
	@Override
	protected Dialog onCreateDialog(int iId) {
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
		b.a(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The size guard skips relabelling before the first good reply, including the first
		// onResume right after onCreate, while the request is still pending.
		if(horses.size()>=6)
		{
			horseOneButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(0).name,RaceHorseList_A.horses.get(0).betCount));
			horseTwoButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(1).name,RaceHorseList_A.horses.get(1).betCount));
			horseThreeButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(2).name,RaceHorseList_A.horses.get(2).betCount));
			horseFourButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(3).name,RaceHorseList_A.horses.get(3).betCount));
			horseFiveButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(4).name,RaceHorseList_A.horses.get(4).betCount));
			horseSixButton.setText(String.format(getHorseName(),RaceHorseList_A.horses.get(5).name,RaceHorseList_A.horses.get(5).betCount));
		}
		b.b(this);
	}
}
