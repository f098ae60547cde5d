/*
 * Base list adapter over a List of HashMap rows. getView calls createView only when no recycled
 * view is passed, then always calls bindView, so subclasses override those two methods. It also
 * gives subclasses and their image callbacks the inflater, app resources, an ImageLoader and the
 * ListView, plus formatTime for timestamps.
 */
package com.obritor.paipaidianjoy.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obritor.paipaidianjoy.ImageLoader;
import com.obritor.paipaidianjoy.user.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MapListAdapter extends BaseAdapter {

	/**
	 * Formats a millisecond timestamp as a time of day when it is today,
	 * otherwise as a date.
	 */
	protected static String formatTime(String time) {
		// time must be a decimal millisecond string, or Long.valueOf throws NumberFormatException.
		// Both the same-day check and the output use the default time zone.
		long longTime = Long.valueOf(time);
		String pattern;
		Date itemTime = new Date(longTime);
		Date today = new Date();
		if (itemTime.getYear() == today.getYear()
				&& itemTime.getMonth() == today.getMonth()
				&& itemTime.getDate() == today.getDate()) {
			pattern = "HH:mm:ss";
		} else {
			pattern = "yyyy-MM-dd";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(itemTime);
	}

	private List items;

	private Context context;

	LayoutInflater inflater;

	Resources resources;

	protected ListView listView;

	protected ImageLoader imageLoader;

	public MapListAdapter(Context context, List src, ListView listView) {
		this.listView = listView;
		this.context = context;
		this.items = src;
		// A null source becomes an empty list, so getCount returns 0. A given list is kept, not
		// copied, so changes to it show after notifyDataSetChanged.
		if (this.items == null)
			this.items = new ArrayList();
		this.inflater = LayoutInflater.from(context);
		this.resources = DeviceInfo.getAppResources(this.context);
		this.imageLoader = new ImageLoader();
	}

	protected View createView(ViewGroup listView) {
		return null;
	}

	protected void bindView(View item, HashMap item_data) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;

		if (convertView == null) {
			try {
				itemView = createView(parent);
			} catch (NullPointerException nullException) {
				return convertView;
			}

		} else {
			itemView = convertView;
		}

		// Binding runs for new and recycled rows alike. A NullPointerException inside it, such as
		// from a null list entry, is caught, and the row is returned as far as it was bound.
		try {
			bindView(itemView, (HashMap) items.get(position));
		} catch (NullPointerException e) {
		}
		return itemView;
	}

}
