/*
 * Callback for NetworkClient.downloadApp, invoked as the start, each chunk and the end of a
 * download.
 */
package com.obritor.paipaidianjoy.network;

/** Hears a download's size, progress (bytes so far) and saved path, on the main thread */
public interface AppDownloadListener
{
	void onDownloadStarted(int totalSize);

	void onDownloadProgress(int progress);

	void onDownloadFinished(String filename);
}
