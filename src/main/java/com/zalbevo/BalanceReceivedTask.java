package com.zalbevo;

/**
 * Runnable that passes the session's stored balance to its callback when run.
 */
final class BalanceReceivedTask implements Runnable {

	private ZalbevoSession session;

	BalanceReceivedTask(ZalbevoSession session) {
		this.session = session;
	}

	public final void run() {
		session.callback.onBalanceReceived(session.balance);
	}
}
