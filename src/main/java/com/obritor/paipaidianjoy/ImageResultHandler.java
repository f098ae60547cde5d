package com.obritor.paipaidianjoy;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Delivers a loaded drawable to the callback on the Looper thread that created this handler. With
 * a null callback the result is dropped.
 */
final class ImageResultHandler extends Handler {
    private final DrawableCallback callback;
    private final String imageKey;
    private ImageLoader loader;

    ImageResultHandler(ImageLoader loader, final DrawableCallback callback, final String imageKey) {
        super();
        this.loader = loader;
        this.callback = callback;
        this.imageKey = imageKey;
    }

    @Override
    public final void handleMessage(final Message message) {
        if (callback != null) {
            callback.onDrawableLoaded((Drawable) message.obj, imageKey);
        }
    }

}
