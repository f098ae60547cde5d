/*
 * Holds one row's child views, set once in PersonalPaiAdapter.createView and read in bindView, so
 * reuse skips findViewById.
 */
package com.obritor.paipaidianjoy.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class PersonalPaiHolder {
	PersonalPaiHolder(PersonalPaiAdapter owner) {
		this.owner = owner;
	}

	private PersonalPaiAdapter owner;

	ImageView icon;
	TextView dealPrice;
	TextView goodName;
	TextView status;
	TextView time;
}
