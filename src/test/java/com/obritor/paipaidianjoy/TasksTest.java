/*
 * Tests the tasks tab and what its rows lead to: the daily sign-on, the offer wall whose points
 * return as chances, the download award and the other task screens. Each test starts from fresh
 * server data, clears the offer-wall SDK's static singletons and grants the phone-state
 * permission. It then launches as a device, builds the tasks tab from its tab spec and taps rows.
 * The server's user and adAccount records are read and changed directly to set up a day or a
 * balance and to check what the app wrote. nextToast and open wait on server replies, while
 * toastNow asserts a toast that appears without any reply.
 */
package com.obritor.paipaidianjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.zalbevo.ZalbevoOfferActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TestServer;

/** The tasks tab, the offer wall's points coming back as chances, the download award. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    @Before
    public void setUp() throws Exception {
        TestServer.fresh(null);
        // The offer-wall SDK keeps its session, and the device id read for it, across tests.
        for (String singleton : new String[] {"ZalbevoSession.instance", "AdTracker.gInstance"}) {
            // Each entry is "Class.field"; the class is loaded by its full name and the static
            // field is set to null.
            String[] part = singleton.split("\\.");
            Field f = Class.forName("com.zalbevo." + part[0]).getDeclaredField(part[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Lets the app read the phone state, through which the device id is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Other classes share the server and count on its starting data. */
    @After
    public void tearDown() throws Exception {
        TestServer.fresh(null);
    }

    @Test
    public void taskRowsFollowOnlineParametersAndLeadToTheirScreens() throws Exception {
        GetChance_A tasks = openTasks().get();
        assertEquals(Arrays.asList("下载精品应用 最高+10机会", "下载奖励 +10机会/天", "每日签到 +5机会/天",
                "加入QQ群 +10", "赌马 多押多得"), rows(tasks));

        // Row 3 starts no screen; it opens a dialog with the group numbers, which the left button
        // closes.
        assertNull(tapRow(tasks, 3));
        assertEquals("qq群: \n200000001(1群)\n200000002(2群)\n\n加群后联系管理员即可获得10个机会",
                Device.dialogText(R.id.dialog_title));
        Dialog qq = ShadowDialog.getLatestDialog();
        qq.findViewById(R.id.dialog_btn_Left).performClick();
        assertFalse(qq.isShowing());

        // Tapping row 1 starts DownAward_A and row 4 starts HorseRace_A.
        assertEquals(DownAward_A.class.getName(), tapRow(tasks, 1).getComponent().getClassName());
        assertEquals(HorseRace_A.class.getName(), tapRow(tasks, 4).getComponent().getClassName());

        // Turning the download award switch off in the stored parameters removes its row on the
        // next build, so HorseRace_A moves from row 4 to row 3.
        Device.context().getSharedPreferences("online_params", 0).edit()
                .putString("switch_download_soft_award", "false").commit();
        tasks = Robolectric.buildActivity(GetChance_A.class).setup().get();
        assertEquals(Arrays.asList("下载精品应用 最高+10机会", "每日签到 +5机会/天", "加入QQ群 +10", "赌马 多押多得"),
                rows(tasks));
        assertEquals(HorseRace_A.class.getName(), tapRow(tasks, 3).getComponent().getClassName());
    }

    @Test
    public void signOnAddsConfiguredChancesOnceThenSaysItWasDone() throws Exception {
        MainTabActivity tabs = tabs(Device.DEVICE_ID);
        // The award is set in the stored parameters before the tab opens, so its row shows 7 and a
        // sign-on adds 7: 200 becomes 207, both locally and on the server.
        Device.context().getSharedPreferences("online_params", 0).edit().putString("award_signon", "7").commit();
        GetChance_A tasks = openTab(tabs, R.id.radio_button2, GetChance_A.class).get();
        assertEquals("每日签到 +7机会/天", rows(tasks).get(2));
        assertEquals("获得7个机会", nextToast(() -> tapRow(tasks, 2)));
        assertEquals(207, UserInfo.curChance);
        assertEquals("207", user("1001").get("curchance"));

        // The second tap is refused at once from the local sign-on state; no request is sent, and
        // the server still holds 207.
        assertEquals("今天已经签到过了", toastNow(() -> tapRow(tasks, 2)));
        assertEquals("207", user("1001").get("curchance"));

        // sign-on is daily: after yesterday's, login reports none and it is taken again
        user("1001").put("signonday", LocalDate.now().minusDays(1).toString());
        GetChance_A nextDay = openTab(tabs(Device.DEVICE_ID), R.id.radio_button2, GetChance_A.class).get();
        assertFalse(UserInfo.isSignOn);
        assertEquals("获得5个机会", nextToast(() -> tapRow(nextDay, 2)));
        assertEquals("212", user("1001").get("curchance"));
    }

    @Test
    public void signOnRefusedByServerOrUnreadableShowsWhy() throws Exception {
        GetChance_A tasks = openTasks().get();
        // The server already has today's sign-on but the app, loaded before, does not, so the
        // request is sent and refused; the wait dialog closes and the chances stay at 200.
        user("1001").put("signonday", LocalDate.now().toString());
        assertEquals("今天已经签到过了", nextToast(() -> tapRow(tasks, 2)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(200, UserInfo.curChance);
        assertEquals("200", user("1001").get("curchance"));

        // truncateReplies stays on until the next fresh(null), which here is in tearDown.
        TestServer.truncateReplies();
        assertEquals("获取数据出错", nextToast(() -> tapRow(tasks, 2)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(200, UserInfo.curChance);
    }

    /** The ad network now holds these points for user 1001's phone. */
    private static void earn(long points) throws Exception {
        // The account is keyed by device id, so the points belong to the phone launched as
        // DEVICE_ID.
        Map<String, String> account = new LinkedHashMap<>();
        account.put("device_id", Device.DEVICE_ID);
        account.put("points", String.valueOf(points));
        TestServer.get().data.records("adAccount").add(account);
    }

    @Test
    public void offerWallPointsComeBackAsChances() throws Exception {
        MainTabActivity tabs = tabs(Device.DEVICE_ID);
        ActivityController<GetChance_A> tasks = openTab(tabs, R.id.radio_button2, GetChance_A.class);
        // Row 0 opens the offer wall's activity.
        assertEquals(ZalbevoOfferActivity.class.getName(), tapRow(tasks.get(), 0).getComponent().getClassName());
        // Stopping and then restarting the tasks screen, as a return from the offer wall does,
        // makes it collect the points: 200 plus 120 is 320, and the account drops to 0.
        tasks.pause().stop();
        earn(120);
        assertEquals("获得120个机会", nextToast(() -> tasks.restart().resume()));
        assertEquals(320, UserInfo.curChance);
        assertEquals("320", user("1001").get("curchance"));
        assertEquals("0", TestServer.get().data.records("adAccount").get(0).get("points"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After the back button, the goods tab's title shows the new total.
        tasks.get().findViewById(R.id.btn_back_task).performClick();
        goods_list_A goods = openTab(tabs, R.id.radio_button0, goods_list_A.class).get();
        assertEquals("我的机会：320", Device.text(goods, R.id.title_left));
    }

    @Test
    public void offerWallReturnAfterSessionLossSignsInFirst() throws Exception {
        ActivityController<GetChance_A> tasks = openTasks();
        tapRow(tasks.get(), 0);
        tasks.pause().stop();
        // Clearing the user imitates a lost session; on return the screen signs in again as 1001
        // before collecting the 50 points, giving 250.
        DeviceInfo.resetUserInfo();
        earn(50);
        assertEquals("获得50个机会", nextToast(() -> tasks.restart().resume()));
        assertEquals("1001", UserInfo.userId);
        assertEquals(250, UserInfo.curChance);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static DownAward_A openDownAward(GetChance_A tasks) throws Exception {
        // open waits until the award screen's wait dialog has closed after its server query.
        return open(tapRow(tasks, 1), DownAward_A.class).get();
    }

    @Test
    public void downloadAwardIsCreditedOnceAtTwoPayments() throws Exception {
        GetChance_A tasks = openTasks().get();
        DownAward_A award = openDownAward(tasks);
        // Row 1's screen grants 10 gold and 5 chances a day; user 1001 has enough payments to
        // claim at once.
        assertEquals("每日可领取10个金币和5个机会", Device.text(award, R.id.award_down_tips_gold));
        assertEquals("您可以领取奖励了", Device.text(award, R.id.award_down_version));
        View claim = award.findViewById(R.id.down_award);
        // The claim adds 5 chances, so 200 becomes 205, and the server's gold for the user becomes
        // 40.
        assertEquals("领取成功，获得5个机会", nextToast(claim::performClick));
        assertEquals(205, UserInfo.curChance);
        assertEquals("205", user("1001").get("curchance"));
        assertEquals("40", user("1001").get("curgold"));
        // A second claim on the same screen is refused at once, with no request; the server still
        // holds 205.
        assertEquals("您已经领取过奖励", toastNow(claim::performClick));
        assertEquals("205", user("1001").get("curchance"));

        // A new award screen asks the server and already shows the claim as taken.
        award = openDownAward(tasks);
        assertEquals("您已经领取过奖励", Device.text(award, R.id.award_down_version));

        // the award is daily: yesterday's claim leaves today's open
        user("1001").put("downawardday", LocalDate.now().minusDays(1).toString());
        award = openDownAward(tasks);
        assertEquals("领取成功，获得5个机会", nextToast(award.findViewById(R.id.down_award)::performClick));
        assertEquals("210", user("1001").get("curchance"));
    }

    @Test
    public void downloadAwardRefusedBelowTwoPaymentsOrWhenTheCountIsUnknown() throws Exception {
        // Device 860000000000002 signs in as user 1002, who needs two more payments; the claim is
        // refused at once and the server keeps 50.
        GetChance_A tasks = openTab(tabs("860000000000002"), R.id.radio_button2, GetChance_A.class).get();
        DownAward_A award = openDownAward(tasks);
        assertEquals("还需充值2次才能领取", Device.text(award, R.id.award_down_version));
        assertEquals("未达到领取条件", toastNow(award.findViewById(R.id.down_award)::performClick));
        assertEquals("50", user("1002").get("curchance"));

        // With the server stopped the award screen's query fails; fresh(null) in the finally block
        // restarts the server even if open fails.
        TestServer.get().stop();
        try {
            award = openDownAward(tasks);
        } finally {
            TestServer.fresh(null);
        }
        // The failure dialog's left button closes it and finishes the award screen.
        assertEquals("网络连接失败，请稍后再试", Device.dialogText(R.id.dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_Left).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(award.isFinishing());
    }

    @Test
    public void downloadAwardUnreadableRepliesShowTheDataError() throws Exception {
        GetChance_A tasks = openTasks().get();
        DownAward_A award = openDownAward(tasks);
        // Replies stay truncated until tearDown, so both the claim and the next screen's query
        // report the data error, two toasts in all.
        TestServer.truncateReplies();
        assertEquals("获取数据出错", nextToast(award.findViewById(R.id.down_award)::performClick));
        // A failed claim leaves the chances at 200.
        assertEquals(200, UserInfo.curChance);

        openDownAward(tasks);
        assertEquals("获取数据出错", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** The tab screen after launching as the given device. */
    static MainTabActivity tabs(String deviceId) throws Exception {
        return Robolectric.buildActivity(MainTabActivity.class, Device.launch(deviceId)).setup().get();
    }

    /** Taps the tab's radio button and starts the screen that tab shows. */
    static <T extends Activity> ActivityController<T> openTab(MainTabActivity tabs, int radioId, Class<T> type) {
        ((RadioButton) tabs.findViewById(radioId)).setChecked(true);
        // The tab spec holds the screen's intent; the screen is built here from that intent after
        // checking that it names the expected class.
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the screen the intent names and waits until its wait dialog has closed. */
    static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> type) throws Exception {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The number of dialogs shown so far is the index of the first dialog the new screen
        // shows, its wait dialog; the screen must show one, or reading that entry fails.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        TestServer.await(() -> !ShadowDialog.getShownDialogs().get(dialogs).isShowing());
        return screen;
    }

    /** The tasks tab (the third) of user 1001's phone. */
    static ActivityController<GetChance_A> openTasks() throws Exception {
        return openTab(tabs(Device.DEVICE_ID), R.id.radio_button2, GetChance_A.class);
    }

    /** Taps a task row and returns the intent it started, if any. */
    static Intent tapRow(GetChance_A tasks, int position) {
        ListView list = tasks.findViewById(R.id.task_list);
        // A fresh row view from the adapter is passed as the clicked view, and the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns and consumes the next started intent, or null when the tap started none.
        return shadowOf(tasks).getNextStartedActivity();
    }

    /** Each row as the user reads it: title and award. */
    private static List<String> rows(GetChance_A tasks) {
        ListView list = tasks.findViewById(R.id.task_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Title and award are joined by one space, as in the expected lists above.
            rows.add(text(row, R.id.task_listitem_title) + " " + text(row, R.id.task_listitem_award));
        }
        return rows;
    }

    /** Waits for the next toast and returns its text. */
    static String nextToast(Runnable action) throws Exception {
        // The count taken before the action lets the wait ignore toasts already shown, and the
        // wait polls because the server reply may come later.
        int shown = ShadowToast.shownToastCount();
        action.run();
        TestServer.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The toast the action shows at once, with no reply awaited. */
    private static String toastNow(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        // Exactly one toast must appear during the action itself, with no waiting.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Map<String, String> user(String id) throws Exception {
        // Scans the server's user records and returns null when no record has the id.
        for (Map<String, String> u : TestServer.get().data.records("user")) {
            if (u.get("userid").equals(id)) return u;
        }
        return null;
    }
}
