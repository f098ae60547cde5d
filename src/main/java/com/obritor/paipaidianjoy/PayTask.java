/*
 * Runs one payment off the main thread. It waits until PayServiceConnection has set payer.alixPay,
 * makes the payment calls, clears payer.paying, unbinds the service and posts the returned string
 * to the handler as message 1. Any exception is posted the same way as its toString(), so the
 * handler gets a message 1 on both success and failure.
 */
package com.obritor.paipaidianjoy;

import android.os.Handler;
import android.os.Message;

/**
 * 用于简化在线程中使用，非主线程使用
 */
final class PayTask implements Runnable {
    private final String payInfo;
    private final int messageWhat = 1;
    private Handler handler;
    private MobileSecurePayer payer;
    PayTask(MobileSecurePayer payer, String payInfo, Handler handler) {
        this.payer = payer;
        this.payInfo = payInfo;
        this.handler = handler;
    }
    public final void run() {
        try {
            synchronized (payer.retryCount) {
                if (payer.alixPay == null) {
                    // Waits on the same monitor that PayServiceConnection notifies; if alixPay is
                    // already set, no wait happens.
                    payer.retryCount.wait();
                }
            }

            payer.alixPay.a(payer.remoteCallback);

            String strRet = payer.alixPay.a(payInfo);
            String strRetInfo = "After Pay: " + strRet;

            payer.paying = false;
            payer.alixPay.b(payer.remoteCallback);
            
            // 解绑服务
            payer.activity.getApplicationContext().unbindService(payer.serviceConnection);

            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = strRet;
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = e.toString();
            handler.sendMessage(msg);
        }
    }
}
