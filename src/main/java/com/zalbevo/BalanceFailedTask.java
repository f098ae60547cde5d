package com.zalbevo;

/**
 * Runnable that reports a failed balance request to the session's callback when run.
 */
final class BalanceFailedTask implements Runnable {

	private ZalbevoSession session;

	BalanceFailedTask(ZalbevoSession session) {
		this.session = session;
	}

	public final void run() {
		session.callback.onBalanceFailed();

	}
}
