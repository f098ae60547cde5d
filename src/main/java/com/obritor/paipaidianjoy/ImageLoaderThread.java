package com.obritor.paipaidianjoy;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Loads one image off the UI thread. It reads the file at external storage "/xinpai/" plus
 * imageKey, or downloads the image when no such file exists.
 */
final class ImageLoaderThread extends Thread {

    private final Handler resultHandler;
    private final String imageKey;
    private final String cacheKey;
    private ImageLoader loader;

    ImageLoaderThread(ImageLoader loader, final String imageKey, final String cacheKey, final Handler resultHandler) {
        super();
        this.loader = loader;
        this.imageKey = imageKey;
        this.cacheKey = cacheKey;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void run() {
        Drawable bitmap = null;

        String url = imageKey;
        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File f = new File(root_path + "/xinpai/" + url);
        if (f.exists()) {
            bitmap = new BitmapDrawable(BitmapFactory.decodeFile(root_path + "/xinpai/" + url));
        }

        // A download runs only when no local file exists. An existing file is always decoded,
        // never fetched again.
        if (bitmap == null) {
            bitmap = ImageLoader.downloadBitmap(cacheKey, imageKey);
        }

        // A soft reference lets the garbage collector drop the cached drawable under memory
        // pressure.
        loader.cache.put(cacheKey, new SoftReference<Drawable>(bitmap));

        // Message what=0 carries the drawable to the thread that owns resultHandler.
        Message msg = resultHandler.obtainMessage(0, bitmap);
        resultHandler.sendMessage(msg);
    }
}
