package com.obritor.paipaidianjoy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obritor.paipaidianjoy.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchLogsInAndOpensTabs() throws Exception {
        TestServer.get();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        TestServer.await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", UserInfo.userId);
        assertEquals(200, UserInfo.curChance);
    }
}
