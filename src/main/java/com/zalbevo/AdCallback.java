/*
 * Balance half of the ad network's currency callbacks.
 */
package com.zalbevo;

/**
 * Receives the answer of ZalbevoSdk.requestCurrency: the user's point balance, or the failure.
 */
public interface AdCallback {

	public void onBalanceReceived(long balance);

	public void onBalanceFailed();
}
