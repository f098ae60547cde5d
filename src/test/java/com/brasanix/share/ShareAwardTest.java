/*
 * Runs the weibo share flow end to end against TestServer. Splash logs the user in with 200
 * chances. ShareAwardTask starts the SDK's share screen, and the test clicks its share button. The
 * test then waits for the award toast and checks that the count reached 205, a gain of 5, and that
 * the server recorded the shared text as the post's content.
 */
package com.brasanix.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brasanix.share.android.activity.MCShareAppActivity;
import com.obritor.paipaidianjoy.GetChance_A;
import com.obritor.paipaidianjoy.Splash;
import com.obritor.paipaidianjoy.user.ShareAwardTask;
import com.obritor.paipaidianjoy.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.TestServer;

/** The weibo task of the get-chance screen: a share through the SDK earns award_shareweibo chances from the app server. */
@RunWith(RobolectricTestRunner.class)
public class ShareAwardTest {

    @Test
    public void sharedWeiboEarnsAwardChances() throws Exception {
        // fresh(null) starts each run from a clean server state, so the login always begins at 200
        // chances.
        TestServer.fresh(null);
        Context context = RuntimeEnvironment.getApplication();
        // A fixed device id makes the launch log in the same user on every run.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
        // the launch logs user 1001 in (200 chances) and sets up the app server's key
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash starts its next screen only after the login reply has arrived, so once that
        // screen appears UserInfo has been filled in.
        TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(200, UserInfo.curChance);
        GetChance_A chance = Robolectric.buildActivity(GetChance_A.class).setup().get();
        // GetChance_A's weibo task (its list shows no weibo row, so called as the task does)
        ShareAwardTask.shareText("抽奖赢机会 #幸运拍拍#", "http://127.0.0.1/app.apk", "抽奖赢机会 #幸运拍拍#", chance);
        Intent share = shadowOf(chance).getNextStartedActivity();
        // Other activities started along the way are skipped until the share screen's intent is
        // found.
        while (!share.getComponent().getClassName().equals(MCShareAppActivity.class.getName())) {
            share = shadowOf(chance).getNextStartedActivity();
        }
        MCShareAppActivity screen = Robolectric.buildActivity(MCShareAppActivity.class, share).setup().get();
        Button button = (Button) find(screen.getWindow().getDecorView());
        // The share button is not clicked until it becomes enabled.
        TestServer.await(button::isEnabled);
        button.performClick();

        // The toast appears after the server's reply; 205 minus the 200 from login is the award of
        // 5 named in the toast.
        TestServer.await(() -> "获得5个机会".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(205, UserInfo.curChance);
        assertEquals("抽奖赢机会 #幸运拍拍#",
                TestServer.get().data.records("sharePost").get(0).get("content"));
    }

    /**
     * Depth-first search of the view tree that returns the first Button with the share label, or
     * null if there is none.
     */
    private static View find(View view) {
        if (view instanceof Button && "分享".equals(((Button) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
