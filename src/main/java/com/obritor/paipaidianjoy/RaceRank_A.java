/*
 * Fetches a betting ranking with "getBetBestPerson" and shows it as rows in a TableGroup. onCreate
 * opens progress dialog 1 and sends the request with no body. onResponse parses the XML reply,
 * adds a header row of nickname and total-profit titles, then one row per entry whose
 * "totalchance" is not "0", and ends with a divider. Errors are shown as a toast placed near the
 * top left instead of a dialog.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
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
import com.obritor.paipaidianjoy.views.TableGroup;
import com.obritor.paipaidianjoy.xml.MapXmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class RaceRank_A extends Activity implements View.OnClickListener, ConnectListener, ActionListener, ErrorCallback, ResponseCallback
{
	private TableGroup rankTable;
	private NetworkClient request = null;
	private Button backButton = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	public final void onResponse(NetworkClient iSender, Object iResult)
	{
		if(progressDialog != null)
		{
			if(progressDialog.isShowing())
			{
				dismissDialog(1);
			}
		}
		
		String strXML = (String)iResult;
		
		// A null reply is dropped: the dialog closes, but no rows and no message appear.
		if(strXML != null)
		{
			MapXmlParser parser = null;
			HashMap<String, Object> rstMap = null;
			ArrayList<HashMap<String, String>> histPais = null;
			
			try
			{
				parser = new MapXmlParser();
				
				parser.parse(strXML);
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
			
			// Parse exceptions above are only printed; they leave rstMap null, which leads here to
			// the GetDataError toast through onError.
			if(rstMap == null)
			{
				onError(DeviceInfo.getAppResources(this).getString(R.string.GetDataError));
				return;
			}
			// Each entry is a map of strings; a missing or empty "list" shows
			// toast_no_chancechange instead of a table.
			histPais = (ArrayList<HashMap<String, String>>)rstMap.get("list");
			
			if(histPais != null && histPais.size() != 0)
			{
				long recordCount = 0L;
				
				// A missing or non-numeric "reccount" is caught and leaves recordCount at 0.
				try
				{
					String recCountText = (String)rstMap.get("reccount");
					recordCount = Long.valueOf(recCountText).longValue();
				}
				catch(NumberFormatException ex2)
				{
				}
						
				List<String> rowObjs = new ArrayList<String>();
				rowObjs.add(DeviceInfo.getAppResources(this).getString(R.string.tbl_head_usernick));
				rowObjs.add(DeviceInfo.getAppResources(this).getString(R.string.tbl_head_totalprofit));
				// The header uses colorOrange, colorLight and colorWhite, while data rows below
				// use colorTransparent, colorLight and colorSlate, which sets the header apart.
				rankTable.addRow(rowObjs, ColorPalette.colorOrange, ColorPalette.colorLight, ColorPalette.colorWhite);
				
				// The "horse_race_price" value is parsed as a long here; the ranking doesn't use it,
				// so a non-numeric value leaves it at 0.
				long perPrice = 0;
				try
				{
					perPrice = Long.parseLong(b.b(this,"horse_race_price"));
				}
				catch(NumberFormatException ex3)
				{
				}
				for(HashMap<String, String> curPaiInfo : histPais)
				{
					// A new list is made for each row rather than clearing and reusing the one
					// passed to addRow.
					rowObjs = new ArrayList<String>();
					String sNum = curPaiInfo.get("totalchance");
					
					// only users whose total chance is not zero are listed
					if(!sNum.equals("0"))
					{
						rowObjs.add(curPaiInfo.get("nickname"));
						rowObjs.add(sNum);
						rankTable.addRow(rowObjs, ColorPalette.colorTransparent, ColorPalette.colorLight, ColorPalette.colorSlate);
					}
				}
				// One divider closes the table; it is added even when every entry was skipped,
				// leaving just the header above it.
				rankTable.addDivider(ColorPalette.colorLight);
			}
			else
			{
				Resources res = DeviceInfo.getAppResources(this);
				Toast.makeText(this, res.getString(R.string.toast_no_chancechange), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public final void onError(Object iError)
	{	
		String errorStr = (String)iError;
		
		if(progressDialog != null)
		{
			if(progressDialog.isShowing())
			{
				dismissDialog(1);
			}
		}
		
		// The toast is placed 50 pixels from the left and 200 from the top rather than in the
		// default spot.
		Toast toastMsg = Toast.makeText(this, errorStr, 2000);
		toastMsg.setGravity(Gravity.TOP | Gravity.LEFT, 50, 200);
		toastMsg.show();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.racerank_btn_back:
		{
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.race_rank);
		
		backButton = (Button)findViewById(R.id.racerank_btn_back);
		backButton.setOnClickListener(this);
		rankTable = (TableGroup)findViewById(R.id.racerank_table);
		
		request = new NetworkClient(this);
		request.setResponseCallback(this);
		request.setErrorCallback(this);
		request.setActionListener(this);
		request.setConnectListener(this);
		
		showDialog(1);
		// This request sends no parameters, so the body is null.
		request.requestTask("getBetBestPerson",null);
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
	public void onPause()
	{
		super.onPause();
		// Same b.a / b.b pairing across pause and resume as the other race screens.
		b.a(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		b.b(this);
	}
}
