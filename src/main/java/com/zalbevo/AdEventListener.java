/*
 * Result callback for spending points on the ad network.
 */
package com.zalbevo;

/**
 * Receives the answer of ZalbevoSdk.spendPoints.
 */
public interface AdEventListener {

	public void onSpendSucceeded();

	public void onSpendFailed();
}
