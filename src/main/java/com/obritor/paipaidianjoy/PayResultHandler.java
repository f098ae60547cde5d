/*
 * Handles the payment result message on the handler's thread. A what of 1 carries the result
 * string, and that string decides between an alert, a new login for the user, or a failure toast.
 */
package com.obritor.paipaidianjoy;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obritor.paipaidianjoy.user.LoginTask;
import com.obritor.paipaidianjoy.user.UserInfo;

final class PayResultHandler extends Handler {

	private payMoney parent = null;

	PayResultHandler(payMoney p) {
		parent = p;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The outer try catches errors outside case 1's own try, such as msg.obj not being a
		// String.
		try{
		String strRet = (String) msg.obj;
		switch (msg.what) {
		case 1: {
			try {
				
				int start = strRet.indexOf("memo=");
				int middle = strRet.indexOf(";result=");
				
				strRet.substring("memo=".length() + start, middle);
				
				PayResult resultInfo = new PayResult(strRet);
				
				int resultcode = resultInfo.getCode();
				// Code 1 dismisses progress and shows the signature-check alert. Success "true"
				// with code 2 leaves the progress dialog up and logs in again, with the parent as
				// callback and finish listener. Anything else counts as a failure.
				if(resultcode == 1){//验签失败
					parent.dismissProgress();
					AppUtils.showAlertDialog(parent, "提示", this.parent
							.getResources().getString(
									R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
				}else if(resultInfo.getSuccess().equalsIgnoreCase("true") && resultInfo.getCode()==2){
					Toast.makeText(parent, parent.getResString(R.string.toast_pay_ok), 2000).show();
					LoginTask lt  = new LoginTask(this.parent,
	    					UserInfo.userId, "login", "", "", "", "",
	    					0,false, true);
	    			lt.setCallback(this.parent);
	    			lt.setFinishListener(this.parent);
	    			lt.submitUserInfo();
				}else{
					/*支付失败*/
					parent.dismissProgress();
					Toast.makeText(parent, parent.getResString(R.string.toast_pay_fail), 2000).show();	
				}
				

			} catch (Exception e) {
				// Any error in parsing or checking the result, such as a null success value,
				// dismisses progress and shows the recharge-failed toast.
				e.printStackTrace();
				parent.dismissProgress();
				/*充值失败*/
				Toast.makeText(parent, parent.getResString(R.string.toast_chongzhi_fail), 2000).show();
			}
			break;
		}
		default:
			break;
		}
		
		super.handleMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
