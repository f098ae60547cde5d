/*
 * Drives the launch screen through the shared test server in three ways: a normal sign-in, a newer
 * version offered by the server, and each launch failure in turn. The tests change process-wide
 * state: a system property naming the parameters file, the server's records and reply mode, and
 * the shadowed connectivity, wifi and telephony services. Each case puts that state back before
 * the next one, so later cases and other test classes see the usual launch.
 */
package com.obritor.paipaidianjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Clears the parameters-file property even when a test fails before its own clear, so a failed
     * run cannot leave later launches reading the partial file.
     */
    @After
    public void restoreParameters() {
        System.clearProperty("online_params");
    }

    @Test
    public void launchLogsInAndOpensTabs() throws Exception {
        // Device.signIn returns the intent the launch ends with; it must name the tab screen, and
        // the user fields must hold user 1001's server record.
        Intent next = Device.signIn();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", UserInfo.userId);
        assertEquals("幸运星", UserInfo.nickname);
        assertEquals(200, UserInfo.curChance);
        assertEquals("official", Device.context().getSharedPreferences("channel", 0).getString("curchannel", ""));
    }

    @Test
    public void newerVersionBringsUpdateThatDownloadsAndInstalls() throws Exception {
        // The server's settings record is changed in place; the finally block puts the version
        // back to 10 so that other tests are not offered an update.
        Map<String, String> settings = TestServer.get().data.records("settings").get(0);
        settings.put("luckyver", "11");
        try {
            // Sets the phone's device id before the launch screen starts, so the launch can
            // identify the device.
            shadowOf((TelephonyManager) Device.context().getSystemService(Context.TELEPHONY_SERVICE))
                    .setDeviceId(Device.DEVICE_ID);
            Robolectric.buildActivity(Splash.class).setup();
            // The prompt arrives only after a server round trip, so the test polls for it instead
            // of asserting at once.
            TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
            // Pressing the positive button downloads the package; the next started activity is the
            // installer view for the downloaded file, which must not be empty.
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.await(() -> shadowOf(Device.context()).peekNextStartedActivity() != null);
            Intent install = shadowOf(Device.context()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(install.getData().getPath()).length() > 0);
        } finally {
            settings.put("luckyver", "10");
        }
    }

    @Test
    public void eachFailureEndsInItsDialogAndQuits() throws Exception {
        // Starts the server if it is not running, since Splash contacts it during setup.
        TestServer.get();
        Context context = Device.context();
        // A parameters file that sets only chancetormb, so every other parameter the launch reads
        // is missing and configuration fails.
        File noKey = File.createTempFile("params", ".properties");
        try (FileWriter out = new FileWriter(noKey)) {
            out.write("chancetormb=20\n");
        }
        System.setProperty("online_params", noKey.getPath());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("获取配置信息失败，请稍后再试", Device.dialogText(R.id.dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_Left).performClick();
        assertTrue(splash.isFinishing());
        System.clearProperty("online_params");

        // Keeps the real active network so it can be put back after the no-network case.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the launch shows the network dialog; its start-network button
        // opens the wireless settings and quits.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_startnet)).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // an unreadable login reply ends as a failed login does
        TestServer.truncateReplies();
        try {
            Robolectric.buildActivity(Splash.class).setup();
            // truncateReplies stays in force until fresh(null) in the finally block, which
            // restores whole replies even if the wait fails.
            TestServer.await(() -> "获取配置信息失败，请稍后再试".equals(Device.dialogText(R.id.dialog_title)));
        } finally {
            TestServer.fresh(null);
        }
        assertEquals("获取数据出错", ShadowToast.getTextOfLatestToast());

        // Clears the signed-in user and removes both the wifi MAC address and the device id,
        // leaving no way to identify the phone; the launch must then quit without starting any
        // screen.
        DeviceInfo.resetUserInfo();
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("无法获取手机信息，程序将退出", Device.dialogText(R.id.dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_Left).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
