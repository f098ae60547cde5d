/*
 * Background loop that posts message 1 to the detail activity's handler about once a second until
 * activity.ended is set, which drives GoodsTimerHandler's countdown; any exception, interrupts
 * included, is swallowed and the loop continues.
 */
package com.obritor.paipaidianjoy;

import android.os.Message;

// 投注时间计时器
public final class GoodsTimerTask implements Runnable {
    private goods_detail_A activity;
    public GoodsTimerTask(goods_detail_A activity) {
        this.activity = activity;
    }
    public final void run() {
        while (!this.activity.ended) {
            try {
                Thread.sleep(1000);
                Message message = new Message();
                message.what = 1;
                activity.handler.sendMessage(message);
            } catch (Exception e) {
            }
        }
    }
}
