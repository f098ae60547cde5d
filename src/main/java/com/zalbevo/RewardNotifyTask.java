package com.zalbevo;

final class RewardNotifyTask implements Runnable {

	private ZalbevoSession sdk;

	RewardNotifyTask(ZalbevoSession session) {
		sdk = session;
	}

	public final void run() {
		sdk.callback.onBalanceReceived(sdk.pendingReward);
	}
}
