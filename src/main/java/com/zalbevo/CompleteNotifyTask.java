package com.zalbevo;

final class CompleteNotifyTask implements Runnable {

	private ZalbevoSession sdk;

	CompleteNotifyTask(ZalbevoSession session) {
		sdk = session;
	}

	public final void run() {
		sdk.callback.onBalanceFailed();

	}
}
