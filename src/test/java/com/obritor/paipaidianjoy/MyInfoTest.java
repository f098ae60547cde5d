/*
 * Checks the user's own screens against the test server while signed in as user 1001: editing the
 * personal info, the chance history and the recharge page. Each test may change server records, so
 * dropChanges restores the starting data after it. The edit test signs in a second time to prove
 * that the changes reached the server and were not only kept on the screen.
 */
package com.obritor.paipaidianjoy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obritor.paipaidianjoy.user.UserInfo;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    @After
    public void dropChanges() throws Exception {
        TestServer.fresh(null);
    }

    @Test
    public void editedInfoIsSubmittedAndSurvivesANewLogin() throws Exception {
        Device.signIn();
        MyInfoActivity info = Device.start(MyInfoActivity.class);
        assertEquals("1001", Device.text(info, R.id.myinfo_userid_content));
        assertEquals("200", Device.text(info, R.id.myinfo_paibi_content));
        // a locked field keeps its text when something is typed over a selection of it
        EditText nickname = info.findViewById(R.id.myinfo_nickname_content_edit);
        // Replacing the whole text while the field is not in edit mode must leave the nickname
        // unchanged.
        nickname.getText().replace(0, nickname.length(), "x");
        assertEquals("幸运星", nickname.getText().toString());
        // The first click on the modify button switches the fields to edit mode and relabels the
        // button as submit; the second click sends the fields.
        info.findViewById(R.id.myinfo_modify).performClick();
        assertEquals("提交", Device.text(info, R.id.myinfo_modify));
        ((EditText) info.findViewById(R.id.myinfo_nickname_content_edit)).setText("拍拍达人");
        ((EditText) info.findViewById(R.id.myinfo_phone_content_edit)).setText("13912345678");
        ((EditText) info.findViewById(R.id.myinfo_qq_content_edit)).setText("54321");
        info.findViewById(R.id.myinfo_modify).performClick();
        TestServer.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改", Device.text(info, R.id.myinfo_modify));

        // A new sign-in reloads the user fields from the server, so matching values show that the
        // submit stored them.
        Device.signIn();
        assertEquals("拍拍达人", UserInfo.nickname);
        assertEquals("13912345678", UserInfo.phoneNum);
        assertEquals("54321", UserInfo.qq);
    }

    @Test
    public void chanceHistoryShowsOwnRecordsOrTheEmptyNote() throws Exception {
        Device.signIn();
        Activity history = Device.start(PersonalPaiHis.class);
        ListView list = history.findViewById(R.id.MyPaiHis_list);
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1001", ((Map<?, ?>) list.getAdapter().getItem(0)).get("userid"));

        // Launching as another device signs in as a user with no chance records, so the screen
        // shows its empty note instead of rows.
        Device.launch("860000000000099");
        Activity empty = Device.start(PersonalPaiHis.class);
        View note = empty.findViewById(R.id.MyPaiHis_toast);
        TestServer.await(() -> note.getVisibility() == View.VISIBLE);
    }

    @Test
    public void rechargePricesTheAmountsAndRegistersTheOrder() throws Exception {
        Device.signIn();
        payMoney pay = Device.start(payMoney.class);
        // At 20 chances per yuan, 3 yuan is 60 and 10 yuan is 200, while the options offer 65 and
        // 230.
        assertEquals("1元可兑换20个机会", Device.text(pay, R.id.pay_toast_paibi));
        assertEquals("65个机会（3元）", Device.text(pay, R.id.radiothree));
        assertEquals("230个机会（10元）", Device.text(pay, R.id.radioten));
        pay.findViewById(R.id.radiothree).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // The pay service call fails, yet the order record is on the server afterwards with the
        // chosen option's 65.
        TestServer.await(() -> "支付服务调用失败".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> order = TestServer.get().data.records("order").get(0);
        assertEquals("65", order.get("price"));
        assertEquals("1001", order.get("userid"));
        // The trade number registered for the order is 15 characters long.
        assertEquals(15, order.get("tradeno").length());

        // Removing the pay service component leaves the next pay attempt with nothing to bind,
        // which the screen reports in an alert.
        shadowOf(pay.getPackageManager()).removeService(
                new ComponentName(pay, "com.alipay.android.app.StandInPayService"));
        pay.findViewById(R.id.btn_pay).performClick();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(
                ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("未找到支付服务"));
    }
}
