/*
 * Hosts five tab activities and switches among them from radio buttons or from static calls made
 * by other screens. onCreate builds one Intent per tab, passes on the external-launch extra, adds
 * the tabs under fixed tags, and stores the TabHost and four radio buttons in static fields.
 * onCheckedChanged maps each radio id to a tag. Each static show method selects a tag and then
 * checks a radio, which fires onCheckedChanged again.
 */
package com.obritor.paipaidianjoy;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.a.a.b;

public class MainTabActivity extends TabActivity implements OnCheckedChangeListener {

	/**
	 * Static so the static show methods can reach them; null until onCreate runs.
	 */
	private static RadioButton tryLuckyRadio = null;
	private static RadioButton myInfoRadio = null;
	private static RadioButton notifyRadio = null;
	private static RadioButton convertRadio = null;
	
	private Intent luckyIntent;
	private Intent convertIntent;
	private Intent myInfoIntent;
	private Intent rankIntent;
	private Intent notifyIntent;

	/**
	 * Builds a spec from the tag and Intent; the tag must match the strings used by
	 * onCheckedChanged and the show methods.
	 */
	private TabSpec newTab(String label, int iconResId, Intent intent) {
		return tabHost.newTabSpec(label).setIndicator(getString(R.string.null_string), getResources().getDrawable(iconResId)).setContent(intent);
	}

	/**
	 * Selects the tab by tag first; checking the radio then fires onCheckedChanged for that
	 * button.
	 */
	public static void showTryLucky() {
		tabHost.setCurrentTabByTag("trylucky_tab");
		if (tryLuckyRadio != null )
			tryLuckyRadio.setChecked(true);
	}

	public static void showMyInfo() {
		tabHost.setCurrentTabByTag("myinfo_tab");
		if (myInfoRadio != null)
			myInfoRadio.setChecked(true);
	}
	
	public static void showConvert() {
		tabHost.setCurrentTabByTag("convert_tab");
		if (convertRadio != null)
			convertRadio.setChecked(true);
	}
	
	public static void showNotify() {
		tabHost.setCurrentTabByTag("notify_tab");
		if (notifyRadio != null)
			notifyRadio.setChecked(true);
	}
	
	/**
	 * Static so the static show methods can reach it; onCreate sets it from getTabHost().
	 */
	private static TabHost tabHost;

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		// Uncheck events are ignored, so only the newly checked button selects a tab.
		if (!checked)
			return;
			
		switch (compoundButton.getId()) {
			case R.id.radio_button0:
				tabHost.setCurrentTabByTag("trylucky_tab");
				break;

			case R.id.radio_button1:
				tabHost.setCurrentTabByTag("convert_tab");
				break;
				
			case R.id.radio_button2:
				tabHost.setCurrentTabByTag("myinfo_tab");
				break;

			case R.id.radio_button3:
				tabHost.setCurrentTabByTag("rank_tab");
				break;
				
			case R.id.radio_button4:
				tabHost.setCurrentTabByTag("notify_tab");
				break;

			default:
				break;
		}
		return;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// The flag is copied into each tab's Intent, so every tab activity sees the same launch
		// origin.
		boolean fromExternal = getIntent().getBooleanExtra("com.obritor.paipai.extra_isfromExternal", false);

		luckyIntent = new Intent(this, goods_list_A.class);
		luckyIntent.putExtra("com.obritor.paipai.extra_isfromExternal", fromExternal);
		
		convertIntent = new Intent(this, MyInfoActivity.class); 
		convertIntent.putExtra("com.obritor.paipai.extra_isfromExternal", fromExternal);
		
		
		myInfoIntent = new Intent(this, GetChance_A.class);
		myInfoIntent.putExtra("com.obritor.paipai.extra_isfromExternal", fromExternal);
		
		rankIntent = new Intent(this, RankListActivity.class);
		rankIntent.putExtra("com.obritor.paipai.extra_isfromExternal", fromExternal);
		
		notifyIntent = new Intent(this, ServerNotifyActivity.class);
		notifyIntent.putExtra("com.obritor.paipai.extra_isfromExternal", fromExternal);

		tryLuckyRadio = (RadioButton) findViewById(R.id.radio_button0);
		myInfoRadio = (RadioButton) findViewById(R.id.radio_button1);
		notifyRadio = (RadioButton) findViewById(R.id.radio_button4);
		convertRadio = (RadioButton) findViewById(R.id.radio_button2);
		
		tryLuckyRadio.setOnCheckedChangeListener(this);
		myInfoRadio.setOnCheckedChangeListener(this);
		notifyRadio.setOnCheckedChangeListener(this);
		convertRadio.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button3)).setOnCheckedChangeListener(this);
		

		// The local variable shadows the static field; the next assignment publishes it for the
		// static methods.
		TabHost tabHost = getTabHost();
		MainTabActivity.tabHost = tabHost; 
		
		// The first tab added becomes the initial current tab.
		tabHost.addTab(newTab("trylucky_tab", R.drawable.icon_normal_main, luckyIntent));
		tabHost.addTab(newTab("convert_tab", R.drawable.icon_normal_me, convertIntent));

		tabHost.addTab(newTab("myinfo_tab", R.drawable.icon_normal_task, myInfoIntent));
		tabHost.addTab(newTab("rank_tab", R.drawable.icon_normal_rank, rankIntent));
		tabHost.addTab(newTab("notify_tab", R.drawable.icon_normal_notice, notifyIntent));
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
	public void onResume() {
		super.onResume();
		b.b(this);
	}
}
