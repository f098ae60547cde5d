/*
 * Starts a payment by binding to the IAlixPay service when no binding exists and by running a
 * PayTask on a new thread. pay rejects any call made while paying is true; it sets the flag and
 * does not clear it. PayServiceConnection and PayCallback receive this instance.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

public class MobileSecurePayer {
	private static String logTag = "MobileSecurePayer";

	Integer retryCount = Integer.valueOf(0);
    IAlixPay alixPay = null;
    boolean paying = false;
	Activity activity = null;
    
    ServiceConnection serviceConnection = new PayServiceConnection(this);
    IRemoteServiceCallback remoteCallback = new PayCallback(this);
	

	public final boolean pay(final String strOrderInfo, final Handler callbackHandler,
			final Activity activity) {
		if (this.paying)
			return false;

		this.paying = true;
		this.activity = activity;
		// Binds through the application context, so the binding is not tied to the calling
		// activity.
		if (this.alixPay == null)
		{
			this.activity.getApplicationContext().bindService(
				new Intent(IAlixPay.class.getName()), serviceConnection, Context.BIND_AUTO_CREATE);
		}
		new Thread(new PayTask(this, strOrderInfo, callbackHandler)).start();
		return true;
	}
}
