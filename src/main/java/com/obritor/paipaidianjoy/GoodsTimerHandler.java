/*
 * Runs on the handler's thread and refreshes the goods detail countdown on each message 1 from
 * GoodsTimerTask, while message 2 shows the progress bar. Once a winner exists it shows the end
 * text. Otherwise it advances lastServerTime by one second and shows the time left to betting
 * start or to limitTime, or a "go on" text when betting is open with no limit.
 */
package com.obritor.paipaidianjoy;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

final class GoodsTimerHandler extends Handler {
    private goods_detail_A detail;
    GoodsTimerHandler(goods_detail_A detail) {
        this.detail = detail;
    }
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // The detail's state is read under syncLock, so code that updates it under the same
            // lock is never seen halfway through.
            synchronized (this.detail.syncLock) {
                if (this.detail.loaded) {
                    if (this.detail.hasWinner) {
                        // 出结果了
                        detail.remainTimeView
                                .setText(this.detail.getResString(R.string.good_detail_end));
                    } else {
                        // Only lastServerTime moves on each tick, while the phase check below
                        // compares serverTime, which this handler does not change.
                        detail.lastServerTime += 1000;// 单位是millsecond
                        if (this.detail.serverTime < this.detail.beginBetTime) { // 还没到投注时间
                            String remainTimeStr;
                            // A lastBetUserId of null or "0" counts as no bid yet, so the
                            // countdown targets beginBetTime; after a bid it targets limitTime.
                            if (detail.lastBetUserId == null
                                    || detail.lastBetUserId.equals("0")) {
                                remainTimeStr = detail.formatRemaining(
                                        detail.lastServerTime, detail.beginBetTime);
                            } else {
                                remainTimeStr = detail.formatRemaining(
                                        detail.lastServerTime, detail.limitTime);
                            }
                            Log.e("tester", "未开");
                            detail.remainTimeView.setText(remainTimeStr);
                        } else { // 已可投注
                            // A limitTime of 0 means no closing time is set, so a fixed text
                            // replaces the countdown.
                            if (this.detail.limitTime == 0) {  //已可投注但无封捶时间
                                detail.remainTimeView
                                        .setText(this.detail.getResString(R.string.good_detail_goon));
                            } else { // 计算剩余投注时间
                                String remainTimeStr = detail.formatRemaining(detail.lastServerTime, detail.limitTime);
                                Log.e("tester", "已开");
                                detail.remainTimeView.setText(remainTimeStr);
                            }
                        }
                    }
                }
            }
            break;
        case 2:
            detail.progressBar.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }
}
