/*
 * Shows web's progress dialog on message 0 from UrlLoaderThread and hides it on message 1 from
 * WebProgressClient; any other code changes nothing.
 */
package com.obritor.paipaidianjoy;

import android.os.Handler;
import android.os.Message;

final class WebHandler extends Handler {
    private web web;
    WebHandler(web web) {
        this.web = web;
    }
    public final void handleMessage(Message msg) {
        if (!Thread.currentThread().isInterrupted()) {
            switch (msg.what) {
            case 0:
                web.progressDialog.show();
                break;
            case 1:
                web.progressDialog.hide();
                break;
            }
        }
        super.handleMessage(msg);
    }
}
