/*
 * LoginTask calls this when a login or modify reply has been applied to UserInfo.
 */
package com.obritor.paipaidianjoy.user;

public interface DoneListener
{
	void onComplete();
}
