/*
 * On click, reads the typed code from the dialog's inputfriend_code field and sets GetChance_A's
 * awardType. It then shows the activity's dialog 1, builds the request XML from the static
 * UserInfo values, and queues it on netClient as an updateChance task.
 */
package com.obritor.paipaidianjoy;

import android.view.View;
import android.widget.EditText;

import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.xml.AwardResultParser;

import java.io.IOException;

/**
 * Sends the invite code typed in the invite dialog as the inviting user, an updateChance of
 * awardType 2; GetChance_A's onResponse closes the dialog and shows the gain.
 */
final class InviteClickListener implements View.OnClickListener {
    private final View dialogView;
    private GetChance_A activity;
    InviteClickListener(GetChance_A activity, View dialogView) {
        this.activity = activity;
        this.dialogView = dialogView;
    }
    public final void onClick(View view) {
        String inviteCode = ((EditText) dialogView.findViewById(R.id.inputfriend_code)).getText()
                .toString();
        activity.awardType = 2;
        activity.showDialog(1);
        String chanceRequestXml = null;
        try {
            // The award type "2" is the third argument and the invite code the ninth; the five
            // values between them and the last two stay empty.
            chanceRequestXml = AwardResultParser.buildRequestXml(UserInfo.userId,
                    UserInfo.macAddress, "2", "", "", "", "", "", inviteCode, "", "");
        } catch (IOException e) {
        }
        activity.netClient.requestTask("updateChance", chanceRequestXml);
    }
}
