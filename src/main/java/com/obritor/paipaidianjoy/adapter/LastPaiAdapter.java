/*
 * Fills ListView rows with one finished sale each, from a HashMap of string fields. createView
 * inflates the row layout once and caches its child views in a LastPaiHolder. bindView reads the
 * holder back from the row's tag on every reuse and fills the views. The icon is tagged with its
 * picture key, so LastPaiIconCallback can find it when an image finishes loading after the row was
 * bound.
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

import java.util.HashMap;
import java.util.List;

public final class LastPaiAdapter extends MapListAdapter {

	public LastPaiAdapter(Context context, List items, ListView listView) {
		super(context, items, listView);
	}

	@Override
	protected final View createView(ViewGroup listView) {
		View itemView = null;
		try {
			// With attachToRoot false the parent only supplies layout params, and the ListView
			// adds the row itself.
			itemView = inflater.inflate(R.layout.listitem_lastpai, listView,
					false);
			
			// Keeping the holder as the row's tag lets bindView skip the findViewById lookups each
			// time the row is reused.
			LastPaiHolder holder = new LastPaiHolder(this);
			holder.icon = (ImageView) itemView.findViewById(R.id.item_icon);
			holder.dealPrice = (TextView) itemView
					.findViewById(R.id.item_dealprice);
			holder.nickname = (TextView) itemView
					.findViewById(R.id.item_nickname);
			holder.goodName = (TextView) itemView
					.findViewById(R.id.item_goodname);
			holder.time = (TextView) itemView.findViewById(R.id.item_time);
			itemView.setTag(holder);
			
		} catch (InflateException viewInflateException) {
		}
		return itemView;
	}

	@Override
	protected final void bindView(View itemView, HashMap item_data) {
		LastPaiHolder h = (LastPaiHolder) itemView.getTag();
		TextView nickname = h.nickname;
		TextView dealPrice = h.dealPrice;
		ImageView icon = h.icon;
		String cachedKey = goods_list_A.findPictureUrl((String) item_data
				.get("goodid"));
		String fileName = goods_list_A.findPictureName((String) item_data
				.get("goodid"));
		// findViewWithTag in LastPaiIconCallback matches this key; if the row is reused for
		// another good before loading ends, the tag changes and the late image does not land here.
		icon.setTag(cachedKey);
		Drawable drawable = imageLoader.loadDrawable(fileName, cachedKey,
				new LastPaiIconCallback(this));
		// The default picture replaces whatever the recycled row showed last, until a loaded image
		// arrives.
		if (drawable == null) {
			icon.setImageResource(R.drawable.img_default);
		} else {
			icon.setImageDrawable(drawable);
		}
		// The format string takes two arguments in order: userid, then bingocost.
		nickname.setText(String.format(resources
				.getString(R.string.LastPaiHis_nickname),
				(String) item_data.get("userid"),
				(String) item_data.get("bingocost")));
		dealPrice.setText(String.format(resources
				.getString(R.string.LastPaiHis_dealprice),
				(String) item_data.get("dealprice")));

		h.goodName.setText((String) item_data.get("goodname"));
		h.time.setText(MapListAdapter.formatTime((String) item_data
				.get("time")));
	}
}
