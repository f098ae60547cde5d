/*
 * Tests how the payment screen reacts to the pay service's answers. handle feeds a raw answer
 * string straight to PayResultHandler as message 1, then runs the main looper so the toast or
 * dialog it posts is shown before the assertions. The last test instead binds the service and lets
 * MobileSecurePayer send the order through it. The expected texts are read from the app's own
 * string resources.
 */
package com.obritor.paipaidianjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alipay.android.app.StandInPayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import standin.TestServer;

/** Payment: the result handling through PayResult and a payment through the bound stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PaymentTest.OldAppServiceIntents.class)
public class PaymentTest {
	/** As the platform does: an implicit service intent is refused only from targetSdkVersion 21 on. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class OldAppServiceIntents extends ShadowContextImpl {
		@Override
		@Implementation
		protected void validateServiceIntent(Intent intent) {
			// Only apps targeting 21 or above get the platform check; below that the implicit
			// ACTION intent is let through, so the payer can bind with it.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(intent);
		}
	}

	private static final String ACTION = "com.alipay.android.app.IAlixPay";
	private static final ComponentName SERVICE = new ComponentName("com.obritor.paipaidianjoy",
			"com.alipay.android.app.StandInPayService");
	/**
	 * The order as the payer sends it, with sign and sign_type at the end, so the tests can cut
	 * both off by finding "&sign=".
	 */
	private static final String ORDER = "partner=\"YOUR_PARTNER_ID\"&seller=\"YOUR_PARTNER_ID\""
			+ "&out_trade_no=\"0101120000123\"&subject=\"20个机会\"&body=\"20个机会\""
			+ "&total_fee=\"1.00\"&notify_url=\"http://127.0.0.1/alipay/notify_url.php\""
			+ "&sign=\"c2lnbg%3D%3D\"&sign_type=\"RSA\"";

	private payMoney activity;
	private IBinder serviceBinder;

	@Before
	public void setUp() {
		// The activity is only built, not set up, so no screen is shown; the tests hand it to the
		// handler directly.
		activity = Robolectric.buildActivity(payMoney.class).get();
		// Binding with the ACTION intent gives the binder that the bind test later registers with
		// the application.
		serviceBinder = Robolectric.buildService(StandInPayService.class).create().get()
				.onBind(new Intent(ACTION));
	}

	private void handle(String answer) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = answer;
		new PayResultHandler(activity).handleMessage(msg);
		// Runs whatever the handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return activity.getString(id);
	}

	@Test
	public void unsignedSuccessIsNotTakenAsPaid() {
		// Status 9000 with success true but no signature must still be shown as a failed payment.
		handle("resultStatus={9000};memo={};result={" + ORDER.substring(0, ORDER.indexOf("&sign="))
				+ "&success=\"true\"}");
		assertEquals(text(R.string.toast_pay_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answerWhoseSignatureFailsShowsTheSignDialog() {
		// A signature that does not verify brings up the sign-check dialog and shows no toast.
		handle("resultStatus={9000};memo={};result={" + ORDER.substring(0, ORDER.indexOf("&sign="))
				+ "&success=\"true\"&sign_type=\"RSA\"&sign=\"c2lnbmF0dXJl\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text(R.string.check_sign_failed),
				shadowOf(dialog).getMessage().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void malformedAnswerIsARechargeFailure() {
		// An answer not in the key={value} form ends as a recharge failure, with no dialog.
		handle("java.lang.NullPointerException");
		assertEquals(text(R.string.toast_chongzhi_fail), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void payThroughTheBoundServiceEndsUnpaid() throws Exception {
		// Makes a bind with the ACTION intent connect to the service's binder, so pay can reach
		// the service.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION), SERVICE, serviceBinder);
		// pay returns true once the request is under way; the answer arrives later, so the test
		// waits for the toast.
		assertTrue(new MobileSecurePayer().pay(ORDER, new PayResultHandler(activity), activity));
		TestServer.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(text(R.string.toast_pay_fail), ShadowToast.getTextOfLatestToast());
	}
}
