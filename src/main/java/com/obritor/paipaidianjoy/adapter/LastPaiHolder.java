/*
 * Caches one sale row's child views; LastPaiAdapter.createView fills it once and bindView reads it
 * on each reuse.
 */
package com.obritor.paipaidianjoy.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class LastPaiHolder {
	LastPaiHolder(LastPaiAdapter owner) {
		this.owner = owner;
	}

	private LastPaiAdapter owner;

	ImageView icon;
	TextView nickname;
	TextView dealPrice;
	TextView goodName;
	TextView time;
}
