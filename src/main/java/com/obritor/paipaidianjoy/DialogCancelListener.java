/*
 * Click handler that only cancels its CommonDialog and leaves the goods_detail_A screen open,
 * unlike DismissAndFinishListener, which also finishes the activity.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class DialogCancelListener implements View.OnClickListener {
    private goods_detail_A activity;
    private final CommonDialog dialog;
    DialogCancelListener(goods_detail_A activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    public final void onClick(View view) {
        dialog.cancel();
    }
}
