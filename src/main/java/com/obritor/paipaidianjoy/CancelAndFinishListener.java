/*
 * Click handler that cancels the given dialog and then finishes the owning activity, so the dialog
 * is closed before its window goes away.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

/**
 * 取消并且结束本activity
 * 
 */
final class CancelAndFinishListener implements View.OnClickListener {
	private final CommonDialog dialog;

	private goods_list_A owner = null;

	CancelAndFinishListener(goods_list_A owner, CommonDialog d) {
		this.owner = owner;
		this.dialog = d;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancel();
		owner.finish();
	}
}
