/*
 * Fills list rows with a good's picture, name, deal price, status text and time, from each HashMap
 * record. createView inflates the row and caches its views in a PersonalPaiHolder; bindView reads
 * them back through the row's tag on each reuse. Pictures come through the shared ImageLoader.
 * PersonalIconCallback places those that arrive later by the key tagged on the icon.
 */
package com.obritor.paipaidianjoy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.paipaidianjoy.R;
import com.obritor.paipaidianjoy.goods_list_A;
import com.obritor.paipaidianjoy.xml.ResponseKeys;

import java.util.HashMap;
import java.util.List;

public final class PersonalPaiAdapter extends MapListAdapter {

	public PersonalPaiAdapter(Context context, List items, ListView listView) {
		super(context, items, listView);
	}

	@Override
	protected final View createView(ViewGroup listView) {
		View itemView = null;

		try {
			// attachToRoot is false because the ListView attaches rows itself.
			itemView = inflater.inflate(R.layout.listitem_personalpai_his,
					listView, false);
			PersonalPaiHolder holder = new PersonalPaiHolder(this);
			holder.icon = (ImageView) itemView.findViewById(R.id.item_icon);
			holder.goodName = (TextView) itemView
					.findViewById(R.id.item_goodname);
			holder.dealPrice = (TextView) itemView
					.findViewById(R.id.item_dealprice);
			holder.status = (TextView) itemView.findViewById(R.id.item_status);
			holder.time = (TextView) itemView.findViewById(R.id.item_time);
			itemView.setTag(holder);
		} catch (InflateException viewInflateException) {
		}
		return itemView;
	}

	@Override
	protected final void bindView(View itemView, HashMap item_data) {
		PersonalPaiHolder h = (PersonalPaiHolder) itemView.getTag();
		TextView goodName = h.goodName, dealPrice = h.dealPrice;
		TextView status = h.status;
		
		String cachedKey = goods_list_A.findPictureUrl((String) item_data
				.get("goodid"));
		String fileName = goods_list_A.findPictureName((String) item_data
				.get("goodid"));
		
		// The tag must be set before loading starts, so a callback that fires later finds this
		// icon. A reused row gets a new tag, so an older image is not placed in it.
		h.icon.setTag(cachedKey);
		Drawable drawable = imageLoader.loadDrawable(fileName, cachedKey,
				new PersonalIconCallback(this));
		// The default picture clears the image left by the row's previous item.
		if (drawable == null) {
			h.icon.setImageResource(R.drawable.img_default);
		} else {
			h.icon.setImageDrawable(drawable);
		}

		goodName.setText((String) item_data.get("goodname"));
		// The same format string as LastPaiAdapter's deal price is used here.
		dealPrice.setText(String.format(resources
				.getString(R.string.LastPaiHis_dealprice),
				(String) item_data.get("dealprice")));
		// Status is shown as sent, read under the shared ResponseKeys.STATUS key.
		status.setText((String) item_data.get(ResponseKeys.STATUS));
		h.time.setText(MapListAdapter.formatTime((String) item_data
				.get("time")));
	}
}
