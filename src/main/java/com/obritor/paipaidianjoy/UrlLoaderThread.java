/*
 * Loads a URL from a worker thread: it first asks web.handler to show the progress dialog with
 * message 0, then hands loadUrl to the WebView's own thread.
 */
package com.obritor.paipaidianjoy;

import android.webkit.WebView;

final class UrlLoaderThread extends Thread {
    private final WebView view;
    private final String url;
    private web web;
    UrlLoaderThread(web web, WebView view, String url) {
        this.web = web;
        this.view = view;
        this.url = url;
    }
    public final void run() {
        web.handler.sendEmptyMessage(0);
        // a WebView takes calls on the main thread only
        this.view.post(new Runnable() {
            public void run() {
                view.loadUrl(url);
            }
        });
    }
}
