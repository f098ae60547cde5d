/*
 * Builds a list of ways to earn lottery chances and runs the one the user taps. onCreate reads
 * several award figures through b.b and falls back to built-in defaults when they are null or
 * empty. addTask turns them into rows, and a SimpleAdapter binds those rows to a ListView. A tap
 * opens another screen, shows a dialog, shares text, or sends an updateChance request through
 * netClient; onResponse parses the reply with dataModel, updates the shared UserInfo total and
 * flags, and toasts the gain. Before leaving for an offer task, the pending operation name is
 * saved to preferences, and onResume acts on it once and then clears it.
 */
package com.obritor.paipaidianjoy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.a.a.b;
import com.obritor.paipaidianjoy.lottery.LotteryCallback;
import com.obritor.paipaidianjoy.lottery.LotteryController;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.DoneListener;
import com.obritor.paipaidianjoy.user.FinishListener;
import com.obritor.paipaidianjoy.user.LoginTask;
import com.obritor.paipaidianjoy.user.ShareAwardTask;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;
import com.obritor.paipaidianjoy.xml.AwardRecord;
import com.obritor.paipaidianjoy.xml.AwardResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class GetChance_A extends LuckyActivityBase implements OnClickListener,
		OnItemClickListener, DoneListener, FinishListener, LotteryCallback,
		ErrorCallback, ResponseCallback {
	private Button backButton = null;
	/**
	 * Created in onCreate with true and initialised there; onResume uses it to request chances
	 * after a waps return, and the market_1 row uses it to upload points.
	 */
	private LotteryController taskRunner = null;

	/**
	 * Parses every updateChance reply in onResponse; the first of its chance records carries the
	 * new total.
	 */
	private AwardResultParser dataModel = null;
	/**
	 * Sends the sign-on request and supplies the weibo download URL; its replies and errors come
	 * back to this activity's onResponse and onError.
	 */
	NetworkClient netClient = null;

	/**
	 * Preferences file holding the pending operation under CurOperation; onItemClick writes it,
	 * and onResume reads it and then clears it.
	 */
	private final String prefName = "operation";

	private String loadString(int resId) {
		return DeviceInfo.getAppResources(this).getString(resId);
	}

	/**
	 * Appends one row map to items. The keys must match the from-array given to SimpleAdapter in
	 * onCreate, and PIC also identifies the row in onItemClick, so rows sharing an icon would act
	 * the same.
	 */
	private void addTask(int iconResId, String title, String content,
			String awards) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("PIC", Integer.valueOf(iconResId));
		item.put("TITLE", title);
		item.put("CONTENT", content);
		item.put("awardchance", awards);

		items.add(item);
		return;
	}

	/**
	 * commit() writes synchronously, so the value is stored before the tapped task takes the user
	 * off this screen.
	 */
	private void saveOperation(String contents) {
		SharedPreferences.Editor edit = getSharedPreferences(prefName, MODE_PRIVATE)
				.edit();
		edit.putString("CurOperation", contents);
		edit.commit();
		return;
	}

	/**
	 * Returns an empty string when nothing was saved, so the equals checks in onResume never see
	 * null.
	 */
	private String getCurOperation() {
		SharedPreferences pref = getSharedPreferences(prefName, MODE_PRIVATE);
		return pref.getString("CurOperation", "");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Switches the enclosing tab host back to the trylucky tab instead of finishing this
		// activity.
		case R.id.btn_back_task: {
			MainTabActivity.showTryLucky();
		}
			break;
		default:
			break;
		}
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_chance);
		backButton = (Button) findViewById(R.id.btn_back_task);
		backButton.setOnClickListener(this);

		dataModel = new AwardResultParser();
		netClient = new NetworkClient(this);
		netClient.setResponseCallback(this);
		netClient.setErrorCallback(this);

		// The external-launch flag is handed to the helper that LuckyActivityBase.onKeyDown
		// consults when Back is pressed.
		boolean fromExternal = getIntent().getBooleanExtra(
				"com.obritor.paipai.extra_isfromExternal", false);

		backInterceptor = new QuitPromptHelper();
		backInterceptor.setQuitPromptDisabled(fromExternal);

		String qqgroupAwardChance = b.b(this,
				"qqgroupAwardChance");
		if (qqgroupAwardChance == null || qqgroupAwardChance.equals("")) {
			qqgroupAwardChance = defaultAward; // default value is 10
		}
		String strQqGroupNumber = b.b(this,
				"qqgroup_nums");
		if (strQqGroupNumber == null || strQqGroupNumber.equals("")) {
			strQqGroupNumber = "qq群: \n100000001(1群)\n100000002(2群)";
		}
		// The dialog text is formatted with the bare count before the plus sign is prepended, so
		// with the default the dialog shows 10 while the list row shows +10.
		strQqGroupNumber += "\n\n";
		joinQqContent = String
				.format(loadString(R.string.join_qq_content),
						strQqGroupNumber, qqgroupAwardChance);
		qqgroupAwardChance = "+" + qqgroupAwardChance;

		String channelTotalAward = b.b(GetChance_A.this,
				"channelaward_total");
		if (channelTotalAward == null || channelTotalAward.equals("")) {
			channelTotalAward = defaultTotalAward;
		}

		// signonAward keeps its empty default unless b.b supplies a value; that string is later
		// sent as the award in the sign-on request, while the row label falls back to 5.
		String awardValue = b.b(this, "award_signon");
		String targetAward = String.format(loadString(R.string.task_award_chance_ntian), "5");
		if (awardValue != null && !awardValue.equals("")) {
			signonAward = awardValue;
			targetAward = String.format(
					loadString(R.string.task_award_chance_ntian), awardValue);
		}

		String weiboAward = b.b(this,
				"award_shareweibo");
		String targetWeiboAward = "5";
		if (weiboAward != null && weiboAward.length() != 0) {
			targetWeiboAward = weiboAward;
		}
		targetWeiboAward = String.format(loadString(R.string.task_award_chance_ntian), targetWeiboAward);
		
		String downChance = b.b(GetChance_A.this,
				"everyday_downsoft_base_award_gold");
		if (downChance == null || downChance.equals("")) {
			downChance = "10";
		}
		String downChanceSummary = String.format(
				loadString(R.string.task_award_chance_ntian), downChance);

		// Rows appear in the order added. The download row is added only when b.b returns exactly
		// "true" for its switch, and the last row's award text is a fixed resource rather than a
		// number.
		addTask(R.drawable.market_1, loadString(R.string.task_softwaps),
				loadString(R.string.task_softwaps_tips),
				loadString(R.string.task_award_chance_10));
		if ("true".equals(b.b(this, "switch_download_soft_award")))
			addTask(R.drawable.downad, loadString(R.string.task_downad),
					loadString(R.string.task_downad_tips), downChanceSummary);
		addTask(R.drawable.qiandao, loadString(R.string.task_qiandao),
				loadString(R.string.task_qiandao_tips), targetAward);
		addTask(R.drawable.qq, loadString(R.string.task_join_qq),
				loadString(R.string.task_joinqq_tips), qqgroupAwardChance);

		addTask(R.drawable.taskicon_duma, loadString(R.string.task_duma),
				loadString(R.string.task_duma_tips), loadString(R.string.task_award_nzhu));
		// The from-keys map to the view ids by position, so PIC fills the icon and awardchance
		// fills the award label.
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.task_listitem_chance, new String[] { "PIC", "TITLE",
						"CONTENT", "awardchance" }, new int[] {
						R.id.task_listitem_pic, R.id.task_listitem_title,
						R.id.task_listitem_content, R.id.task_listitem_award });
		ListView listView = (ListView) findViewById(R.id.task_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The true flag sets this long-lived controller apart from the one onComplete builds with
		// false and a listener.
		taskRunner = new LotteryController(this, true);
		taskRunner.init();

		shareHelper = new ShareAwardTask(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		b.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A return from the market_1 task (waps) triggers a chance refresh. With no userId it
		// first logs in with freshly collected device ids and shows the wait dialog, which the
		// callbacks below dismiss.
		if (getCurOperation().equals("waps")) {
			if (UserInfo.userId == null
					|| (UserInfo.userId != null && UserInfo.userId.equals(""))) {
				showDialog(1);
				// Clears stored user data and then collects device ids, so the UserInfo.userId
				// passed to LoginTask is read after both steps.
				DeviceInfo.resetUserInfo();
				DeviceInfo.collectDeviceIds(this);
				LoginTask loginTask = new LoginTask(this, UserInfo.userId,
						"login", "", "", "", "", 0, false, false);
				loginTask.setCallback(this);
				loginTask.setFinishListener(this);
				loginTask.submitUserInfo();
			} else {
				taskRunner.startChanceRequest();
			}
		}

		// The youmi path only logs in when needed; no chance request follows here.
		if (getCurOperation().equals("youmi")) {
			if (UserInfo.userId == null
					|| (UserInfo.userId != null && UserInfo.userId.equals(""))) {
				showDialog(1);
				DeviceInfo.resetUserInfo();
				DeviceInfo.collectDeviceIds(this);
				LoginTask loginTask = new LoginTask(this, UserInfo.userId,
						"login", "", "", "", "", 0, false, false);
				loginTask.setCallback(this);
				loginTask.setFinishListener(this);
				loginTask.submitUserInfo();
			}

		}
		// Cleared on every resume, so a saved operation is handled only once.
		saveOperation("");

		b.b(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Set to 1 by the sign-on row before its request. onResponse uses it to choose which flag to
	 * set, and the value 2 also makes it cancel confirmDialog.
	 */
	int awardType = 0;
	CommonDialog confirmDialog = null;
	private int state = 0;

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rows are identified by their icon id, not by position, so reordering the addTask calls
		// does not change what a tap does.
		Map<String, Object> item = items.get(position);
		int type = (Integer) item.get("PIC");
		// 点击任务图标操作方式
		switch (type) {
		case R.drawable.market_1:
			// Saved before the upload starts, so that onResume can act on it when the user
			// returns.
			saveOperation("waps");
			taskRunner.startPointsUpload();
			break;
		case R.drawable.market_2:
			saveOperation("youmi");
			break;
		case R.drawable.sina:
			String weiboContent = b.b(this, "weibo_content");
			if (weiboContent == null || weiboContent.equals(""))
				weiboContent = "#总部喊你回月球# 2012了，说能带一位最爱的人一起走，你会带谁呢？不行就抽奖决定吧@sample_account ";
			
			String picUrl = null;
			String weiboPicUrl = b.b(GetChance_A.this, "weibo_pic_url");
			// A picture URL is used only when it is non-empty and not the literal string "null";
			// otherwise text-only sharing runs.
			if ((weiboPicUrl != null) && !weiboPicUrl.equals("")
					&& !weiboPicUrl.equals("null"))
				picUrl = weiboPicUrl;
			
			if (null == picUrl) {
				ShareAwardTask.shareText(weiboContent, netClient.getWeiboDownloadUrl(),
						weiboContent, this);
			} else {
				ShareAwardTask.shareWithImage(weiboContent, picUrl, netClient.getWeiboDownloadUrl(), weiboContent, this);
			}
			
			break;
		// Shows the text prepared in onCreate, with a single confirm button.
		case R.drawable.qq: {
			Resources resources = DeviceInfo.getAppResources(this);
			CommonDialog dialog = new CommonDialog(this);
			dialog.setDialogContent(
					joinQqContent,
					null, resources.getString(R.string.toast_confirm), null);
			dialog.setLeftClickListener(new ConfirmClickListener(this, dialog));
			dialog.show();
		}
			break;
		case R.drawable.downad: {

			Intent intent = new Intent(this, DownAward_A.class);
			startActivity(intent);
		}
			break;
		case R.drawable.messages: {
			if (UserInfo.inviteFlag != 0) {
				final LayoutInflater layoutInflater = LayoutInflater
						.from(this);
				final View dialogView = layoutInflater.inflate(
						R.layout.inputfrienddialog, null);

				Button okButton = (Button) dialogView
						.findViewById(R.id.btn_ok);
				Button cancelButton = (Button) dialogView
						.findViewById(R.id.btn_cancel);

				confirmDialog = new CommonDialog(this);
				confirmDialog.setCustomView(dialogView);
				confirmDialog.show();

				okButton.setOnClickListener(new InviteClickListener(this, dialogView));
				cancelButton.setOnClickListener(new CancelClickListener(this));
			} else {
				Toast.makeText(
						this,
						resolveString(R.string.already_input),
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case R.drawable.qiandao: {
			if (UserInfo.isSignOn) {
				Toast.makeText(this, resolveString(R.string.yiqiandao),
						Toast.LENGTH_SHORT).show();
			} else {
				// awardType must be set before the request, so that onResponse marks the user as
				// signed on.
				awardType = 1;
				showDialog(1);
				String chanceRequestXml = null;
				try {
					// Uses action code "3" with signonAward as the award and leaves the other
					// fields empty.
					chanceRequestXml = AwardResultParser.buildRequestXml(
							UserInfo.userId, UserInfo.macAddress, "3", "", "",
							"", signonAward, "", "", "", "");
				} catch (IllegalArgumentException e) {
				} catch (IllegalStateException e) {
				} catch (IOException e) {
				}
				netClient.requestTask("updateChance", chanceRequestXml);
			}
			break;
		}
		
		case R.drawable.taskicon_duma: {
			Intent intent = new Intent(this, HorseRace_A.class);
			startActivity(intent);
		}
			break;
			
		default:
			break;
		}
		return;
	}

	private String resolveString(int stringId) {
		return DeviceInfo.getAppResources(this).getString(stringId);
	}

	/**
	 * Backing list for the SimpleAdapter; filled once in onCreate.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	/**
	 * Formatted in onCreate and shown in the qq row's dialog.
	 */
	private String joinQqContent = "";
	private String signonAward = "";

	/**
	 * Id 1 is the wait dialog. ProgressDialog.show already displays it, and the instance is kept
	 * so callbacks can check isShowing before calling dismissDialog(1).
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			progressDialog = ProgressDialog.show(this, "", DeviceInfo.getAppResources(this)
					.getString(R.string.toast_wait), true);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	private ShareAwardTask shareHelper = null;

	/**
	 * Requests the chance total through a new controller built with false; the listener set here
	 * routes its results back to this activity.
	 */
	@Override
	public final void onComplete() {
		LotteryController controller = new LotteryController(this, false);
		controller.init();
		controller.setListener(this);
		controller.startChanceRequest();
	}

	/**
	 * Expects a String. The wait dialog is dismissed only if showing, because dismissDialog throws
	 * for a dialog id that was never shown.
	 */
	@Override
	public final void onError(Object error) {
		String data = (String) error;
		if (progressDialog != null && progressDialog.isShowing())
			dismissDialog(1);
		Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
	}

	private ProgressDialog progressDialog = null;
	private String defaultAward = "10";
	private String defaultTotalAward = "20";
	@Override
	public final void onResponse(NetworkClient client, Object result) {
		if (progressDialog != null && progressDialog.isShowing())
			dismissDialog(1);
		if (awardType == 2)
			confirmDialog.cancel();

		String data = (String) result;
		try {
			dataModel.parse(data);
		} catch (XmlPullParserException | IOException e) {
			onError(resolveString(R.string.GetDataError));
			return;
		}
		
		// Only the first record of the parsed reply is used.
		AwardRecord newItem = (AwardRecord) ((List) dataModel.getChanceRecords()).get(0);
		// The gain shown is the new total minus the user's known total; for example, UserInfo.curChance
		// 30 and a reply of 40 shows 10. Updating UserInfo.curChance means the next reply reports only
		// its own gain.
		long increaseCount = newItem.curChance - UserInfo.curChance;
		UserInfo.curChance = newItem.curChance;
		// Each award type clears its own eligibility. An invite sets inviteFlag to 0, so the
		// messages row then shows already_input; sign-on sets isSignOn, so the qiandao row then
		// shows yiqiandao.
		if (awardType == 2) {
			UserInfo.inviteFlag = 0;
			b.a(this, "invited");
		} else if (awardType == 1) {
			UserInfo.isSignOn = true;
			b.a(this, "signon");
		}
		
		// award_ok is formatted with a long, so its placeholder must accept an integer conversion.
		Toast.makeText(
				this,
				String.format(
						resolveString(R.string.award_ok),
						increaseCount),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * onFinished and onFailed only close the wait dialog.
	 */
	@Override
	public final void onFinished() {
		if (progressDialog != null && progressDialog.isShowing())
			dismissDialog(1);
	}

	@Override
	public final void onFailed() {
		if (progressDialog != null && progressDialog.isShowing())
			dismissDialog(1);
	}
}
