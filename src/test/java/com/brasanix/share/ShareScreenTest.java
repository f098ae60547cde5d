/*
 * Drives the share screen that ShareLauncher opens from a bare host activity, then checks what
 * reaches TestServer's "sharePost" records and the registered listener. shareFrom registers a
 * listener that counts into the shares field and starts the share, with or without a picture. It
 * then builds MCShareAppActivity from the intent the host recorded, waits for the share button to
 * enable and clicks it. clearListener removes the listener after each test, so ShareLauncher never
 * holds a finished test's counter.
 */
package com.brasanix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.callback.ShareLauncher;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.TestServer;

/** The share screen as the app opens it through ShareLauncher, sharing to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    private static final String PIC = "http://127.0.0.1:8866/share/pic.png";
    /**
     * Raised only by the listener that shareFrom registers; JUnit makes a new instance for each
     * test, so every test starts at 0.
     */
    private int shares;

    @After
    public void clearListener() {
        // The listener is set through a static call, so it outlives the test instance unless
        // cleared here.
        ShareLauncher.setListener(null);
    }

    @Test
    public void sharedPictureGoesToService() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        shareFrom(host, true, "抽奖赢大奖 #幸运拍#");

        // Waiting on the listener count shows the share finished before the records are read.
        TestServer.await(() -> shares == 1);
        List<Map<String, String>> posts = TestServer.get().data.records("sharePost");
        // The last record is checked because earlier tests in the same run can leave their own
        // posts in the shared server data.
        assertEquals(PIC, posts.get(posts.size() - 1).get("pic"));
    }

    @Test
    public void refusedShareSaysSoAndFiresNothing() throws Exception {
        // Counted before sharing, so the later equality shows the refused share added no record,
        // whatever earlier tests posted.
        int posts = TestServer.get().data.records("sharePost").size();
        Activity host = Robolectric.setupActivity(Activity.class);
        // the service takes at most 140 characters
        MCShareAppActivity screen = shareFrom(host, false, "长".repeat(141));

        TestServer.await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused share must not call the listener, even though the screen did try to share.
        assertEquals(0, shares);
        assertEquals(posts, TestServer.get().data.records("sharePost").size());
        // The screen stays open with its button enabled again, so the user can retry.
        assertFalse(screen.isFinishing());
        assertTrue(button(screen, "分享").isEnabled());
    }

    /** Opens the share screen the way ShareAwardTask does, waits for the weibo list and presses share. */
    private MCShareAppActivity shareFrom(Activity host, boolean withPic, String content) throws Exception {
        // The returned server is unused; the call only makes sure TestServer is obtained before
        // the screen is created.
        TestServer.get();
        ShareLauncher.setListener(() -> shares++);
        if (withPic) {
            // The content string is passed twice, once before the link and once after it, in both
            // branches.
            ShareLauncher.startShareWithPic(content, PIC, "http://127.0.0.1/app.apk", content, host);
        } else {
            ShareLauncher.startShare(content, "http://127.0.0.1/app.apk", content, host);
        }
        // ShareLauncher's start is only recorded on the host's shadow, so the screen has to be
        // built by hand from that recorded intent.
        MCShareAppActivity screen = Robolectric.buildActivity(MCShareAppActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Button share = button(screen, "分享");
        // A click made before the button enables would be lost, so the test polls first.
        TestServer.await(share::isEnabled);
        share.performClick();
        return screen;
    }

    private static Button button(Activity activity, String text) {
        return (Button) find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches the tree depth first in child order and returns the first Button whose label equals
     * text exactly, or null; a null result makes the caller's next call on the button throw
     * NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
