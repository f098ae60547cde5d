/*
 * Click listener that, on a tap, cancels the dialog it was given and then finishes the DownAward_A
 * activity it was built with, so one tap closes both.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class DialogDismissListener implements View.OnClickListener {
    private DownAward_A activity;
    private final CommonDialog dialog;

    DialogDismissListener(DownAward_A activity, final CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(final View v) {
        dialog.cancel();
        activity.finish();
    }
}
