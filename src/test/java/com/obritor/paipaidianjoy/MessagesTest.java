/*
 * Covers three screens that only read from the test server: the recent-deals list, the system and
 * personal messages, and the help page in a web view. Every test starts and ends with fresh(null),
 * so the server's records and reply mode are the starting ones. The setup signs in as user 1001
 * and builds the tab screen first. List rows fill only after a server reply, so each check polls
 * with TestServer.await before reading the list's children.
 */
package com.obritor.paipaidianjoy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.paipaidianjoy.network.NetworkClient;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.PageLoadShadow;
import standin.TestServer;

/** The winners list, the messages and the help page. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The unread flag's colour; a read row's flag has colour 0, fully transparent.
     */
    private static final int UNREAD = Color.argb(255, 230, 180, 80);

    @Before
    public void signIn() throws Exception {
        TestServer.fresh(null);
        // The sign-in intent is passed to the tab screen so it opens as it does after a real
        // launch.
        Robolectric.buildActivity(MainTabActivity.class, Device.signIn()).setup();
    }

    @After
    public void freshServer() throws Exception {
        TestServer.fresh(null);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The flag view's background must be a ColorDrawable or the cast fails; position counts the
     * list's child views, so the list must already be laid out.
     */
    private static int flag(ListView list, int position) {
        return ((ColorDrawable) list.getChildAt(position).findViewById(R.id.item_flag).getBackground()).getColor();
    }

    @Test
    public void winnersListShowsRecentDeals() throws Exception {
        RankListActivity rank = Device.start(RankListActivity.class);
        ListView deals = rank.findViewById(R.id.Rank_tablePaiHis);
        TestServer.await(() -> deals.getChildCount() == 2);
        View first = deals.getChildAt(0);
        assertEquals("50元话费", rowText(first, R.id.item_goodname));
        assertEquals("用户1002 消耗40个机会", rowText(first, R.id.item_nickname));
        assertEquals("成交价：1.28元", rowText(first, R.id.item_dealprice));
        // Formatted with the default time zone, as the screen's row is, so the expected day
        // matches wherever the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1765000000000L)),
                rowText(first, R.id.item_time));
        assertEquals("Q币100个", rowText(deals.getChildAt(1), R.id.item_goodname));
    }

    @Test
    public void noDealsYetOrAnUnreadableReplySaySo() throws Exception {
        // Clearing the server's deal records gives an empty reply, which the screen reports with a
        // toast instead of rows.
        TestServer.get().data.records("deal").clear();
        Device.start(RankListActivity.class);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无成交记录", ShadowToast.getTextOfLatestToast());

        TestServer.truncateReplies();
        Device.start(RankListActivity.class);
        // Waiting for a count of two tells the second toast apart from the first, whose text stays
        // the latest until the new one shows.
        TestServer.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("获取数据出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesFlagUnreadAndMarkThemRead() throws Exception {
        ServerNotifyActivity notify = Device.start(ServerNotifyActivity.class);
        ListView system = notify.findViewById(R.id.servernotify_list_system);
        ListView personal = notify.findViewById(R.id.servernotify_list_person);
        TestServer.await(() -> system.getChildCount() == 2);
        assertEquals("欢迎来到幸运拍拍！", rowText(system.getChildAt(0), R.id.item_message));
        assertEquals("2026-12-10 12:00", rowText(system.getChildAt(1), R.id.item_time));
        // Row 0 is read and row 1 is unread, so the two flags differ.
        assertEquals(0, flag(system, 0));
        assertEquals(UNREAD, flag(system, 1));
        TextView systemTab = notify.findViewById(R.id.servernotify_tab_system);
        TextView personTab = notify.findViewById(R.id.servernotify_tab_person);
        // the unread dot beside the 14px labels is small
        assertEquals(16, systemTab.getCompoundDrawables()[0].getIntrinsicWidth());
        assertEquals(16, personTab.getCompoundDrawables()[0].getIntrinsicHeight());

        personTab.performClick();
        TestServer.await(() -> personal.getChildCount() == 1);
        assertEquals(View.VISIBLE, personal.getVisibility());
        assertEquals(View.GONE, system.getVisibility());
        assertEquals("您拍得的Q币100个已发放", rowText(personal.getChildAt(0), R.id.item_message));
        assertEquals(UNREAD, flag(personal, 0));
        // Clicking the row clears its flag at once, before any reply, and the screen then sends
        // the status update to the server.
        personal.performItemClick(personal.getChildAt(0), 0, 0);
        assertEquals(0, flag(personal, 0));
        // the status update's reply, which carries no list, leaves the lists as they are
        Field requester = ServerNotifyActivity.class.getDeclaredField("systemRequester");
        requester.setAccessible(true);
        NetworkClient client = (NetworkClient) requester.get(notify);
        TestServer.await(() -> client.getActionName().equals("modifyMessageStatus"));
        // Record 2 of the server's message records is the personal message just clicked; status 1
        // marks it read.
        assertEquals("1", TestServer.get().data.records("message").get(2).get("status"));
        assertEquals(1, personal.getAdapter().getCount());
    }

    @Test
    @Config(shadows = PageLoadShadow.class)
    public void helpPageLoadsAndItsApkLinkDownloadsAndHandsBackTheFile() throws Exception {
        goods_list_A list = Device.start(goods_list_A.class);
        list.findViewById(R.id.help).performClick();
        web page = Robolectric.buildActivity(web.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("帮助", Device.text(page, R.id.titile));
        WebView view = page.findViewById(R.id.webView1);
        // The page loads after the screen starts, so the test polls until the help address is the
        // last loaded URL.
        TestServer.await(() -> "http://127.0.0.1:8866/lucky/help.html".equals(shadowOf(view).getLastLoadedUrl()));
        // PageLoadShadow records the thread that called the load, which must be the main thread.
        assertEquals(Looper.getMainLooper().getThread(), PageLoadShadow.loader);

        // the page's download link: the WebView loads it and hands the package to the download listener
        String apk = "http://127.0.0.1:8866/lucky/lucky.apk";
        // Passing the link to the web view client makes the view load it, as a tap on the link
        // would.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, apk);
        TestServer.await(() -> apk.equals(shadowOf(view).getLastLoadedUrl()));
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        // After the download the screen finishes with RESULT_OK and names the saved file in its
        // result extra.
        TestServer.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        File file = new File(shadowOf(page).getResultIntent().getStringExtra("com.obritor.mylucky.downfilename"));
        // The saved file must match the served package byte for byte.
        try (InputStream served = getClass().getResourceAsStream("/standin/www/lucky.apk")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        // opened without an address, the page still takes the back key
        web bare = Robolectric.buildActivity(web.class).setup().get();
        assertTrue(bare.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
