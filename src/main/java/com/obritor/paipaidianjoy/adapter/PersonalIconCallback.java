/*
 * Sets a late-loaded picture on the PersonalPaiAdapter icon tagged with the same key. When no row
 * in the list still carries that key, the drawable is not used.
 */
package com.obritor.paipaidianjoy.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obritor.paipaidianjoy.DrawableCallback;

final class PersonalIconCallback implements DrawableCallback {
	private PersonalPaiAdapter owner;

	PersonalIconCallback(PersonalPaiAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void onDrawableLoaded(Drawable icon, String cachedKey) {
		ImageView imageView = (ImageView) owner.listView
				.findViewWithTag(cachedKey);
		if (imageView != null) {
			imageView.setImageDrawable(icon);
		}
	}
}
