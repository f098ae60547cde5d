/*
 * Hosts the offer wall page in a WebView and sends each offer link to ZalbevoOfferHelpService. The
 * static activity and uiHandler fields let the service's threads start intents and show toasts
 * through the last created wall. That only works once an offer wall has been created.
 */
package com.zalbevo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * The offer wall: the ad network's offer page in a WebView. A link that names an offer (ad_id,
 * package_name, limit) is not followed; its download is handed to ZalbevoOfferHelpService.
 */
public class ZalbevoOfferActivity extends Activity {

	/** The last offer wall created; the toasts are shown on it. */
	static ZalbevoOfferActivity activity = null;

	/**
	 * Created in onCreate and replaced each time a wall is created; while it is null, showToast
	 * drops the text.
	 */
	private static UiHandler uiHandler = null;

	/**
	 * Installs a downloaded file and starts intents on behalf of the service, from any thread.
	 */
	private static final OfferCallback callback = new OfferCallback() {

		// Posts onto uiHandler and starts the intent from the application context, which is why
		// FLAG_ACTIVITY_NEW_TASK is added.
		public void handleIntent(final Intent intent) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			uiHandler.post(new Runnable() {
				public void run() {
					activity.getApplicationContext().startActivity(intent);
				}
			});
		}

		public void handleFile(File file) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type makes ACTION_VIEW open the system installer for the
			// file.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			handleIntent(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		uiHandler = new UiHandler();

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String adId = uri.getQueryParameter("ad_id");
				String packageName = uri.getQueryParameter("package_name");
				String limit = uri.getQueryParameter("limit");
				// If any of the three parameters is missing, the link is an ordinary page, and
				// returning false lets the WebView load it.
				if (adId == null || packageName == null || limit == null) {
					return false;
				}
				Intent intent = new Intent(ZalbevoOfferActivity.this, ZalbevoOfferHelpService.class);
				intent.putExtra("ad_id", adId);
				intent.putExtra("package_name", packageName);
				intent.putExtra("limit", Integer.parseInt(limit));
				intent.putExtra("url", url);
				// A service start is sent for every click; the service itself skips offers it has
				// already queued.
				startService(intent);
				return true;
			}
		});
		setContentView(webView);

		ZalbevoSession.getInstance(this).loadOfferPage(webView, this);
	}

	static OfferCallback getCallback() {
		return callback;
	}

	/**
	 * Shows the text as a toast on the offer wall, from any thread.
	 */
	static void showToast(String text) {
		if (uiHandler == null) {
			return;
		}
		// The message code and the "toast" key are what UiHandler reads to show the text.
		Message msg = uiHandler.obtainMessage(7);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}
}
