/*
 * Sends every link the WebView would follow through web.loadPage and returns true, so the default
 * navigation is skipped.
 */
package com.obritor.paipaidianjoy;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebUrlOverrideClient extends WebViewClient {
    private web web;
    WebUrlOverrideClient(web web) {
        this.web = web;
    }
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        web.loadPage(view, url);
        return true;
    }
}
