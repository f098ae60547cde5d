/*
 * Cancels GetChance_A's confirmDialog field on click. The field is read at click time, so it must
 * be set by then.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

/** Closes GetChance_A's invite-code dialog. */
final class CancelClickListener implements View.OnClickListener {
    private GetChance_A activity;
    CancelClickListener(GetChance_A activity) {
        this.activity = activity;
    }
    public final void onClick(View view) {
        activity.confirmDialog.cancel();
    }
}
