/*
 * On click, cancels the dialog and then finishes the goodsDetail activity held by the
 * GoodsDetailCallback owner, so dismissing the dialog also leaves that screen.
 */
package com.obritor.paipaidianjoy;

import android.view.View;
import android.view.View.OnClickListener;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class DetailDialogCloseListener implements OnClickListener {
	private final CommonDialog dialog;
	private GoodsDetailCallback owner;
	
	DetailDialogCloseListener(GoodsDetailCallback owner, CommonDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.cancel();
		owner.goodsDetail.finish();
	}
}
