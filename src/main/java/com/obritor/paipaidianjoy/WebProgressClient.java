/*
 * Signals the end of a page load: once progress reaches 100, message 1 tells web.handler to hide
 * the progress dialog.
 */
package com.obritor.paipaidianjoy;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {
    private web web;
    WebProgressClient(web web) {
        this.web = web;
    }
    public final void onProgressChanged(WebView view, int progress) {
        if(progress == 100){
               web.handler.sendEmptyMessage(1);
        }
        super.onProgressChanged(view, progress);
    }
}
