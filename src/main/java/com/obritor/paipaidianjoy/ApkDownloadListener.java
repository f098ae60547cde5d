/*
 * Turns every download a page in the WebView starts into an app download: a new NetworkClient
 * fetches the URL under the fixed name "lucky.apk" and hands the result to an ApkInstaller built
 * from web.
 */
package com.obritor.paipaidianjoy;

import android.webkit.DownloadListener;

import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.user.ApkInstaller;

final class ApkDownloadListener implements DownloadListener {
    private web web;
    ApkDownloadListener(web web) {
        this.web = web;
    }
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
                       String mimetype, long contentLength) {
        NetworkClient networkClient = new NetworkClient(web);
        networkClient.downloadApp(url, "lucky.apk", new ApkInstaller(web, web));
    }
}
