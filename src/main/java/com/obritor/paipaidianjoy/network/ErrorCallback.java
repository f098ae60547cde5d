/*
 * Failure half of NetworkClient's request callbacks.
 */
package com.obritor.paipaidianjoy.network;

/** Receives the reason a request failed (a String), on the main thread */
public interface ErrorCallback
{
	void onError(Object error);
}
