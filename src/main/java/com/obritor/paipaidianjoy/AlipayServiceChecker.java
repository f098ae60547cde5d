/*
 * Asks the package manager for any service that answers the intent action named after IAlixPay. It
 * returns true when one exists; otherwise it shows a notice dialog and returns false.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alipay.android.app.IAlixPay;

import java.util.List;

/**
 * Checks for the payment service app: a service that answers the action MobileSecurePayer binds
 * to. When there is none, the user is told in a dialog.
 */
public final class AlipayServiceChecker {
	private Activity activity;

	public AlipayServiceChecker(Activity activity) {
		this.activity = activity;
	}

	public boolean isReady() {
		List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(
				new Intent(IAlixPay.class.getName()), 0);
		// A null list and an empty list both count as no service.
		if (services != null && !services.isEmpty())
			return true;

		AppUtils.showAlertDialog(activity,
				"提示",
				"未找到支付服务，请先安装支付服务后再充值。",
				R.drawable.infoicon);
		return false;
	}
}
