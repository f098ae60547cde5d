/*
 * Opens MCShareAppActivity with the share text and URLs, plus an optional picture, passed as
 * intent extras. It also keeps one static slot for a share callback.
 */
package com.brasanix.share.android.activity.callback;

import android.content.Context;
import android.content.Intent;

import com.brasanix.share.android.activity.MCShareAppActivity;

import java.io.File;

public final class ShareLauncher {

    /**
     * Holds a single callback for the whole process. It is null until setListener runs, and each
     * call replaces the previous one.
     */
    public static ShareCallback listener = null;

    private static String sharePath = File.separator + "brasanix" + File.separator
            + "share" + File.separator;

    public static void setListener(ShareCallback callback) {
        listener = callback;
    }

    public static void startShare(String shareContent, String url, String smsUrl, Context context) {
        Intent intent = new Intent(context, MCShareAppActivity.class);
        intent.putExtra("shareContent", shareContent);
        intent.putExtra("shareUrl", url);
        intent.putExtra("smsUrl", smsUrl);
        context.startActivity(intent);
    }

    /**
     * Puts the same extras as startShare, plus the picture string under the "sharePic" key.
     */
    public static void startShareWithPic(String shareContent, String pic, String url,
            String smsUrl, Context context) {
        Intent intent = new Intent(context, MCShareAppActivity.class);
        intent.putExtra("shareContent", shareContent);
        intent.putExtra("sharePic", pic);
        intent.putExtra("shareUrl", url);
        intent.putExtra("smsUrl", smsUrl);
        context.startActivity(intent);
    }

}
