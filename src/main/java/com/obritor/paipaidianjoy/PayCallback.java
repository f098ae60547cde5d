/*
 * Callback given to the payment service that starts the activity named by package and class from
 * the payer's activity.
 */
package com.obritor.paipaidianjoy;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.app.IRemoteServiceCallback;

final class PayCallback extends IRemoteServiceCallback.Stub {
    private MobileSecurePayer payer;
    PayCallback(MobileSecurePayer payer) {
        this.payer = payer;
    }
    /**
     * 回调方法
     */
    public final void a(String packageName, String className, int callingPid, Bundle extras) {
        Intent intent = new Intent("android.intent.action.MAIN", null);
        if (extras == null)
            extras = new Bundle();
        // The caller's pid goes into the extras as "CallingPid"; if copying the extras fails, the
        // error is only logged and the activity still starts.
        try {
            extras.putInt("CallingPid", callingPid);
            intent.putExtras(extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.setClassName(packageName, className);
        payer.activity.startActivity(intent);
    }
}
