/*
 * Sets up the Robolectric phone that the other tests sign in with. launch clears DeviceInfo's user
 * data, gives TelephonyManager the chosen device id and builds Splash. It waits until Splash
 * starts its next activity and returns that intent, so the caller can build the tab screen from
 * it. The remaining helpers read text from activities and from the latest dialog.
 */
package com.obritor.paipaidianjoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.obritor.paipaidianjoy.user.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.TestServer;

/** The phone the tests use: its ids, the launch through Splash, and what the screens show. */
final class Device {
    /** The device id of user 1001 in the stand-in's data. */
    static final String DEVICE_ID = "860000000000001";

    private Device() {
    }

    static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches Splash on this phone and waits for it to open the tab screen; returns that intent. */
    static Intent launch(String deviceId) throws Exception {
        TestServer.get();
        // Cleared before Splash is built, so Splash starts from no user info left over from an
        // earlier launch.
        DeviceInfo.resetUserInfo();
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(deviceId);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // peek leaves the intent queued, so the get on the next line can still take it; polling
        // with get would remove it during the wait.
        TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Signs in as user 1001 through Splash. */
    static Intent signIn() throws Exception {
        return launch(DEVICE_ID);
    }

    /**
     * Takes the activity through create, start and resume with no intent and returns it; it is not
     * tracked for later teardown.
     */
    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The text of the latest dialog's view with the given id; null when it has no such view. */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cast assumes the view with this id is a TextView; a missing dialog or view gives
        // null, not an exception.
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static String text(Activity activity, int id) {
        // Unlike dialogText, a missing view here throws NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
