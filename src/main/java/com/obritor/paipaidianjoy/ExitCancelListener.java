package com.obritor.paipaidianjoy;

import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class ExitCancelListener implements View.OnClickListener {
    private final CommonDialog dialog;
    private GoodsListItemClickListener owner;

    ExitCancelListener(GoodsListItemClickListener owner, CommonDialog d) {
        this.owner = owner;
        this.dialog = d;
    }

    @Override
    public final void onClick(View v) {
        // Cancel does the same as confirm: it switches to the MyInfo tab, then cancels the dialog.
        MainTabActivity.showMyInfo();
        dialog.cancel();
    }
}
