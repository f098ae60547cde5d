/*
 * Shows the current horse race round and links to the betting, history, record and rank screens.
 * onCreate wires six buttons to onClick and fills the first tip from two values read with b.b.
 * requestRaceInfo runs on every onResume and every refresh tap; it shows the wait dialog and sends
 * getCurRaceInfo through a new NetworkClient. onResponse parses the reply into a map, stores the
 * round number in RaceInfo and the bet count in the static betCount, and fills the second tip.
 * Parse failures and network errors both end in onError, which shows the message in a confirm
 * dialog.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class HorseRace_A extends Activity implements OnClickListener, ConnectListener, ActionListener, ErrorCallback, ResponseCallback {

	/**
	 * Static and public, so it outlives this activity; it stays null until the first reply is
	 * parsed.
	 */
	public static String betCount = null;
	
	private NetworkClient  raceClient = null;
	
	private Button backButton = null;
	private TextView tipsOneView = null;
	private TextView tipsTwoView = null;

	private Button horseButton = null;
	private Button recordsButton = null;
	private Button refreshButton = null;
	
	private Button rankButton = null;
	private Button winInfoButton = null;
	private String limitTime = null;

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// finish() returns to whatever launched this screen.
		case R.id.btn_guess_back: {
			finish();
		}
			break;

		case R.id.bet_refresh: {
			requestRaceInfo();
		}
			break;

		case R.id.guess_horse: {
			Intent intent = new Intent(this, RaceHorseList_A.class);
			startActivity(intent);
		}
			break;
			
		case R.id.horse_wininfo: {
			Intent intent = new Intent(this, RaceHistory_A.class);
			startActivity(intent);
		}
			break;
			
		case R.id.guess_records: {
			Intent intent = new Intent(this, MyRaceRecords_A.class);
			startActivity(intent);
		}
			break;
			
		case R.id.horse_rank: {
			Intent intent = new Intent(this, RaceRank_A.class);
			startActivity(intent);
		}
			break;
			
		default:
			break;
		}
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate but still before setContentView, which is the order the
		// framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.house_race_main);

		backButton = (Button) findViewById(R.id.btn_guess_back);
		backButton.setOnClickListener(this);

		horseButton = (Button) findViewById(R.id.guess_horse);
		horseButton.setOnClickListener(this);
		
		recordsButton = (Button) findViewById(R.id.guess_records);
		recordsButton.setOnClickListener(this);
		
		refreshButton = (Button) findViewById(R.id.bet_refresh);
		refreshButton.setOnClickListener(this);

		rankButton = (Button) findViewById(R.id.horse_rank);
		rankButton.setOnClickListener(this);

		winInfoButton = (Button) findViewById(R.id.horse_wininfo);
		winInfoButton.setOnClickListener(this);
		
		tipsOneView = (TextView) findViewById(R.id.guess_tips_one);
		tipsTwoView = (TextView) findViewById(R.id.guess_tips_two);
		
		String strTimeSpan = b.b(this, "horse_race_timespan");
		String strPrice = b.b(this, "horse_race_price");
		tipsOneView.setText(String.format(loadString(R.string.guess_tips_one), strTimeSpan, strPrice));
	}

	private String loadString(int resId) {
		return DeviceInfo.getAppResources(this).getString(resId);
	}

	@Override
	public void onPause() {
		super.onPause();
		b.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume, so returning from a sub-screen shows the latest round.
		requestRaceInfo();		
		b.b(this);
	}

	private void requestRaceInfo() {
		showDialog(WAIT_DIALOG);
		// Each request gets a new client that replaces the field; every one routes its replies and
		// errors to this activity's callbacks.
		raceClient = new NetworkClient(this);
		raceClient.setResponseCallback(this);
		raceClient.setErrorCallback(this);
		raceClient.setActionListener(this);
		raceClient.setConnectListener(this);
		raceClient.requestTask("getCurRaceInfo", null);	
	}

	/**
	 * Dialog id shared by showDialog and dismissDialog; onCreateDialog builds the progress dialog
	 * for it.
	 */
	final private int WAIT_DIALOG = 1;
	private ProgressDialog progressDialog = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case WAIT_DIALOG:
			progressDialog = ProgressDialog.show(this, "", DeviceInfo.getAppResources(this).getString(R.string.toast_wait), true);
			dialog = progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public final void onResponse(NetworkClient client, Object result) {
		if (progressDialog != null && progressDialog.isShowing())
			dismissDialog(WAIT_DIALOG);

		// Stays null when parsing throws, which sends the user to onError with GetDataError
		// instead of reading fields.
		HashMap resultValue = null;
		String responseText = (String) result;
		try {
			MapXmlParser parser = new MapXmlParser();
			parser.parse(responseText);
			resultValue = parser.getResult();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (resultValue == null) {
			onError(loadString(R.string.GetDataError));
			return;
		}
		// Keys missing from the reply leave these values null.
		limitTime = (String) resultValue.get("limittime");
		betCount = (String) resultValue.get("betmancount");
		RaceInfo.raceNum = (String) resultValue.get("racenum");
		tipsTwoView.setText(String.format(loadString(R.string.guess_tips_two), RaceInfo.raceNum, betCount, limitTime));
	}

	@Override
	public final void onError(Object error) {
		if (progressDialog != null && progressDialog.isShowing())
			dismissDialog(WAIT_DIALOG);
		String errorText = (String) error;
		Resources resources = DeviceInfo.getAppResources(this);
		CommonDialog dialog = new CommonDialog(this);
		dialog.setDialogContent(errorText, null, resources.getString(R.string.toast_confirm), null);
		dialog.setLeftClickListener(new HorseRaceDismissListener(this, dialog));
		// Not shown once the activity is finishing, since showing a dialog on a closing window can
		// fail.
		if (!isFinishing())
			dialog.show();
	}
}
