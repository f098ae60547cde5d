/*
 * Receives the result of an image load for the goods_detail_A screen and puts it into that
 * activity's imageView.
 */
package com.obritor.paipaidianjoy;

import android.graphics.drawable.Drawable;

final class DrawableLoadCallback implements DrawableCallback {
    private goods_detail_A activity;
    DrawableLoadCallback(goods_detail_A activity) {
        this.activity = activity;
    }
    public final void onDrawableLoaded(Drawable d, String url) {
        // A null drawable falls back to the default goods picture, set as the view's background
        // rather than as its image.
        if (d != null) {
            activity.imageView.setImageDrawable(d);
        } else {
            activity.imageView
                    .setBackgroundResource(R.drawable.goods_detail_img_default);
        }
    }
}
