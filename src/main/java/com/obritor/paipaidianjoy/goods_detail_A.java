/*
 * Screen for one auction goods item. It reads the item's fields from the launching Intent, loads
 * its picture through ImageLoader, and schedules DetailRefreshTask on a Timer every 20 seconds. A
 * second 5-second schedule is added once server time reaches the bid start. onResponse parses each
 * XML reply into a map and copies prices, users and times into package fields under syncLock. It
 * then calls updateViews, where a winner id ends the auction and cancels the timer. The bid button
 * sends betGood through a GoodsDetailCallback. GoodsTimerTask runs on its own thread, and the
 * helper classes are all handed this activity.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.b;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.xml.MapXmlParser;
import com.obritor.paipaidianjoy.xml.MapXmlWriter;
import com.obritor.paipaidianjoy.views.CommonDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParserException;

public class goods_detail_A extends Activity
        implements android.view.View.OnClickListener,
                   com.obritor.paipaidianjoy.network.ErrorCallback,
                   com.obritor.paipaidianjoy.network.ResponseCallback {

    /**
     * formatRemaining increments this whenever it returns a clock string. Being static, the count
     * spans every instance of the screen.
     */
    private static int updateCount = 0;

    NetworkClient client = null;

    private Button backButton = null;
    private Button helpButton = null;

    /**
     * Bid cost from the goods_betcost extra. It is sent as betnum with each bid and shown in the
     * phone or QQ line.
     */
    private String betCost = null;

    private TextView saleCountView = null;
    private TextView realPriceView = null;
    private TextView priceView = null;
    private TextView leftTextView = null;
    private TextView ownerView = null;
    TextView remainTimeView = null;
    private TextView getCoinsButton = null;
    private TextView goodsNameView = null;

    private Button auctionButton = null;

    ImageView imageView = null;

    ProgressBar progressBar = null;

    /**
     * In milliseconds: the first refresh runs 100 ms after onCreate and then repeats every 20 s.
     */
    private long startDelay = 100;
    private long periodMillis = 20000;
    protected ProgressDialog progressDialog = null;
    private Timer timer = null;
    private Thread workerThread = null;
    /**
     * Set true by the first response that parses.
     */
    boolean loaded = false;
    /**
     * onError shows its dialog only while this is true. onDestroy clears it, and onCreate and
     * onResume set it.
     */
    boolean active = true;
    /**
     * Set from whether the latest response named a winner.
     */
    boolean hasWinner = false;
    // guards the fields updated from server responses
    byte[] syncLock = new byte[0];
    /**
     * Set once a winner is seen or the activity is destroyed. It keeps onResponse from adding
     * tasks to a timer that is cancelled by then.
     */
    boolean ended = false;
    /**
     * Makes sure the 5-second schedule is added at most once.
     */
    private boolean timerStarted = false;

    /**
     * Empty until the first response that carries betsequence. After that it is sent with later
     * detail and bid requests.
     */
    String betSequence = "";
    String goodsId = null;
    private String goodsName = null;
    private String goodsUrl = null;
    private String imageName = null;
    private String betCountdown = null;
    private String changeType = null;

    private String realPrice = null;

    String saleCount = "";
    String currentPrice = "";
    /**
     * The previous response's price. updateViews compares it with currentPrice to pick the price
     * colour.
     */
    String previousPrice = "";
    String lastBetUserId = "";
    String bingoUserId = "";

    /**
     * Copied from each response. limitTime keeps its old value when a response omits limittime.
     */
    long serverTime = 0;
    long beginBetTime = 0;
    long limitTime = 0;
    long lastServerTime = 0;

    /**
     * requestGoodDetail sends this handler a what 2 message before each detail request.
     */
    final Handler handler = new GoodsTimerHandler(this);

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.goods_info_back:
            finish();
            break;

        // Opens the web activity with the help URL and the localized help title as extras.
        case R.id.help:
            Intent intent = new Intent(goods_detail_A.this, web.class);
            Bundle extras = new Bundle();
            extras.putString("url", new NetworkClient(goods_detail_A.this).getHelpUrl());
            extras.putString("title", DeviceInfo.getAppResources(this).getString(R.string.help));
            intent.putExtras(extras);
            startActivity(intent);
            break;

        case R.id.btn_goods_auction: {
            // The bid's response and error go to a new GoodsDetailCallback, not to this activity's
            // client. The callback is given this activity twice, and its goodsDetail and activity
            // fields supply the bid values and the wait dialog.
            GoodsDetailCallback callback = new GoodsDetailCallback(this, this);
            NetworkClient betClient = new NetworkClient(callback.activity);
            betClient.setResponseCallback(callback);
            betClient.setErrorCallback(callback);
            String data = null;
            HashMap<String, Object> param = new HashMap<String, Object>();
            // An empty sequence or goods id is left out of the request rather than sent blank.
            if (!callback.goodsDetail.betSequence.equals("")) {
                param.put("betsequence", callback.goodsDetail.betSequence);
            }
            if (!callback.goodsDetail.goodsId.equals("")) {
                param.put("goodid", callback.goodsDetail.goodsId);
            }
            param.put("userid", UserInfo.userId);
            param.put("bettype", "0");
            param.put("betnum", callback.goodsDetail.betCost);
            param.put("softtype", "1");
            param.put("betcountdown", callback.goodsDetail.betCountdown);
            // If XML writing fails, data stays null and the request is still queued.
            try {
                MapXmlWriter writer = new MapXmlWriter();
                data = writer.buildXml(param);
            } catch (IOException e) {
            }
            // Dialog id 1 is the wait spinner from onCreateDialog, shown before the request is
            // queued.
            callback.activity.showDialog(1);
            betClient.requestTask("betGood", data);
            break;
        }

        case R.id.btn_get_coins:
            // Closes this screen and calls MainTabActivity.showConvert.
            finish();
            MainTabActivity.showConvert();
            break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.goods_info);

        Button helpBtn = (Button) findViewById(R.id.help);
        helpBtn.setOnClickListener(this);

        // Every goods field comes from the Intent. changetype must be present, because it is
        // compared below without a null check.
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goodsid");
        goodsName = intent.getStringExtra("goodsname");
        goodsUrl = intent.getStringExtra("goods_url");
        imageName = intent.getStringExtra("goods_imgname");
        betCost = intent.getStringExtra("goods_betcost");
        betCountdown = intent.getStringExtra("betcountdown");
        changeType = intent.getStringExtra("changetype");
        realPrice = intent.getStringExtra("realprice");

        progressBar = (ProgressBar) findViewById(R.id.good_info_progressBar);

        backButton = (Button) findViewById(R.id.goods_info_back);
        auctionButton = (Button) findViewById(R.id.btn_goods_auction);
        getCoinsButton = (Button) findViewById(R.id.btn_get_coins);

        backButton.setOnClickListener(this);
        auctionButton.setOnClickListener(this);
        getCoinsButton.setOnClickListener(this);

        saleCountView = (TextView) findViewById(R.id.goods_salesnum);
        priceView = (TextView) findViewById(R.id.goods_price);
        ownerView = (TextView) findViewById(R.id.goods_owner);
        remainTimeView = (TextView) findViewById(R.id.goods_remaintime);

        goodsNameView = (TextView) findViewById(R.id.goods_name);
        goodsNameView.setText(goodsName);

        Resources res = DeviceInfo.getAppResources(this);

        ((TextView) findViewById(R.id.goods_beforeprice))
                .setText(String.format(res.getString(R.string.good_detail_realprice), realPrice));

        TextView phoneView = (TextView) findViewById(R.id.goods_phone);
        // A changetype of "0" shows the phone number and "1" shows the QQ number. Any other value
        // leaves the layout's text as it is.
        if (changeType.equals("0")) {
            phoneView.setText(String.format(res.getString(R.string.toast_phone_num), betCost, UserInfo.phoneNum));
        } else if (changeType.equals("1")) {
            phoneView.setText(String.format(res.getString(R.string.toast_phone_num), betCost, UserInfo.qq));
        }

        imageView = (ImageView) findViewById(R.id.goods_image);

        // This client carries the detail requests, and its replies and errors return to onResponse
        // and onError.
        client = new NetworkClient(this);
        client.setResponseCallback(this);
        client.setErrorCallback(this);

        ImageLoader loader = new ImageLoader();
        // The image name is the stored file's name. The download URL, goodsUrl with the image name
        // appended, is also the cache key.
        loader.loadDrawable(imageName, goodsUrl + imageName, new DrawableLoadCallback(this));

        // GoodsTimerTask gets its own thread. onDestroy only cancels the Timer and sets ended true
        // and active false.
        workerThread = new Thread(new GoodsTimerTask(this));
        workerThread.start();

        timer = new Timer();
        // DetailRefreshTask first runs after startDelay (100 ms) and then every periodMillis
        // (20,000 ms).
        timer.scheduleAtFixedRate(new DetailRefreshTask(this), startDelay, periodMillis);
        active = true;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        // Only id 1 is built: an indeterminate wait dialog, also kept in the protected
        // progressDialog. Other ids return null.
        case 1:
            progressDialog = ProgressDialog.show(this, "", DeviceInfo.getAppResources(this).getString(R.string.toast_wait), true);
            dialog = progressDialog;
            break;

        default:
            break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Scheduling on a cancelled Timer throws IllegalStateException, so ended is also set to
        // keep onResponse from adding tasks.
        timer.cancel();
        ended = true;
        active = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        b.a(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        b.b(this);
    }

    /**
     * Strings come through DeviceInfo.getAppResources rather than the activity's own getResources.
     */
    String getResString(final int id) {
        return DeviceInfo.getAppResources(this).getString(id);
    }

    /**
     * Redraws from the fields onResponse has just set, and is called from inside its syncLock
     * block. bingo true means a winner exists.
     */
    void updateViews(final boolean bingo) {
        saleCountView.setText(String.format(getResString(R.string.good_detail_salecount), saleCount));
        priceView.setText(String.format(getResString(R.string.good_detail_price), currentPrice));
        // A changed price is shown red, an unchanged one orange. For example, previousPrice
        // "12.50" and currentPrice "12.60" give red. onResponse copies the price into an empty
        // previousPrice, so the first draw is orange.
        if (null != previousPrice && previousPrice.equals(currentPrice) == false) {
            priceView.setTextColor(Color.RED);
        } else {
            priceView.setTextColor(Color.rgb(205, 102, 0));
        }

        if (bingo) {
            // Replaces the plain price text set just above with the lucky-price wording.
            priceView.setText(String.format(getResString(R.string.good_detail_luckyprice), currentPrice));
            if (null != bingoUserId && false == bingoUserId.equals("")) {
                // The winning user sees the self label instead of their own id.
                if (false == UserInfo.userId.equals(bingoUserId)) {
                    ownerView.setText(String.format(getResString(R.string.good_detail_luckyuser), bingoUserId));
                } else {
                    ownerView.setText(String.format(getResString(R.string.good_detail_luckyuser), getResString(R.string.toast_selft_phone)));
                }
            }
            remainTimeView.setText(getResString(R.string.good_detail_end));
            // Marks the auction over and cancels the timer, so no further refresh task runs.
            ended = true;

            timer.cancel();

            // The congratulation dialog appears only for the winning user. Its button just cancels
            // it.
            if (bingoUserId != null && bingoUserId.equals(UserInfo.userId)) {
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setDialogContent(getResString(R.string.cong_user), getResString(R.string.toast_bingopai), getResString(R.string.toast_confirm), null);
                dialog.setLeftClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(final View v) {
                            dialog.cancel();
                        }
                    });
                dialog.show();
            }
        } else {
            priceView.setText(String.format(getResString(R.string.good_detail_price), currentPrice));
            // A lastbetuserid of "0" or null means nobody has bid yet, so the nobody text is
            // shown.
            if (null != lastBetUserId && lastBetUserId.equals("0") == false) {
                if (false == UserInfo.userId.equals(lastBetUserId)) {
                    ownerView.setText(String.format(getResString(R.string.good_detail_user), lastBetUserId));
                } else {
                    ownerView.setText(String.format(getResString(R.string.good_detail_user), getResString(R.string.toast_selft_phone)));
                }
            } else {
                ownerView.setText(getResString(R.string.good_detail_nobody));
            }
        }
    }

    // Requests the current state of this goods item from the server.
    void requestGoodDetail() {
        String data = null;
        HashMap<String, Object> param = new HashMap<String, Object>();
        // An empty sequence is left out; the server gets it once the first response has supplied
        // one.
        if (!betSequence.equals("")) {
            param.put("betsequence", betSequence);
        }
        // Without a goods id, nothing is sent and the handler gets no message.
        if (!goodsId.equals("")) {
            param.put("goodid", goodsId);
            param.put("softtype", "1");
            try {
                MapXmlWriter writer = new MapXmlWriter();
                data = writer.buildXml(param);
            } catch (IOException e) {
            }
            Message message = new Message();
            // The handler receives what 2 just before the request is queued.
            message.what = 2;
            handler.sendMessage(message);
            client.requestTask("getGoodDetail", data);
        }
    }

    /**
     * Builds the gap between now and end as a clock string. It uses the absolute difference, so
     * the argument order does not matter.
     */
    final String formatRemaining(long now, long end) {
        long remaining = (now >= end ? (now - end) : (end - now));
        // Example: 3,725,000 ms gives 1 hour with 125,000 left, then 2 minutes with 5,000 left,
        // then 5 seconds, printed as 01, 02, 05 with the hour, minute and second labels.
        long hours = remaining / (1000 * 60 * 60);
        remaining = remaining % (1000 * 60 * 60);
        long minutes = remaining / (1000 * 60);
        remaining = remaining % (1000 * 60);
        long seconds = remaining / 1000;

        // At ten seconds or less (for example 9,500 ms, which gives 0 h 0 min 9 s), a status text
        // replaces the digits. It is the goon text when limitTime is 0 and the willend text
        // otherwise.
        if (hours == 0 && minutes == 0 && seconds <= 10) {
            if (limitTime == 0) {
                return getResString(R.string.good_detail_goon);
            } else {
                return getResString(R.string.good_detail_willend);
            }
        } else {
            updateCount++;
            return String.format("%02d"
                    + getResString(R.string.time_hour) + "%02d"
                    + getResString(R.string.time_minute) + "%02d"
                    + getResString(R.string.time_second), hours, minutes, seconds);
        }
    }

    @Override
    public final void onResponse(NetworkClient client, Object response) {
        // The progress bar is hidden for every reply, including ones that fail to parse.
        progressBar.setVisibility(View.GONE);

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

        // A parse failure leaves map null. onError then shows a dialog whose button finishes this
        // screen.
        if (map == null) {
            onError(getResString(R.string.GetDataError));
            return;
        }
        synchronized (syncLock) {
            // betSequence is taken only from the first response that carries it.
            if ((betSequence == null || betSequence.length() == 0) && map.get("betsequence") != null)
                betSequence = (String)map.get("betsequence");
            saleCount = (String)map.get("salecount");
            // The old price moves to previousPrice. When that was empty, as on the first response,
            // it takes the new price too.
            previousPrice = currentPrice;
            currentPrice = (String)map.get("curprice");
            if (null != previousPrice && previousPrice.equals("")) {
                previousPrice = currentPrice;
            }
            lastBetUserId = (String)map.get("lastbetuserid");
            bingoUserId = (String)map.get("bingouserid");
            String timeString = (String)map.get("servertime");
            // servertime and beginbettime are required: Long.parseLong throws
            // NumberFormatException on null or non-numeric text. limittime is optional.
            serverTime = Long.parseLong(timeString);
            timeString = (String)map.get("beginbettime");
            beginBetTime = Long.parseLong(timeString);
            timeString = (String)map.get("limittime");
            if (timeString != null)
                limitTime = Long.parseLong(timeString);
            Log.e("devlog", String.format("1curtime :%d", serverTime));
            Log.e("devlog", String.format("1begintime :%d", beginBetTime));
            Log.e("devlog", String.format("1limittime :%d", limitTime));
            // A non-empty bingouserid counts as a winner.
            if (bingoUserId != null && false == bingoUserId.equals("")) {
                hasWinner = true;
                updateViews(true);
            } else {
                hasWinner = false;
                updateViews(false);
            }

            if (loaded == false) {
                loaded = true;
            }

            lastServerTime = serverTime;

            // once bidding has begun, refresh more often; a cancelled timer takes no new tasks
            if (serverTime >= beginBetTime && !timerStarted && !ended) {
                timerStarted = true;
                // The 5-second task runs alongside the 20-second one on the same timer, starting
                // after startDelay.
                timer.scheduleAtFixedRate(new DetailRefreshTask(this), startDelay, 5000L);
            }
        }
    }

    @Override
    public final void onError(Object error) {
        progressBar.setVisibility(View.GONE);

        // error is cast to a String message. The dialog's button dismisses it and finishes the
        // activity.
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

        // After onDestroy has cleared active, no dialog is shown.
        if (active) {
            dialog.show();
        }
    }
}
