/*
 * Click handler that closes its CommonDialog and then finishes the goods_detail_A activity, so one
 * tap leaves the detail screen.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class DismissAndFinishListener implements View.OnClickListener {
    private final CommonDialog dialog;
    private goods_detail_A activity;
    DismissAndFinishListener(goods_detail_A activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    public final void onClick(View view) {
        this.dialog.cancel();
        this.activity.finish();
    }
}
