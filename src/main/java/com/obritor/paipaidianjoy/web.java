/*
 * Activity that shows a page in a WebView, taken from the intent's url extra, with an optional
 * title extra for the header. Loading starts on UrlLoaderThread. Page events go to
 * WebUrlOverrideClient and WebProgressClient, and downloads go to ApkDownloadListener. When a
 * download finishes, the file name is returned to the caller as the activity result and the screen
 * closes.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.obritor.paipaidianjoy.network.AppDownloadListener;

public class web extends Activity implements OnClickListener, AppDownloadListener {
	private WebView webView;
	ProgressDialog progressDialog;
	Handler handler;

	public final void loadPage(WebView webView, String url) {
		new UrlLoaderThread(this, webView, url).start();
	}
	
	@Override
	public final void onDownloadStarted(int size) {
	}
	
	@Override
	public final void onDownloadFinished(String fileName) {
		Intent data = new Intent();
		// The caller finds the file name under this extra key, with RESULT_OK as the result code.
		data.putExtra("com.obritor.mylucky.downfilename", fileName);
		setResult(RESULT_OK, data);
		this.finish();
	}
	
	@Override
	public final void onDownloadProgress(int progress) {
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.help_btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		
		Button back = (Button)this.findViewById(R.id.help_btn_back);
		back.setOnClickListener(this);
		
		handler = new WebHandler(this);
		
		Intent intent = getIntent();
		if(null != intent)
		{
			Bundle bundle = intent.getExtras();
			if(null != bundle)
			{
				if(bundle.containsKey("title")){
					String title = bundle.getString("title");
					TextView tv = (TextView)this.findViewById(R.id.titile);
					tv.setText(title);
				}
				
				// Without a url extra the WebView is never set up, and webView stays null.
				if(bundle.containsKey("url")){
					String url = bundle.getString("url");
					webView = (WebView) findViewById(R.id.webView1);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
				    webView.setWebViewClient(new WebUrlOverrideClient(this));  
				    
					webView.setWebChromeClient(new WebProgressClient(this));

					progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("数据载入中，请稍候！");
					webView.setDownloadListener(new ApkDownloadListener(this));
					loadPage(webView, url);
				}
			}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history. webView is null-checked because it is
        // assigned only when a url extra was given.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } 

	@Override
	public void onResume() {
		super.onResume();
	}
}
