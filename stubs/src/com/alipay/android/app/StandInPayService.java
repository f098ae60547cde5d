/*
 * Stand-in for the payment service, not the real thing: a Service answering the action
 * "com.alipay.android.app.IAlixPay" that never lets a payment through. It holds no key and shows
 * no screen: every order is answered unpaid, with the order's own fields (without its signature)
 * and success="false", in the shape resultStatus={..};memo={..};result={..}. The answer carries no
 * signature, so it can never pass as verified.
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StandInPayService extends Service {

	private final IAlixPay.Stub binder = new IAlixPay.Stub() {
		public void a(IRemoteServiceCallback callback) {
			// No screen of its own to start, so the callback is never called.
		}

		public String a(String orderInfo) {
			return answer(orderInfo);
		}

		public void b(IRemoteServiceCallback callback) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The unpaid answer to an order: its fields up to its signature, then success="false". */
	static String answer(String orderInfo) {
		String info = (orderInfo == null) ? "" : orderInfo;
		int end = info.length();
		int sign = info.indexOf("&sign=");
		int signType = info.indexOf("&sign_type=");
		if (sign >= 0)
			end = sign;
		if (signType >= 0 && signType < end)
			end = signType;
		StringBuilder result = new StringBuilder(info.substring(0, end));
		if (result.length() > 0)
			result.append("&");
		result.append("success=\"false\"");
		return "resultStatus={4000};memo={订单未支付};result={" + result + "}";
	}
}
