/*
 * Shows an exit confirmation dialog for an activity unless the prompt has been disabled. The
 * confirm and cancel listeners get this helper and the dialog, and the confirm listener also gets
 * the activity.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.content.res.Resources;

import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;

/**
 * 退出Activity前提示的帮助类
 *
 */
final class QuitPromptHelper {
	/**
	 * 返回后不提示退出
	 */
	private boolean quitPromptDisabled;

	public final void setQuitPromptDisabled(boolean b) {
		this.quitPromptDisabled = b;
	}
	/**
	 * 显示退出确定信息框
	 * @param activity 需要退出的activity
	 * @return 如果生效返回true,否则返回false
	 */
	public final boolean showQuitConfirm(Activity activity) {

		// When disabled, nothing is shown and false tells the caller no prompt took effect.
		if(quitPromptDisabled)return false;
		Resources res = DeviceInfo.getAppResources(activity);
		/*弹出确认退出对话框*/
		CommonDialog d = new CommonDialog(activity);
		d.setDialogContent(res.getString(R.string.toast_confirmquit), null,
				res.getString(R.string.toast_confirm),
				res.getString(R.string.toast_cancel));
		d.setLeftClickListener(new QuitConfirmListener(this,d,activity));
		d.setRightClickListener(new QuitCancelListener(this,d));
		d.show();
		return true;
	}
}
