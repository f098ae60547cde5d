/*
 * Builds a share screen in code, fills its text from the launching intent's extras, then fetches
 * the weibo list on a background thread and shows one checked box per weibo. Any picture named in
 * sharePic, as a file path or an http(s) address, is shown once it loads. Pressing share collects
 * the checked weibo ids in list order, uploads a local picture first, then calls the share service
 * off the UI thread. Every background result comes back through runOnUiThread. Success notifies
 * the static ShareLauncher.listener and closes the screen; failure re-enables the button for
 * another try.
 */
package com.brasanix.share.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.share.android.activity.callback.ShareLauncher;
import com.brasanix.share.model.WeiboUserModel;
import com.brasanix.share.service.ShareApi;
import com.brasanix.share.service.impl.ImageLoaderImpl;
import com.brasanix.share.service.impl.ShareApiImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 分享页: 编辑内容, 勾选微博后经分享服务发出; 发出后通知 ShareLauncher.listener 并关闭.
 * 界面在代码里建立, 不用应用的资源.
 */
public final class MCShareAppActivity extends Activity {

	/**
	 * Read once when the class loads. A missing or unreadable resource leaves it empty, so baseUrl
	 * and appKey below are then null.
	 */
	private static final Properties SETTINGS = loadSettings();

	private String baseUrl = SETTINGS.getProperty("baseUrl");
	private String appKey = SETTINGS.getProperty("appKey");

	private ShareApi shareApi;
	private String sharePic;
	private String shareUrl;
	private String smsUrl;
	/**
	 * The share user id sent with upload and share. It stays 0 until showWeiboList takes it from
	 * the first listed weibo.
	 */
	private int userId = 0;

	private EditText contentView;
	private ImageView picView;
	private TextView statusView;
	private LinearLayout weiboView;
	private Button shareButton;
	/**
	 * checkBoxes and weiboUsers are kept parallel: index i of one matches index i of the other.
	 * share relies on this to map a checked box to its weibo id.
	 */
	private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	private List<WeiboUserModel> weiboUsers = new ArrayList<WeiboUserModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareApi = new ShareApiImpl(this);
		Intent intent = getIntent();
		sharePic = intent.getStringExtra("sharePic");
		shareUrl = intent.getStringExtra("shareUrl");
		smsUrl = intent.getStringExtra("smsUrl");
		setTitle("分享到微博");
		// buildViews reads smsUrl, so the extras are read first. It must also run before
		// loadWeiboList and loadPic, whose results write into the views it creates.
		setContentView(buildViews(intent.getStringExtra("shareContent")));
		loadWeiboList();
		if (sharePic != null && sharePic.length() > 0) {
			loadPic();
		}
	}

	private View buildViews(String shareContent) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(16, 16, 16, 16);

		contentView = new EditText(this);
		contentView.setMinLines(3);
		contentView.setText(shareContent == null ? "" : shareContent);
		root.addView(contentView);

		picView = new ImageView(this);
		picView.setVisibility(View.GONE);
		root.addView(picView);

		statusView = new TextView(this);
		statusView.setText("正在获取微博列表...");
		root.addView(statusView);

		weiboView = new LinearLayout(this);
		weiboView.setOrientation(LinearLayout.VERTICAL);
		root.addView(weiboView);

		shareButton = new Button(this);
		shareButton.setText("分享");
		// Stays disabled until showWeiboList receives a non-empty list, so share never runs while
		// userId is still the initial 0.
		shareButton.setEnabled(false);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		root.addView(shareButton);

		// The SMS button is added only when smsUrl is non-empty. Its smsto: intent opens a
		// messaging app with smsUrl as the message body.
		if (smsUrl != null && smsUrl.length() > 0) {
			Button smsButton = new Button(this);
			smsButton.setText("短信分享");
			smsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					sms.putExtra("sms_body", smsUrl);
					startActivity(sms);
				}
			});
			root.addView(smsButton);
		}

		Button cancelButton = new Button(this);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(cancelButton);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(root);
		return scroll;
	}

	/** 用上次保存的用户 id 取微博列表; 新用户为 0, 由服务器分配 */
	private void loadWeiboList() {
		new Thread() {
			@Override
			public void run() {
				// Uses the user id of the first saved row, or 0 when nothing is saved; getSize and
				// getItem come from the share service.
				int savedUserId = shareApi.getSize() > 0 ? shareApi.getItem(0).getUserId() : 0;
				final List list = shareApi.getWeiboList(savedUserId, appKey, baseUrl);
				// Views may only be changed on the UI thread, so the list is handed over there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showWeiboList(list);
					}
				});
			}
		}.start();
	}

	private void showWeiboList(List list) {
		// Clearing all three before refilling keeps the view and both lists in step if this runs
		// again.
		weiboView.removeAllViews();
		checkBoxes.clear();
		weiboUsers.clear();
		if (list.isEmpty()) {
			statusView.setText("没有可分享的微博");
			return;
		}
		statusView.setText("分享到:");
		for (Object item : list) {
			WeiboUserModel weiboUser = (WeiboUserModel) item;
			CheckBox box = new CheckBox(this);
			box.setText(weiboUser.getName());
			box.setChecked(true);
			weiboView.addView(box);
			checkBoxes.add(box);
			weiboUsers.add(weiboUser);
		}
		// Takes the share user from the first weibo. For example, a list of two weibos both owned
		// by user 12 sets userId to 12.
		userId = weiboUsers.get(0).getUserId();
		shareButton.setEnabled(true);
	}

	private void loadPic() {
		new Thread() {
			@Override
			public void run() {
				// isRemote chooses between the network loader and decoding a local file. A null
				// bitmap, from a missing file or a failed fetch, leaves picView hidden.
				final Bitmap bitmap = isRemote(sharePic) ? new ImageLoaderImpl(MCShareAppActivity.this)
						.loadBitmap(sharePic) : BitmapFactory.decodeFile(sharePic);
				if (bitmap == null) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						picView.setImageBitmap(bitmap);
						picView.setVisibility(View.VISIBLE);
					}
				});
			}
		}.start();
	}

	private void share() {
		final String content = contentView.getText().toString();
		StringBuilder ids = new StringBuilder();
		// For boxes [checked, unchecked, checked] over weibo ids 5, 7 and 9, this builds "5,9".
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(weiboUsers.get(i).getId());
			}
		}
		if (ids.length() == 0) {
			Toast.makeText(this, "请选择要分享的微博", Toast.LENGTH_SHORT).show();
			return;
		}
		final String weiboIds = ids.toString();
		// Disabled while the request runs so a second tap cannot send twice. onShareResult
		// re-enables it only on failure.
		shareButton.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				// 本地图片先上传, 网络图片直接交给分享服务; 上传失败则不分享
				boolean hasPic = sharePic != null && sharePic.length() > 0;
				String imgUrl = hasPic && !isRemote(sharePic)
						? shareApi.uploadFile(userId, sharePic, appKey, baseUrl) : sharePic;
				final String result = hasPic && imgUrl == null ? null
						: shareApi.shareToWeibo(userId, content, imgUrl, weiboIds, shareUrl, appKey, baseUrl);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onShareResult(result);
					}
				});
			}
		}.start();
	}

	private void onShareResult(String result) {
		// null covers both a failed picture upload and a failed share call.
		if (result == null) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			shareButton.setEnabled(true);
			return;
		}
		// An empty server message shows the default success text instead.
		Toast.makeText(this, result.length() > 0 ? result : "分享成功", Toast.LENGTH_SHORT).show();
		if (ShareLauncher.listener != null) {
			ShareLauncher.listener.onShare();
		}
		finish();
	}

	private static boolean isRemote(String pic) {
		// Only these two lowercase prefixes count as remote; any other string is treated as a
		// local file path.
		return pic.startsWith("http://") || pic.startsWith("https://");
	}

	private static Properties loadSettings() {
		Properties settings = new Properties();
		// The leading slash makes this an absolute classpath path. The stream is null when the
		// resource is absent.
		InputStream in = MCShareAppActivity.class.getResourceAsStream("/com/brasanix/share/share.properties");
		try {
			if (in != null) {
				try {
					settings.load(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return settings;
	}
}
