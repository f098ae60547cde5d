/*
 * Stand-in for the payment service, not the real thing: the interface of the payment service app
 * that MobileSecurePayer binds to (action "com.alipay.android.app.IAlixPay"). Only the local side
 * is here: the Stub is a plain Binder, and asInterface hands back the object in this process.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {

	/** Registers the callback the service uses to start its own screens. */
	void a(IRemoteServiceCallback callback) throws RemoteException;

	/** Pays the order; returns the result string (resultStatus={..};memo={..};result={..}). */
	String a(String orderInfo) throws RemoteException;

	/** Unregisters the callback. */
	void b(IRemoteServiceCallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IAlixPay {
		private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local interface behind the binder; null when there is none in this process. */
		public static IAlixPay asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IAlixPay)
				return (IAlixPay) iin;
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
