/*
 * Places an image that loaded after binding into the icon whose tag equals its key. If no row in
 * the list carries that key, because the row now shows another good, the image is dropped.
 */
package com.obritor.paipaidianjoy.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obritor.paipaidianjoy.DrawableCallback;

final class LastPaiIconCallback implements DrawableCallback {
	private LastPaiAdapter owner;

	LastPaiIconCallback(LastPaiAdapter owner) {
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
