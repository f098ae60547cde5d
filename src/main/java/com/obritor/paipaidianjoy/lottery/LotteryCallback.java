/*
 * Callback that LotteryController invokes once for each chance request, on every outcome.
 */
package com.obritor.paipaidianjoy.lottery;

/** Hears that LotteryController's chance request has ended, with or without a gain */
public interface LotteryCallback
{
	void onFinished();
}
