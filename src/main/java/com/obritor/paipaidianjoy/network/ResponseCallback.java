/*
 * Success half of NetworkClient's request callbacks.
 */
package com.obritor.paipaidianjoy.network;

/** Receives the server's decrypted reply, on the main thread */
public interface ResponseCallback
{
	void onResponse(NetworkClient sender, Object result);
}
