/*
 * Checks the tab screen's navigation: the radio buttons and the static show calls select tabs,
 * read back through the content intent of the current tab spec. A back press on a tab screen asks
 * before quitting. When the screen was started from outside with the external extra, back closes
 * it at once.
 */
package com.obritor.paipaidianjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private static String shownScreen(TabHost tabs) {
        // The tab's content is an intent; its component's class name says which screen the tab
        // shows.
        return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
    }

    @Test
    public void radioButtonsAndOtherScreensSwitchTabs() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, Device.signIn()).setup().get();
        TabHost tabs = main.getTabHost();
        assertEquals(goods_list_A.class.getName(), shownScreen(tabs));
        // Both arrays run in the same order; ending on radio_button0 returns to the goods list
        // before the static calls are tried.
        int[] radios = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0};
        Class<?>[] screens = {MyInfoActivity.class, GetChance_A.class, RankListActivity.class,
                ServerNotifyActivity.class, goods_list_A.class};
        for (int i = 0; i < radios.length; i++) {
            main.findViewById(radios[i]).performClick();
            assertEquals(screens[i].getName(), shownScreen(tabs));
        }
        // The static show methods switch the tabs of the activity built above, as the assertions
        // on its TabHost show.
        MainTabActivity.showMyInfo();
        assertEquals(MyInfoActivity.class.getName(), shownScreen(tabs));
        MainTabActivity.showConvert();
        assertEquals(GetChance_A.class.getName(), shownScreen(tabs));
        MainTabActivity.showNotify();
        assertEquals(ServerNotifyActivity.class.getName(), shownScreen(tabs));
        MainTabActivity.showTryLucky();
        assertEquals(goods_list_A.class.getName(), shownScreen(tabs));
    }

    @Test
    public void backOnATabScreenAsksBeforeQuitting() throws Exception {
        Device.signIn();
        Activity rank = Device.start(RankListActivity.class);
        // Returning true means the back key was taken and the quit dialog shown.
        assertTrue(rank.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals("确定要退出吗？", Device.dialogText(R.id.dialog_title));
        // The right button cancels and keeps the screen; the left one confirms and finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_Right).performClick();
        assertFalse(rank.isFinishing());
        rank.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_Left).performClick();
        assertTrue(rank.isFinishing());

        Intent fromOutside = new Intent(Device.context(), RankListActivity.class)
                .putExtra("com.obritor.paipai.extra_isfromExternal", true);
        Activity external = Robolectric.buildActivity(RankListActivity.class, fromOutside).setup().get();
        // A full press, down then up, with no dialog tapped, must finish a screen opened from
        // outside.
        external.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        external.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(external.isFinishing());
    }
}
