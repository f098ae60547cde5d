/*
 * Stand-in for the payment service, not the real thing: the callback the payment service app
 * calls to have the paying app start one of its screens. Only the local side is here: the Stub
 * is a plain Binder.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {

	/** Asks the caller to start the activity className of packageName with the extras. */
	void a(String packageName, String className, int callingPid, Bundle extras) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteServiceCallback {
		private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
