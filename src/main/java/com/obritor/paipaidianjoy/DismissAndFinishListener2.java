package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.view.View;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class DismissAndFinishListener2 implements View.OnClickListener {
    private final CommonDialog dialog;
    private final Activity activity;
    private QuitPromptHelper owner;
    DismissAndFinishListener2(QuitPromptHelper owner, CommonDialog dialog,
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
