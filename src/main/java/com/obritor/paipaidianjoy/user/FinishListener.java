/*
 * UpdateDialogHandler calls this on its failure message, after the wait dialog has been closed.
 */
package com.obritor.paipaidianjoy.user;

/** Hears that LoginTask's request failed, once its reason has been shown */
public interface FinishListener
{
	public void onFailed();
}
