/*
 * Click handler for a CommonDialog shown on HorseRace_A: one tap cancels the dialog and then
 * finishes the activity that showed it.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class HorseRaceDismissListener implements View.OnClickListener {
    private HorseRace_A activity;
    private final CommonDialog dialog;
    HorseRaceDismissListener(HorseRace_A activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    public final void onClick(View view) {
        dialog.cancel();
        activity.finish();
    }
}
