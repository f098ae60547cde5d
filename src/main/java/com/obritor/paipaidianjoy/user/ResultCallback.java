/*
 * Receives the list HistoryLoader parsed from a history reply, as a raw ArrayList.
 */
package com.obritor.paipaidianjoy.user;

import java.util.ArrayList;

public interface ResultCallback
{
	void onListReceived(@SuppressWarnings("rawtypes") ArrayList list);
}
