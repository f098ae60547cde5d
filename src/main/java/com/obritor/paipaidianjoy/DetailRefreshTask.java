/*
 * Timer task that calls the detail activity's requestGoodDetail on each run, from the timer's
 * thread.
 */
package com.obritor.paipaidianjoy;

import java.util.TimerTask;

final class DetailRefreshTask extends TimerTask {
    private goods_detail_A detailActivity;
	DetailRefreshTask(goods_detail_A detailActivity) {
		this.detailActivity = detailActivity;
	}

	@Override
	public final void run() {
		this.detailActivity.requestGoodDetail();

	}


}
