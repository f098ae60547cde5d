/*
 * Goods list screen. onCreate sends getGoodHis on this activity's client, and onResponse joins the
 * returned records' nickname, deal price and goods name into one line of past winners. It also
 * sends getGoods through a GoodsListResponseHandler behind wait dialog 1, and grid taps go to
 * GoodsListItemClickListener. The static goodsCache lets any class map a goods id to its picture
 * URL or file name. The notice button appears when UserInfo flags new messages, and tapping it
 * opens the notification view and hides it.
 */
package com.obritor.paipaidianjoy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;
import com.obritor.paipaidianjoy.views.CommonDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParserException;

public class goods_list_A extends LuckyActivityBase
    implements android.view.View.OnClickListener,
               com.obritor.paipaidianjoy.network.ErrorCallback,
               com.obritor.paipaidianjoy.network.ResponseCallback {
    /**
     * This static cache of GoodsInfo is shared by every caller of findPictureUrl and
     * findPictureName.
     */
    public static List<GoodsInfo> goodsCache = new ArrayList<GoodsInfo>();

    /**
     * This finds the first cached item whose goods id matches exactly and returns its picture's
     * URL (picture address followed by file name), or null when no item matches.
     */
    public static String findPictureUrl(String goodsId) {
        // Linear scan. If index equals size after the loop, no item matched.
        int index = 0;
        for (; index < goodsCache.size(); index++) {
            // Each cached goodsId must be non-null. A null argument matches nothing, because
            // equals(null) is false. For example, with cached ids "7" and "9", searching for "9"
            // stops at index 1.
            if (goodsCache.get(index).goodsId.equals(goodsId))
                break;
        }

        // picUrl and thumbPic are joined directly, with no separator added.
        if (index != goodsCache.size())
            return goodsCache.get(index).picUrl + goodsCache.get(index).thumbPic;
        else
            return null;
    }

    /**
     * This works like findPictureUrl but returns only the picture's file name, or null when no
     * item matches.
     */
    public static String findPictureName(String goodsId) {
        int index = 0;
        for (; index < goodsCache.size(); index++) {
            if (goodsCache.get(index).goodsId.equals(goodsId))
                break;
        }

        // Same scan as findPictureUrl, but only thumbPic is returned.
        if (index != goodsCache.size())
            return goodsCache.get(index).thumbPic;
        else
            return null;
    }

    /**
     * Handles only the getGoodHis reply; the getGoods reply goes to GoodsListResponseHandler.
     */
    public final void onResponse(NetworkClient client, Object response) {
        String resp = (String) response;
        HashMap<String, Object> map = null;
        try {
            MapXmlParser parser = new MapXmlParser();
            parser.parse(resp);
            map = parser.getResult();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (map == null) {
            onError(getResString(R.string.GetDataError));
            return;
        }
        // The parser stores repeated records as an ArrayList of maps under the key list. The cast
        // is unchecked.
        ArrayList<HashMap<String, Object>> list =
            (ArrayList<HashMap<String, Object>>) map.get("list");

        // A missing or empty list leaves the winners line as it was.
        if (list == null || list.size() == 0)
            return;

        long recordCount = 0;
        try {
            // A missing or non-numeric reccount throws NumberFormatException, which is caught and
            // leaves 0.
            recordCount = Long.valueOf((String)map.get("reccount"));
        } catch (NumberFormatException e) {
        }

        String tips = "";
        for (HashMap<String, Object> m : list) {
            String lastUser = (String)m.get("nickname");
            String lastPrice = (String)m.get("dealprice");
            String lastGoods = (String)m.get("goodname");

            // Each record adds one formatted lukcytips string followed by four spaces. Two records
            // give tip1, four spaces, tip2, four spaces.
            tips = tips + String.format(this.getResString(R.string.lukcytips),
            lastUser, lastPrice, lastGoods) + "    ";
        }

        luckyUserView.setText(tips);
    }

    public final void onError(Object error) {
        String msg = (String) error;
        Resources res = DeviceInfo.getAppResources(this);
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogContent(msg, null,
                                res.getString(R.string.toast_confirm), null);
        dialog.setLeftClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        // active is cleared only in onDestroy, so after that no dialog is shown.
        if (active) {
            dialog.show();
        }
    }


    public void onClick(final View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.help:
            intent = new Intent(goods_list_A.this, web.class);
            Bundle e = new Bundle();
            e.putString("url", new NetworkClient(this).getHelpUrl());
            e.putString("title", DeviceInfo.getAppResources(this).getString(R.string.help));
            intent.putExtras(e);
            startActivity(intent);
            break;
        case R.id.goods_list_notice:
            // Calls MainTabActivity.showNotify, then hides the notice button until the next
            // onCreate finds new messages.
            MainTabActivity.showNotify();
            noticeButton.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    private NetworkClient client = null;

    private Button noticeButton = null;

    private TextView luckyUserView = null;

    private TextView titleView = null;

    GridView gridView = null;

    private long refreshInterval = 100;
    private long timeoutMillis = 10000;
    protected ProgressDialog progressDialog = null;

    private Timer timer = null;
    private Thread workerThread = null;

    private boolean loaded = false;
    /**
     * onError checks this before showing its dialog.
     */
    boolean active = true;
    private boolean paused = false;

    private String nameFilter = "";
    private String pageIndex = "1";

    private String lastUser = "";
    private String lastGoods = "";
    private String lastPrice = "";
    private String lastId = "";

    private long startTime = 0;
    private long endTime = 0;
    private long updateTime = 0;
    private long lastTime = 0;

    private String getResString(final int id) {
        return DeviceInfo.getAppResources(this).getString(id);
    }

    /**
     * One grid item: the goods picture's URL and file name, which ImageLoader takes, and the
     * goods name.
     */
    static HashMap<String, String> gridItem(String url, String name, String fileName) {
        // The keys url, name and filename are what readers of these grid items look up.
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("url", url);
        item.put("name", name);
        item.put("filename", fileName);
        return item;
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.goods_list);
        titleView = (TextView) findViewById(R.id.title_left);
        // The title shows UserInfo.curChance. onResume redraws it so a value changed elsewhere is
        // picked up.
        titleView.setText(String.format(getString(R.string.title_myluckys), UserInfo.curChance));

        noticeButton = (Button) findViewById(R.id.goods_list_notice);
        noticeButton.setOnClickListener(this);
        // The notice button is shown and animated only when a system or personal message is
        // flagged.
        if (UserInfo.hasNewSysMsg || UserInfo.hasNewPerMsg) {
            noticeButton.setVisibility(View.VISIBLE);
            noticeButton.setText(getResString(R.string.newmsg));
            noticeButton.startAnimation(AnimationUtils.loadAnimation(goods_list_A.this, R.anim.push_right_in));
        }
        Button helpButton  = (Button) findViewById(R.id.help);
        helpButton.setOnClickListener(this);
        luckyUserView = (TextView)findViewById(R.id.goods_list_luckyuser);

        client = new NetworkClient(this);
        client.setResponseCallback(this);
        client.setErrorCallback(this);

        HashMap<String, Object> param = new HashMap<String, Object>();
        String data = null;
        // Both request bodies are XML holding only softtype 1. If writing fails, a null body is
        // still sent.
        param.put("softtype", "1");
        try {
            MapXmlWriter writer = new MapXmlWriter();
            data = writer.buildXml(param);
        } catch (IOException e) {
        }
        client.requestTask("getGoodHis", data);

        active = true;

        this.gridView = (GridView) findViewById(R.id.goods_list_gridview);
        this.gridView.setOnItemClickListener(new GoodsListItemClickListener(this));
        // The getGoods reply goes to this handler, which is given this activity twice, not to this
        // activity's onResponse.
        final GoodsListResponseHandler callback =
            new GoodsListResponseHandler(this, this);
        NetworkClient goodsClient = new NetworkClient(callback.activity);
        goodsClient.setResponseCallback(callback);
        goodsClient.setErrorCallback(callback);
        HashMap<String, Object> goodsParam = new HashMap<String, Object>();
        goodsParam.put("softtype", "1");
        String goodsData = null;
        try {
            MapXmlWriter goodsWriter = new MapXmlWriter();
            goodsData = goodsWriter.buildXml(goodsParam);
        } catch (IOException e) {
        }
        // Wait dialog id 1 is shown before getGoods is queued.
        callback.activity.showDialog(1);
        goodsClient.requestTask("getGoods", goodsData);

        // When the activity is launched from outside, this extra disables the quit prompt on the
        // QuitPromptHelper kept in backInterceptor.
        boolean fromExternal = getIntent().getBooleanExtra("com.obritor.paipai.extra_isfromExternal", false);
        this.backInterceptor = new QuitPromptHelper();
        this.backInterceptor.setQuitPromptDisabled(fromExternal);
    }

    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            progressDialog =
                ProgressDialog.show(this, "", DeviceInfo.getAppResources(this).getString(R.string.toast_wait), true);
            dialog = this.progressDialog;
            break;
        default:
            break;
        }
        return dialog;
    }

    public void onDestroy() {
        super.onDestroy();
        this.active = false;
    }

    public void onPause() {
        super.onPause();
        com.a.a.b.a(this);
    }

    public void onResume() {
        super.onResume();
        titleView.setText(String.format(getString(R.string.title_myluckys), UserInfo.curChance));
        com.a.a.b.b(this);
    }
}
