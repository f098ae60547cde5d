/*
 * Runs the app from Splash to every tab and saves a PNG of each screen, so the screens can be
 * looked at without a phone. run sets the device id of user 1001 and builds Splash. It waits for
 * Splash to start the tab screen and builds MainTabActivity from that intent. Then it switches to
 * each tag in a fixed order and builds that tab's activity from its content intent. save drives
 * the main looper for a while before drawing the window's decor view into a bitmap and writing it
 * under the screens directory.
 */
package com.obritor.paipaidianjoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.telephony.TelephonyManager;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.TestServer;

/**
 * The start command (see README), not a test: launches Splash on the Robolectric device against
 * the stand-in server, follows it to the tab screen and saves a PNG of each screen it reached in
 * target/screens. Robolectric can't embed a tab's activity, so each tab's screen is started from
 * the tab's own intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRun {
    private final File screens = new File("target/screens");

    private void save(Activity activity, String name) throws Exception {
        // Forty rounds of idling the main looper with a 50 ms sleep give background loads about
        // two seconds to post their results before the picture is taken.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view with zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }

    @Test
    public void run() throws Exception {
        // mkdirs does nothing when the directory already exists, so runs can be repeated; files
        // with the same names are overwritten.
        screens.mkdirs();
        TestServer.get();
        shadowOf((TelephonyManager) Device.context().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(Device.DEVICE_ID);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        save(splash, "0-splash");
        // Splash starts the tab screen on its own, after its sign-in round trip, so the intent is
        // polled for instead of read at once.
        TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        save(main, "1-tabs");
        TabHost tabs = main.getTabHost();
        // Each tag must match one that MainTabActivity registers; the order sets the numbers in
        // the file names.
        String[] tags = {"trylucky_tab", "convert_tab", "myinfo_tab", "rank_tab", "notify_tab"};
        for (int i = 0; i < tags.length; i++) {
            tabs.setCurrentTabByTag(tags[i]);
            // The activity class comes from the current tab spec's content intent; asSubclass
            // throws ClassCastException if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(shadowOf(shadowOf(tabs).getCurrentTabSpec())
                    .getContentAsIntent().getComponent().getClassName()).asSubclass(Activity.class);
            // File names continue after "0-splash" and "1-tabs", so the first tag gives "2-"
            // followed by the class's simple name.
            save(Robolectric.buildActivity(screen, shadowOf(shadowOf(tabs).getCurrentTabSpec())
                    .getContentAsIntent()).setup().get(), (i + 2) + "-" + screen.getSimpleName());
        }
    }
}
