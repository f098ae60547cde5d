/*
 * On click, cancels the CommonDialog passed in at construction, not any dialog field of
 * GetChance_A.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

/** Closes GetChance_A's QQ-group dialog. */
final class ConfirmClickListener implements View.OnClickListener {
    private final CommonDialog dialog;
    private GetChance_A activity;
    ConfirmClickListener(GetChance_A activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    public final void onClick(View view) {
        this.dialog.cancel();
    }
}
