/*
 * Button handler for a dialog opened from the goods list. It moves the user to the MyInfo tab
 * through MainTabActivity's static showMyInfo and then closes the dialog.
 */
package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class GoInputListener implements View.OnClickListener {
    private final CommonDialog dialog;
    private GoodsListItemClickListener owner;

    GoInputListener(GoodsListItemClickListener owner, CommonDialog d) {
        this.owner = owner;
        this.dialog = d;
    }

    @Override
    public final void onClick(View v) {
        // Switches MainTabActivity to the MyInfo tab first, then cancels the dialog.
        MainTabActivity.showMyInfo();
        dialog.cancel();
    }
}
