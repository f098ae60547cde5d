/*
 * Cancels only the dialog it was given and leaves the activity open, unlike QuitConfirmListener.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class QuitCancelListener implements View.OnClickListener {
    private final CommonDialog dialog;
    private QuitPromptHelper owner;
    QuitCancelListener(QuitPromptHelper owner, CommonDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    public final void onClick(View view) {
        this.dialog.cancel();
    }
}
