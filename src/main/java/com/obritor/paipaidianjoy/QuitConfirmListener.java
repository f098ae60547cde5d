/*
 * Confirm handler of the quit prompt. It cancels the dialog and then finishes the activity passed
 * in, which is kept separately from the QuitPromptHelper owner.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class QuitConfirmListener implements View.OnClickListener {
    private final CommonDialog dialog;
    private final Activity activity;
    private QuitPromptHelper owner;
    QuitConfirmListener(QuitPromptHelper owner, CommonDialog dialog,
            Activity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
    }
    public final void onClick(View view) {
        this.dialog.cancel();
        this.activity.finish();
    }

}
