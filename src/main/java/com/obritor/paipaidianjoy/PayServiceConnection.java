/*
 * Connects MobileSecurePayer to the bound payment service: on connect it stores the interface in
 * payer.alixPay and wakes a PayTask waiting on payer.retryCount, and on disconnect it clears
 * alixPay.
 */
package com.obritor.paipaidianjoy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

final class PayServiceConnection implements ServiceConnection {
    private MobileSecurePayer payer;
    PayServiceConnection(MobileSecurePayer payer) {
        this.payer = payer;
    }
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // retryCount is the shared monitor, and notify must be called while holding it.
        synchronized (payer.retryCount) {
            payer.alixPay = IAlixPay.Stub.asInterface(service);
            payer.retryCount.notify();
        }
    }
    public final void onServiceDisconnected(ComponentName arg0) {
        payer.alixPay = null;
    }
}
