/*
 * Tests the goods list, its notices and the goods detail screen with bidding and settling, using
 * TestServer's seeded goods and user records. Screens opened through open are kept in started and
 * are paused, stopped and destroyed after each test. The server data is made fresh before and
 * after every test, because tests edit records in place through record. openList signs in through
 * Device, keeps the tab screen only so currentTab can read the selected tab, and waits for the
 * grid to show three goods. openDetail taps a grid cell and builds the detail screen from the
 * intent that the tap started.
 */
package com.obritor.paipaidianjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.TestServer;

/** The goods list, opening a goods and its detail screen with bidding. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Holds only screens built through open; the tab screen in openList is not listed and is never
     * torn down here.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainTabActivity tabs;

    @Before
    public void freshServer() throws Exception {
        // Called with null both before and after each test, so every test starts from the seeded
        // records and leaves them for other classes.
        TestServer.fresh(null);
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        TestServer.fresh(null);
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        started.add(screen);
        return screen.get();
    }

    private static Map<String, String> record(String kind, int index) throws IOException {
        // Returns the map the server itself holds, so a test's put or remove changes what the
        // server replies with afterwards.
        return TestServer.get().data.records(kind).get(index);
    }

    /** Signs in, creates the tab screen and opens the goods list tab, waiting for the grid. */
    private goods_list_A openList() throws Exception {
        tabs = Robolectric.buildActivity(MainTabActivity.class, Device.signIn()).setup().get();
        goods_list_A list = open(goods_list_A.class, null);
        // The adapter is set before its cells are laid out, so the wait needs both a non-null
        // adapter and three child views.
        TestServer.await(() -> list.gridView.getAdapter() != null && list.gridView.getChildCount() == 3);
        return list;
    }

    private String currentTab() {
        // The selected tab is identified by the class name in its content intent, which the tests
        // compare with activity class names.
        return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent()
                .getComponent().getClassName();
    }

    private goods_detail_A openDetail(goods_list_A list, int position) throws Exception {
        // The grid position is passed as both the position and the item id.
        list.gridView.performItemClick(list.gridView.getChildAt(position), position, position);
        goods_detail_A detail = open(goods_detail_A.class, shadowOf(list).getNextStartedActivity());
        TestServer.await(() -> detail.loaded);
        return detail;
    }

    private static void tapDialogButton() {
        // Throws NullPointerException if no dialog has been shown, or if the latest one has no
        // left button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_Left).performClick();
    }

    @Test
    public void listShowsWinnersGoodsPicturesRemindersAndNewMessages() throws Exception {
        // The second goods gets a picture file that cannot be loaded; the grid's second cell is
        // checked for the default image below.
        record("goods", 1).put("thumbpic", "missing_s.png");
        goods_list_A list = openList();
        TestServer.await(() -> Device.text(list, R.id.goods_list_luckyuser).length() > 0);
        // Each winner is followed by four spaces, including the last one.
        assertEquals("恭喜小马哥以1.28元拍得50元话费    恭喜幸运星以0.86元拍得Q币100个    ",
                Device.text(list, R.id.goods_list_luckyuser));
        // the ticker has the focus that its marquee needs to scroll through the winners
        assertTrue(list.findViewById(R.id.goods_list_luckyuser).isFocused());
        assertEquals("我的机会：200", Device.text(list, R.id.title_left));
        View first = list.gridView.getChildAt(0);
        assertEquals("50元话费", ((TextView) first.findViewById(R.id.good_text_item)).getText().toString());
        ImageView picture = first.findViewById(R.id.good_image_item);
        // The first cell's picture counts as loaded once its bitmap is 64 pixels wide.
        TestServer.await(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
        // a picture that can't be loaded leaves the default one
        Field loader = GoodsGridAdapter.class.getDeclaredField("imageLoader");
        loader.setAccessible(true);
        Map<?, ?> loaded = ((ImageLoader) loader.get(list.gridView.getAdapter())).cache;
        // The cache reaches three entries even though one of the three pictures cannot be loaded.
        TestServer.await(() -> loaded.size() == 3);
        // Idling the main looper runs any image update still posted, so the check sees the final
        // drawable.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView missing = list.gridView.getChildAt(1).findViewById(R.id.good_image_item);
        assertEquals(R.drawable.img_default, shadowOf(missing.getDrawable()).getCreatedFromResId());

        // a reminder one minute before each goods' bidding, each posting its own notification opening the app
        // (goods 1 and 2 start at the same moment)
        ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));
        // Three alarms for three goods, even though two of them share a start time, so neither
        // reminder replaces the other.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Each alarm's PendingIntent is sent directly instead of moving the clock forward to the
        // alarm time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarm.operation.send();
        NotificationManager notices = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.await(() -> shadowOf(notices).getAllNotifications().size() == 3);
        // Notifications are looked up by tag and id 0, so each goods posts under its own name as
        // tag and all share id 0.
        Notification notice = shadowOf(notices).getNotification("蓝牙耳机", 0);
        assertEquals("蓝牙耳机一分钟后开始竞拍", shadowOf(notice).getContentText().toString());
        assertEquals(Splash.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        TextView news = list.findViewById(R.id.goods_list_notice);
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals("新消息", news.getText().toString());
        // The click switches the tab screen to ServerNotifyActivity and hides the label.
        news.performClick();
        assertEquals(ServerNotifyActivity.class.getName(), currentTab());
        assertEquals(View.GONE, news.getVisibility());
    }

    @Test
    public void failingNetworkShowsTheAppsMessageAndClosesTheList() throws Exception {
        // The sign-in happens before the proxy is installed, so only the list's own requests fail.
        Device.signIn();
        // the network fails: every connection goes through a proxy whose port refuses it
        ProxySelector network = ProxySelector.getDefault();
        // The default ProxySelector is shared by the whole JVM; the finally block puts the old one
        // back, so later tests and TestServer traffic are not cut off.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        goods_list_A list;
        try {
            list = open(goods_list_A.class, null);
            TestServer.await(() -> "网络连接失败，请稍后再试".equals(Device.dialogText(R.id.dialog_title)));
        } finally {
            ProxySelector.setDefault(network);
        }
        // Tapping the dialog's button is what finishes the list.
        tapDialogButton();
        assertTrue(list.isFinishing());
    }

    @Test
    public void phoneGoodsNeedElevenDigitsQqGoodsAQqOthersNeither() throws Exception {
        // Ten digits, one short of the eleven the first goods requires.
        record("user", 0).put("phonenum", "1380000000");
        record("user", 0).put("qq", "");
        goods_list_A list = openList();
        // Each tap runs the goods' requirement check; the check shows a dialog instead of starting
        // the detail screen.
        list.gridView.performItemClick(list.gridView.getChildAt(0), 0, 0);
        assertEquals("此商品需要填写11位手机号码才能参与", Device.dialogText(R.id.dialog_msg));
        assertEquals("去填写", Device.dialogText(R.id.dialog_btn_Left));
        tapDialogButton();
        assertEquals(MyInfoActivity.class.getName(), currentTab());

        list.gridView.performItemClick(list.gridView.getChildAt(1), 1, 1);
        assertEquals("此商品需要填写QQ号码才能参与", Device.dialogText(R.id.dialog_msg));
        MainTabActivity.showTryLucky(); // back on the goods tab, so the next switch shows
        tapDialogButton();
        assertEquals(MyInfoActivity.class.getName(), currentTab());
        // The QQ goods did not open its detail screen, so no intent was started.
        assertNull(shadowOf(list).getNextStartedActivity());

        list.gridView.performItemClick(list.gridView.getChildAt(2), 2, 2);
        // The third goods has neither requirement and opens its detail with goodsid "3".
        assertEquals("3", shadowOf(list).getNextStartedActivity().getStringExtra("goodsid"));
    }

    @Test
    public void detailRefreshesCountsDownTakesBidsAndShowsTheWinner() throws Exception {
        goods_detail_A detail = openDetail(openList(), 0);
        assertEquals("50元话费", Device.text(detail, R.id.goods_name));
        assertEquals("市场价：50元", Device.text(detail, R.id.goods_beforeprice));
        assertEquals("每次出价消耗1个机会，获奖后充值到：13800000001", Device.text(detail, R.id.goods_phone));
        assertEquals("已成交：12件", Device.text(detail, R.id.goods_salesnum));
        assertEquals("当前价：0.35元", Device.text(detail, R.id.goods_price));
        TextView price = detail.findViewById(R.id.goods_price);
        // Before any bid the price is drawn in rgb(205, 102, 0); after this user's own bid it
        // turns red, as checked below.
        assertEquals(Color.rgb(205, 102, 0), price.getCurrentTextColor());
        assertEquals("还没有人出价", Device.text(detail, R.id.goods_owner));
        // with the refresh spinner up, both buttons stay on the screen
        detail.progressBar.setVisibility(View.VISIBLE);
        // Polled, not asserted, because the layout settles only after the spinner is shown.
        TestServer.await(() -> onScreen(detail.findViewById(R.id.btn_goods_auction))
                && onScreen(detail.findViewById(R.id.btn_get_coins)));
        TestServer.await(() -> Device.text(detail, R.id.goods_remaintime).equals("正在竞拍"));
        TestServer.await(() -> detail.imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) detail.imageView.getDrawable()).getBitmap().getWidth() == 160);

        detail.findViewById(R.id.btn_goods_auction).performClick();
        TestServer.await(() -> Device.text(detail, R.id.goods_price).equals("当前价：0.36元"));
        assertEquals(Color.rgb(255, 0, 0), price.getCurrentTextColor());
        assertEquals("最后出价：我", Device.text(detail, R.id.goods_owner));
        // One bid costs the first goods one chance, so the server's 200 drops to 199.
        assertEquals("199", record("user", 0).get("curchance"));
        // started.get(0) is the list from openList; pausing and resuming it makes it show the new
        // chance count.
        started.get(0).pause().resume();
        assertEquals("我的机会：199", Device.text((goods_list_A) started.get(0).get(), R.id.title_left));
        // the bid restarted the 20 s countdown
        TestServer.await(() -> Device.text(detail, R.id.goods_remaintime).matches("00时00分1\\d秒"));

        // the countdown runs out: the goods settles to this user at the next refresh
        record("goods", 0).put("limittime", String.valueOf(System.currentTimeMillis()));
        detail.requestGoodDetail();
        TestServer.await(() -> Device.text(detail, R.id.goods_remaintime).equals("已结束"));
        assertEquals("幸运得主：我", Device.text(detail, R.id.goods_owner));
        assertEquals("成交价：0.36元", Device.text(detail, R.id.goods_price));
        assertEquals("恭喜您", Device.dialogText(R.id.dialog_title));
        assertEquals("您拍中了此商品，奖品将尽快发放！", Device.dialogText(R.id.dialog_msg));
        tapDialogButton();

        // This button finishes the detail screen and selects the GetChance_A tab.
        detail.findViewById(R.id.btn_get_coins).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(GetChance_A.class.getName(), currentTab());
    }

    @Test
    public void bidWithTooFewChancesShowsTheServersMessageAndCloses() throws Exception {
        goods_detail_A detail = openDetail(openList(), 0);
        // The chances are cleared after the detail has loaded, so only the bid request sees zero.
        record("user", 0).put("curchance", "0");
        detail.findViewById(R.id.btn_goods_auction).performClick();
        TestServer.await(() -> "您的机会不足，请先获取机会".equals(Device.dialogText(R.id.dialog_title)));
        // A refused bid leaves the shown price as it was.
        assertEquals("当前价：0.35元", Device.text(detail, R.id.goods_price));
        tapDialogButton();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void unreadableRepliesShowTheDataError() throws Exception {
        goods_list_A list = openList();
        goods_detail_A detail = openDetail(list, 0);
        // From here on the server's replies are cut short, so every request's reply fails to
        // parse.
        TestServer.truncateReplies();
        detail.requestGoodDetail();
        TestServer.await(() -> "获取数据出错".equals(Device.dialogText(R.id.dialog_title)));
        detail.findViewById(R.id.btn_goods_auction).performClick();
        // The bid's reply is handled once its progress dialog closes, so the following asserts see
        // its outcome.
        TestServer.await(() -> !detail.progressDialog.isShowing());
        assertEquals("获取数据出错", Device.dialogText(R.id.dialog_title));
        assertEquals("当前价：0.35元", Device.text(detail, R.id.goods_price));

        // the winners ticker of a list opened now
        open(goods_list_A.class, null);
        TestServer.await(() -> "获取数据出错".equals(Device.dialogText(R.id.dialog_title)));
    }

    @Test
    public void goodsWithoutABetSequenceStillRefreshesAndTakesBids() throws Exception {
        // The first goods loses its betsequence field before the detail screen loads it.
        record("goods", 0).remove("betsequence");
        goods_detail_A detail = openDetail(openList(), 0);
        detail.requestGoodDetail();
        detail.findViewById(R.id.btn_goods_auction).performClick();
        TestServer.await(() -> Device.text(detail, R.id.goods_price).equals("当前价：0.36元"));
    }

    @Test
    public void goodsNotBegunCountsDownToItsStartEachSecond() throws Exception {
        goods_detail_A detail = openDetail(openList(), 2);
        // The third goods has not begun, so the countdown shows under an hour left to its start.
        TestServer.await(() -> Device.text(detail, R.id.goods_remaintime).matches("00时59分\\d\\d秒"));
        assertEquals("还没有人出价", Device.text(detail, R.id.goods_owner));
        // before bidding begins the detail is refreshed every 20 s, so this change is the ticker's
        String shown = Device.text(detail, R.id.goods_remaintime);
        TestServer.await(() -> !Device.text(detail, R.id.goods_remaintime).equals(shown));
        // Consecutive values differ by exactly one second, for example 3582 before and 3581 after.
        assertEquals(seconds(shown) - 1, seconds(Device.text(detail, R.id.goods_remaintime)));
    }

    /** Whether the view lies wholly inside its window, where a finger reaches it. */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view must be shown, have a height, and have its bottom edge no lower than the root
        // view's height.
        return view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    private static int seconds(String remaining) {
        // Reads the two-digit minutes at offset 3 and seconds at offset 6 and ignores the hours;
        // "00时59分42秒" gives 59 * 60 + 42 = 3582.
        return Integer.parseInt(remaining.substring(3, 5)) * 60 + Integer.parseInt(remaining.substring(6, 8));
    }

    @Test
    public void anotherUsersWinShowsTheirIdWithoutCongratulations() throws Exception {
        goods_list_A list = openList();
        // Set after the list has loaded, so only the detail screen's request sees user 1002 as the
        // winner.
        record("goods", 1).put("bingouserid", "1002");
        goods_detail_A detail = openDetail(list, 1);
        // The second goods costs two chances per bid, and its recharge target differs from the
        // first goods'.
        assertEquals("每次出价消耗2个机会，获奖后充值到：10001", Device.text(detail, R.id.goods_phone));
        assertEquals("幸运得主：1002", Device.text(detail, R.id.goods_owner));
        assertEquals("已结束", Device.text(detail, R.id.goods_remaintime));
        // Every dialog shown during the test is scanned; dialogs without a title view pass.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.dialog_title);
            assertTrue(title == null || !title.getText().toString().equals("恭喜您"));
        }
    }
}
