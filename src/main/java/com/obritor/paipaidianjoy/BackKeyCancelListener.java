/*
 * Makes cancelling a dialog act like pressing back on the owning activity.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyCancelListener implements DialogInterface.OnCancelListener {
    private Activity activity;
    BackKeyCancelListener(Activity activity) {
        this.activity = activity;
    }
    public final void onCancel(DialogInterface dialog) {
        // The KeyEvent passed is null, so the activity's onKeyDown must not read its event
        // argument.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }
}
