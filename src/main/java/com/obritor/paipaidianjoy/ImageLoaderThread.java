/*
 * Worker thread for ImageLoader that produces one drawable, stores it in the loader's cache and
 * passes it to a Handler. run prefers the stored file and otherwise calls
 * ImageLoader.downloadBitmap with the same URL and file name. It then caches a soft reference and
 * posts the drawable as a message.
 */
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
 * fileName, or downloads the image from imageUrl when no such file exists.
 */
final class ImageLoaderThread extends Thread {

    private final Handler resultHandler;
    private final String fileName;
    private final String imageUrl;
    private ImageLoader loader;

    ImageLoaderThread(ImageLoader loader, final String fileName, final String imageUrl, final Handler resultHandler) {
        super();
        this.loader = loader;
        this.fileName = fileName;
        this.imageUrl = imageUrl;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void run() {
        Drawable bitmap = null;

        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File f = new File(root_path + "/xinpai/" + fileName);
        // The same path is built twice: once to test that the file exists and once to decode it.
        if (f.exists()) {
            bitmap = new BitmapDrawable(BitmapFactory.decodeFile(root_path + "/xinpai/" + fileName));
        }

        if (bitmap == null) {
            bitmap = ImageLoader.downloadBitmap(imageUrl, fileName);
        }

        // The cache key is the URL, not the file name. A SoftReference lets the system reclaim the
        // drawable under memory pressure.
        loader.cache.put(imageUrl, new SoftReference<Drawable>(bitmap));

        // The message has what 0 and the drawable as obj. handleMessage runs on the handler's own
        // thread, not on this worker.
        Message msg = resultHandler.obtainMessage(0, bitmap);
        resultHandler.sendMessage(msg);
    }
}
