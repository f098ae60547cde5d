/*
 * Callback that receives a loaded Drawable together with the URL it came from.
 */
package com.obritor.paipaidianjoy;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawableLoaded(Drawable drawable, String url);
}
