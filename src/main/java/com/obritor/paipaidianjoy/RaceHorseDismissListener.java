/*
 * Click handler for a CommonDialog on RaceHorseList_A: one tap cancels the dialog and then
 * finishes the activity that showed it.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class RaceHorseDismissListener implements View.OnClickListener {
    private final CommonDialog dialog;
    private RaceHorseList_A activity;
    RaceHorseDismissListener(RaceHorseList_A activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    public final void onClick(View view) {
        this.dialog.cancel();
        this.activity.finish();
    }
}
