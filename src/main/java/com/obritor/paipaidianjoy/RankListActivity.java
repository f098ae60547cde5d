/*
 * Shows a history list in a ListView that HistoryLoader fills through the ResultCallback
 * interface. onCreate starts the load and sets the quit prompt from an intent flag, and
 * onListReceived wraps a non-null result in a LastPaiAdapter. The back button switches to another
 * tab through MainTabActivity instead of finishing.
 */
package com.obritor.paipaidianjoy;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obritor.paipaidianjoy.adapter.LastPaiAdapter;
import com.obritor.paipaidianjoy.user.HistoryLoader;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.ResultCallback;

import java.util.ArrayList;

public class RankListActivity extends LuckyActivityBase implements View.OnClickListener,ResultCallback{
	private ListView rankList;
	private HistoryLoader loader = null;
	private boolean rankLoading = false;
	private boolean hasRankData = false;
	private boolean rankPending = false;
	
	@Override
    public final void onListReceived(ArrayList result){
		View totalView = findViewById(R.id.rank_totalinfo);
		Resources res = DeviceInfo.getAppResources(this);
		// A null result leaves the list empty and hasRankData false.
		if(result != null){	
			LastPaiAdapter adapter = new LastPaiAdapter(this, result, rankList);
			rankList.setAdapter(adapter);
			hasRankData = true;
		}
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.rank_btn_back:{
			// Calls the static MainTabActivity.showTryLucky rather than finish(), so this activity
			// stays alive.
			MainTabActivity.showTryLucky();
			break;
		}
		default:{
			break;
		}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_rank);
		
		rankList = (ListView)findViewById(R.id.Rank_tablePaiHis);
		Button backButton = (Button)findViewById(R.id.rank_btn_back);
		backButton.setOnClickListener(this);
		
		loader = new HistoryLoader(this);
		// The listener is set before loadHistory, so the loader has somewhere to deliver its
		// result.
		loader.setListener(this);
        loader.loadHistory();
		
		// When the extra is true the quit prompt is turned off; the default false keeps it on.
		// backInterceptor comes from LuckyActivityBase.
		boolean isFromExternal = getIntent().getBooleanExtra("com.obritor.paipai.extra_isfromExternal", false);
		backInterceptor = new QuitPromptHelper();
		backInterceptor.setQuitPromptDisabled(isFromExternal);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
	public void onResume(){
		super.onResume();
	}
}
