/*
 * Delivers a drawable posted by a loader thread to a DrawableCallback on the thread this Handler
 * belongs to. It tags the drawable with the image URL the request was made for.
 */
package com.obritor.paipaidianjoy;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class ImageResultHandler extends Handler {
    private final DrawableCallback callback;
    private final String imageUrl;
    private ImageLoader loader;

    ImageResultHandler(ImageLoader loader, final DrawableCallback callback, final String imageUrl) {
        super();
        this.loader = loader;
        this.callback = callback;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void handleMessage(final Message message) {
        // With a null callback the result is dropped.
        if (callback != null) {
            callback.onDrawableLoaded((Drawable) message.obj, imageUrl);
        }
    }

}
