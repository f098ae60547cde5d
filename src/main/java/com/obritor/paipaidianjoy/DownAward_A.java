/*
 * Shows the screen where a user claims the daily reward for a download task. onCreate sends a
 * "getPayCount" request at once with getdownpaycount set, and onResponse and onError both read
 * that flag to tell the paycount reply from the later "updateChance" claim reply, since one
 * NetworkClient with this activity as every callback serves both. The paycount reply sets paycount
 * and isdownaward, which onClick reads to decide whether a claim may be sent. Dialog id 1 is the
 * progress dialog shown while either request runs.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;
import com.obritor.paipaidianjoy.xml.AwardRecord;
import com.obritor.paipaidianjoy.xml.AwardResultParser;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 下载任务奖励领取页面
 */
public class DownAward_A extends Activity implements View.OnClickListener,ConnectListener
		,ActionListener,ErrorCallback,ResponseCallback{
	/**
	 * Built in onCreate; both requests go through it, and its response, error, action and connect
	 * callbacks all point back to this activity.
	 */
	private NetworkClient netClient = null;
	private Button download_backButton = null;//返回按钮
	private Button award_downbtn = null;//领取奖励按钮
	private AwardResultParser awardParser = null;//返回的领取结果类
	private String awardXml = null;
	private TextView award_down_tips = null;//领取激活版本的TextView
	private TextView award_down_version = null;//领取激活版本的奖励领取结果
	/**
	 * Both defaults stay "" when b.b returns null; the values are shown in the gold tips and sent
	 * unchanged in the claim request.
	 */
	private String strAwardCount = "";//当前用户每日基础领取宝石的数量
	private String strAwardChance = "";//当前用户每日基础领取机会数量
	private int downawardlevel = 0;//领取级别（等级）
	private boolean getdownpaycount = false;//是否正在获取 paycount
	private boolean isdownaward = false;//当前用户是否领取过
	/**
	 * A claim is allowed only once this reaches 2.
	 */
	private int paycount = 0;//当前用户的 paycount
	private ProgressDialog progressDialog = null;//进度提示框
	private String getAppString(int id) {
		Resources res=DeviceInfo.getAppResources(this);
		return res.getString(id);
	}

	@Override
	public final void onResponse(NetworkClient networkClient, Object response) {
		// Closed before parsing, so the progress dialog goes away even when the reply turns out to
		// be unusable.
		if(progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(1);
		}
		String xml = (String)response;
		// The flag set in onCreate marks this reply as the paycount answer; clearing it first
		// sends every later reply to the claim branch.
		if(getdownpaycount) {
			getdownpaycount = false;
			HashMap<String, String> hashmap = null;
			try {
				MapXmlParser mapXmlParser = new MapXmlParser();
				mapXmlParser.parse(xml);
				hashmap = mapXmlParser.getResult();
				
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// hashmap stays null when parsing throws. Because the flag was already cleared above,
			// onError shows a toast here, not the confirm dialog.
			if (hashmap == null) {
				onError(getAppString(R.string.GetDataError));
				return;
			}
			// The reply must hold numeric "paycount" and "isdownaward" entries; isdownaward counts
			// as claimed only when it equals 1.
			paycount = Integer.parseInt(hashmap.get("paycount"));
			isdownaward = (Integer.parseInt(hashmap.get("isdownaward"))==1);
			if (isdownaward) {
				award_down_version.setText(getAppString(R.string.geted_downsoft_arawd));
			}else{
				// Example: paycount 1 fills the fail message with 2 - 1 = 1 more download still
				// needed.
				if (paycount >= 2) {
					award_down_version.setText(getAppString(R.string.down_level_award_ok));
				}else{
					award_down_version.setText(String.format(getAppString(R.string.down_level_award_fail),2-paycount));
				}
			}
		}else{
			try {
				// A parse failure leaves isdownaward and UserInfo unchanged and reports
				// GetDataError as a toast, since getdownpaycount is false on this path.
				awardParser.parse(xml);
			} catch (XmlPullParserException | IOException e) {
				onError(getAppString(R.string.GetDataError));
				return;
			}
			
			// Only the first chance record is read. The toast shows the gain over the cached
			// count, e.g. server 8 and cached 5 gives 3, and the cache is updated afterwards.
			AwardRecord record = (AwardRecord) ((List) awardParser.getChanceRecords()).get(0);
			long newChances = record.curChance - UserInfo.curChance;
			UserInfo.curChance = record.curChance;
			UserInfo.curGold = record.curGold;
			//设置下载试玩成功的状态，领取完则设置为空
	        SharedPreferences settingsprefs = getSharedPreferences("channel", MODE_PRIVATE);
	        SharedPreferences.Editor editor = settingsprefs.edit();
	        editor.putString("curchannel", "");
	        editor.commit();
			Toast.makeText(this, String.format(getAppString(R.string.award_downtask), newChances),Toast.LENGTH_SHORT).show();
			// Marks the claim locally, so a later tap shows the already-claimed toast without
			// another request.
			isdownaward = true;
		}
	}

	@Override
	public final void onError(Object error) {
		if(progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(1);
		}
		String errorMessage =(String)error;
		Resources res=DeviceInfo.getAppResources(this);
		// A failed paycount load gets a dialog the user must confirm; a failed claim only gets a
		// toast.
		if(this.getdownpaycount){
			CommonDialog dialog = new CommonDialog(this);
			dialog.setDialogContent(errorMessage, null, res.getString(R.string.toast_confirm), null);
			dialog.setLeftClickListener(new DialogDismissListener(this,dialog));
			dialog.show();
		}else{
			Toast.makeText(this, errorMessage, 2000).show();
		}
	}

	/**
	 * 处理按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_down_back:
			this.finish();
			break;
		case R.id.down_award://领取奖励按钮
			// Checked in order: already claimed, then enough downloads, otherwise the not-enough
			// toast.
			if (isdownaward) {
				Toast.makeText(this, getAppString(R.string.geted_downsoft_arawd), Toast.LENGTH_SHORT).show();
			}else if (paycount >= 2) {
				showDialog(1);
				// Reset first so an earlier body is never resent; if buildRequestXml throws, null
				// is what requestTask receives.
				awardXml = null;
				try {
					awardXml = AwardResultParser.buildRequestXml(UserInfo.userId, UserInfo.macAddress, "5",
											"", "","", strAwardChance, strAwardCount,"", "", "");
				} catch (IllegalArgumentException e) {
				} catch (IllegalStateException e) {
				} catch (IOException e) {
				}
				// The reply reaches onResponse with getdownpaycount false, so it is handled as a
				// claim result.
				netClient.requestTask("updateChance", awardXml);
			}else{
				Toast.makeText(this, getAppString(R.string.down_level_award_no), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getdownawards);
		download_backButton = (Button)this.findViewById(R.id.btn_down_back);//返回
		download_backButton.setOnClickListener(this);
		award_downbtn = (Button)this.findViewById(R.id.down_award);//领取奖励按钮
		award_downbtn.setOnClickListener(this);
		netClient = new NetworkClient(this);
		award_down_tips = (TextView)this.findViewById(R.id.award_down_tips);
		TextView award_down_tips_gold = (TextView)this.findViewById(R.id.award_down_tips_gold);
        award_down_version = (TextView)this.findViewById(R.id.award_down_version);
        awardParser = new AwardResultParser();
        netClient.setResponseCallback(this);
        netClient.setErrorCallback(this);
        netClient.setActionListener(this);
        netClient.setConnectListener(this);
        // 读取每日下载基础奖励的宝石数量和抽奖机会次数
        String strchance = b.b(this, "everyday_downsoft_base_award_chance");
        if (strchance != null) {
        	strAwardChance = strchance;
        }
        String strgold = b.b(this, "everyday_downsoft_base_award_gold");
        if (strgold != null) {
        	strAwardCount = strgold;
        }
        award_down_tips.setText(getAppString(R.string.award_down_tips));
        award_down_tips_gold.setText(String.format(getAppString(R.string.award_down_tips_gold), strAwardCount,strAwardChance));
        // Flag and progress dialog are set before the request, so the reply is routed to the
        // paycount branch and the dialog can be dismissed there.
        showDialog(1);
        getdownpaycount = true;
		String requestXml = null;
		HashMap<String, String> params = new HashMap<String, String>();
		// The userid entry is added only when it is non-empty; the map is written as XML either
		// way, and requestXml stays null if writing throws.
		if (!UserInfo.userId.equals("")) {
			params.put("userid", UserInfo.userId);
		}
		try {
			MapXmlWriter writer = new MapXmlWriter();
			requestXml = writer.buildXml(params);
		} catch (IOException e) {}
		netClient.requestTask("getPayCount", requestXml);
	}
	
	/**
	 * 提示信息/进度条
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		// ProgressDialog.show already displays the dialog; keeping it in progressDialog lets the
		// callbacks check isShowing before dismissing id 1. Any other id gets no dialog.
		case 1:
			Resources res=DeviceInfo.getAppResources(this);
			progressDialog = ProgressDialog.show(this, "", res.getString(R.string.toast_wait), true);
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 * 统计页面访问数
	 */
	@Override
	public void onPause() {
		super.onPause();
		b.a(this);
	}
	
	/**
	 * 统计页面访问数
	 */
	@Override
	public void onResume() {
		super.onResume();
		b.b(this);
	}

}
