/*
 * Tests the horse race screens opened from row 4 of the tasks tab, using helpers shared from
 * TasksTest. It compares what they show with TestServer's "horse" and "user" records and with
 * UserInfo.curChance. click presses a view and returns the intent it started; open, or
 * Robolectric.buildActivity, turns that intent into the next screen. table flattens a table layout
 * into one string per row, so whole tables can be compared as lists. Server data is made fresh
 * before and after each test because bets change the records.
 */
package com.obritor.paipaidianjoy;

import static com.obritor.paipaidianjoy.TasksTest.nextToast;
import static com.obritor.paipaidianjoy.TasksTest.open;
import static com.obritor.paipaidianjoy.TasksTest.openTab;
import static com.obritor.paipaidianjoy.TasksTest.tabs;
import static com.obritor.paipaidianjoy.TasksTest.tapRow;
import static com.obritor.paipaidianjoy.TasksTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TestServer;

/** The horse race, from its row on the tasks tab. */
@RunWith(RobolectricTestRunner.class)
public class HorseRaceTest {
    @Before
    public void setUp() throws Exception {
        TestServer.fresh(null);
    }

    /** Other classes share the server and count on its starting data. */
    @After
    public void tearDown() throws Exception {
        TestServer.fresh(null);
    }

    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Taking the intent removes it from the screen's queue; the result is null when the click
        // started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The race lobby of the given phone, reached from the tasks tab's horse-race row. */
    private static HorseRace_A openLobby(String deviceId) throws Exception {
        GetChance_A tasks = openTab(tabs(deviceId), R.id.radio_button2, GetChance_A.class).get();
        // The tasks tab is reached through the tab screen for this device id, and its fifth row
        // opens the lobby.
        return open(tapRow(tasks, 4), HorseRace_A.class).get();
    }

    /** The table's rows, each as its cells joined by spaces. */
    private static List<String> table(Activity screen, int tableId) {
        ViewGroup table = screen.findViewById(tableId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Children that are not TableRows are skipped, and in a row only TextView cells count,
            // joined by single spaces, so a row with no text cells becomes "".
            if (!(table.getChildAt(i) instanceof TableRow)) continue;
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell instanceof TextView) cells.append(cells.length() == 0 ? "" : " ").append(((TextView) cell).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    private static Map<String, String> horse(String id) throws Exception {
        // Horse ids start at 1, so id "2" reads the record at index 1; this relies on the records
        // being stored in id order.
        return TestServer.get().data.records("horse").get(Integer.parseInt(id) - 1);
    }

    @Test
    public void betOnAHorseLowersBalanceAndRaisesItsCount() throws Exception {
        HorseRace_A lobby = openLobby(Device.DEVICE_ID);
        assertEquals("每30分钟一场，每注10个机会", Device.text(lobby, R.id.guess_tips_one));
        // The shown text is passed as the message, so a failed match prints it; the seconds left
        // change from run to run.
        assertTrue(Device.text(lobby, R.id.guess_tips_two), Device.text(lobby, R.id.guess_tips_two)
                .matches("第103场，已有7人下注，剩余\\d+秒"));

        ActivityController<RaceHorseList_A> list = open(click(lobby, R.id.guess_horse), RaceHorseList_A.class);
        assertEquals("赤兔（3人下注）", Device.text(list.get(), R.id.horse_one));
        assertEquals("白龙（1人下注）", Device.text(list.get(), R.id.horse_six));

        RaceHorseDetail_A detail = Robolectric.buildActivity(RaceHorseDetail_A.class,
                click(list.get(), R.id.horse_two)).setup().get();
        assertEquals("名称：的卢", Device.text(detail, R.id.horse_de_name));
        assertEquals("编号：2", Device.text(detail, R.id.horse_de_id));
        assertEquals("投注人数：1", Device.text(detail, R.id.horse_de_betmancount));
        assertEquals("胜率：3", Device.text(detail, R.id.horse_de_winrate));

        // nextToast runs the click and returns the text of the toast it produced.
        assertEquals("下注成功", nextToast(detail.findViewById(R.id.btn_bet)::performClick));
        assertEquals("投注人数：2", Device.text(detail, R.id.horse_de_betmancount));
        // One bet costs 10 chances, so 200 becomes 190, both in the app and on the server.
        assertEquals(190, UserInfo.curChance);
        assertEquals("190", user("1001").get("curchance"));
        assertEquals("2", horse("2").get("betmancount"));

        // Pausing and resuming the horse list makes it fetch the count again.
        list.pause().resume();
        assertEquals("的卢（2人下注）", Device.text(list.get(), R.id.horse_two));
        lobby.findViewById(R.id.bet_refresh).performClick();
        // The lobby's player count goes from 7 to 8 only after its refresh button is pressed.
        TestServer.await(() -> Device.text(lobby, R.id.guess_tips_two).startsWith("第103场，已有8人下注"));
    }

    @Test
    public void betWithTooFewChancesShowsTheServersRefusal() throws Exception {
        HorseRace_A lobby = openLobby(Device.DEVICE_ID);
        ActivityController<RaceHorseList_A> list = open(click(lobby, R.id.guess_horse), RaceHorseList_A.class);
        RaceHorseDetail_A detail = Robolectric.buildActivity(RaceHorseDetail_A.class,
                click(list.get(), R.id.horse_one)).setup().get();
        // Five chances are fewer than the 10 a bet costs; they are changed only on the server,
        // after the detail has loaded.
        user("1001").put("curchance", "5");
        detail.findViewById(R.id.btn_bet).performClick();
        // The wait is for the app's CommonDialog in particular, not for any other dialog that
        // could be shown.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertEquals("您的机会不足，请先获取机会", Device.dialogText(R.id.dialog_title));
        assertEquals("投注人数：3", Device.text(detail, R.id.horse_de_betmancount));
        // The refused bet leaves the app's count, the shown bettors and the server's record
        // unchanged.
        assertEquals(200, UserInfo.curChance);
        assertEquals("3", horse("1").get("betmancount"));
        Dialog refusal = ShadowDialog.getLatestDialog();
        refusal.findViewById(R.id.dialog_btn_Left).performClick();
        assertFalse(refusal.isShowing());
        // The dialog's button both closes the dialog and finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void raceTablesShowHistoryMyRecordsAndRank() throws Exception {
        HorseRace_A lobby = openLobby(Device.DEVICE_ID);
        // Each table starts with its header row, followed by one row per record.
        assertEquals(Arrays.asList("场次 获胜马 赔付", "101 2 30", "102 5 60"),
                table(open(click(lobby, R.id.horse_wininfo), RaceHistory_A.class).get(), R.id.racehis_table));
        assertEquals(Arrays.asList("场次 押注马 注数 获胜马 盈亏", "101 2 1 2 20", "102 1 2 5 -20"),
                table(open(click(lobby, R.id.guess_records), MyRaceRecords_A.class).get(), R.id.racerec_table));
        assertEquals(Arrays.asList("昵称 总收益", "小马哥 60", "幸运星 30"),
                table(open(click(lobby, R.id.horse_rank), RaceRank_A.class).get(), R.id.racerank_table));
    }

    @Test
    public void unreadableRepliesAndAMissingPriceShowTheDataError() throws Exception {
        HorseRace_A lobby = openLobby(Device.DEVICE_ID);
        // An empty horse_race_price in the online_params preferences is enough for the history
        // screen to toast the data error and show only its header.
        Device.context().getSharedPreferences("online_params", 0).edit().putString("horse_race_price", "").commit();
        RaceHistory_A history = open(click(lobby, R.id.horse_wininfo), RaceHistory_A.class).get();
        assertEquals("获取数据出错", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("场次 获胜马 赔付"), table(history, R.id.racehis_table));

        TestServer.truncateReplies();
        lobby.findViewById(R.id.bet_refresh).performClick();
        TestServer.await(() -> "获取数据出错".equals(Device.dialogText(R.id.dialog_title)));
        open(click(lobby, R.id.guess_records), MyRaceRecords_A.class);
        // Two toasts by now: the history screen's and the records screen's; the lobby's refresh
        // reported its error in a dialog instead.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("获取数据出错", ShadowToast.getTextOfLatestToast());
        open(click(lobby, R.id.guess_horse), RaceHorseList_A.class);
        // The dialog is already there when open returns, so no wait is needed.
        assertEquals("获取数据出错", Device.dialogText(R.id.dialog_title));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newPlayerHasNoRecordsAndIsLeftOutOfTheRank() throws Exception {
        // A device id other than DEVICE_ID, whose player has no race records.
        HorseRace_A lobby = openLobby("860000000000009");
        MyRaceRecords_A records = open(click(lobby, R.id.guess_records), MyRaceRecords_A.class).get();
        assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, table(records, R.id.racerec_table).size());
        // The rank is the same as for user 1001, with no row for the new player.
        assertEquals(Arrays.asList("昵称 总收益", "小马哥 60", "幸运星 30"),
                table(open(click(lobby, R.id.horse_rank), RaceRank_A.class).get(), R.id.racerank_table));
    }
}
