/*
 * Lists message records with their text, raw time string and a flag view whose background marks
 * some items. The mode given at construction picks the rule. In mode 1 a record is marked when its
 * status is "0"; in any other mode it is marked when its numeric msgid is above lastReadMsgId.
 */
package com.obritor.paipaidianjoy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.paipaidianjoy.R;
import com.obritor.paipaidianjoy.xml.ResponseKeys;

import java.util.HashMap;
import java.util.List;

public final class ServerNotifyAdapter extends MapListAdapter {

	/**
	 * Ids at or below this stay unmarked; a value of -1 marks every id from 0 up.
	 */
	private int lastReadMsgId = -1;
	private int mode = 0;

	public ServerNotifyAdapter(int mode,int lastReadMsgId, Context context, List items,
			ListView listView) {
		super(context, items, listView);
		this.lastReadMsgId = lastReadMsgId;
		this.mode = mode;
	}

	@Override
	protected final View createView(ViewGroup listView) {
		View itemView = null;
		try {
			itemView = inflater.inflate(R.layout.listitem_server_notify,
					listView, false);
			ServerNotifyHolder holder = new ServerNotifyHolder(this);
			holder.message = (TextView) itemView
					.findViewById(R.id.item_message);
			holder.time = (TextView) itemView.findViewById(R.id.item_time);
			holder.flag = itemView.findViewById(R.id.item_flag);
			itemView.setTag(holder);
		} catch (InflateException viewInflateException) {
		}
		return itemView;
	}

	@Override
	protected final void bindView(View itemView, HashMap item_data) {
		ServerNotifyHolder h = (ServerNotifyHolder) itemView.getTag();
		TextView time = h.time;
		h.message.setText((String) item_data.get("message"));

		// The time is shown as received; unlike the other adapters, it is not passed through
		// formatTime.
		time
		.setText((String) item_data
				.get("time"));
		
		// Each branch sets a colour both ways because rows are recycled; without the transparent
		// case a reused row would keep the previous item's mark.
		if(mode ==1){
			// highlight items whose status is "0"
			String status = (String)item_data.get(ResponseKeys.STATUS);
			if(status!=null && status.equals("0")){
				h.flag.setBackgroundColor(Color.argb(255, 230, 180,80));
			}else{
				h.flag.setBackgroundColor(Color.TRANSPARENT);
			}
		}else{
			// highlight messages newer than the last read one
			int msgid = Integer.valueOf((String)item_data.get("msgid"));
			// Example: with lastReadMsgId 41, msgid "42" is marked and "41" is not. A missing or
			// non-numeric msgid throws NumberFormatException.
			if(msgid >lastReadMsgId ){
				h.flag.setBackgroundColor(Color.argb(255, 230, 180,80));
			}else{
				h.flag.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		
	}
}
