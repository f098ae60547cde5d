/*
 * On click, cancels its dialog and then finishes the RaceHorseDetail_A it was built with, so
 * closing the dialog also leaves the horse detail screen.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class HorseDetailDialogListener implements View.OnClickListener {
    private final CommonDialog dialog;
    private RaceHorseDetail_A activity;
    HorseDetailDialogListener(RaceHorseDetail_A activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    public final void onClick(View view) {
        this.dialog.cancel();
        this.activity.finish();
    }
}
