/*
 * Handles the server reply for the goods list. It parses the XML into a map, rebuilds the shared
 * goods_list_A.goodsCache, schedules one wake-up alarm per goods and installs a new
 * GoodsGridAdapter on the list screen's grid. Both callbacks first dismiss dialog id 1 if the
 * progress dialog is showing. On error the message goes into a CommonDialog with a confirm button.
 * listActivity supplies the cache, the grid and the dialogs, and activity supplies resources and
 * the adapter's context.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.obritor.paipaidianjoy.alarm.AlarmReceiver;
import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;
import com.obritor.paipaidianjoy.xml.MapXmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class GoodsListResponseHandler implements ErrorCallback, ResponseCallback {
    final goods_list_A listActivity;
    Activity activity = null;

    public GoodsListResponseHandler(goods_list_A listActivity, Activity activity) {
        this.listActivity = listActivity;
        this.activity = activity;
    }

    /**
     * Returns early, without touching the grid, when parsing fails or "list" is missing or empty,
     * so the previous cache and grid stay as they were.
     */
    public final void onResponse(NetworkClient sender, Object responseData) {
        if (this.listActivity.progressDialog != null && this.listActivity.progressDialog.isShowing()) {
            this.listActivity.dismissDialog(1);
        }
        
        // responseData must be the XML body as a String, otherwise this cast throws
        // ClassCastException.
        String xml = (String) responseData;
        HashMap resultMap = null;
        try {
            MapXmlParser parser = new MapXmlParser();
            parser.parse(xml);
            resultMap = parser.getResult();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resultMap == null) {
            return;
        }
        // "list" maps to an ArrayList of per-goods HashMaps keyed by the lowercase tag names read
        // below.
        ArrayList listArrayList = (ArrayList) resultMap.get("list");
        if ((listArrayList == null) || (listArrayList.size() == 0)) {
            return;
        }
        try {
            String recCount = (String) resultMap.get("reccount");
            if (recCount != null)
                Long.valueOf(recCount).longValue();
        } catch (NumberFormatException e) {
        }
        List adapterItems = new ArrayList();
        List urlStringCache = new ArrayList();
        List nameCache = new ArrayList();
        List fileNameCache = new ArrayList();
        // The cache is cleared only after the list is known to be non-empty. From here, each
        // goods' cache index equals its grid position.
        goods_list_A.goodsCache.clear();
        for (HashMap resultMapItem : (ArrayList<HashMap>) listArrayList) {
            GoodsInfo goodsInfo = new GoodsInfo(this);
            goodsInfo.goodsId = ((String) resultMapItem.get("goodid"));
            // itemId is read from "goodid" too, so it always equals goodsId.
            goodsInfo.itemId = ((String) resultMapItem.get("goodid"));
            goodsInfo.name = ((String) resultMapItem.get("name"));
            goodsInfo.saleCount = ((String) resultMapItem.get("salecount"));
            goodsInfo.limitTime = ((String) resultMapItem.get("limittime"));
            goodsInfo.beginBetTime = ((String) resultMapItem.get("beginbettime"));
            goodsInfo.serverTime = ((String) resultMapItem.get("servertime"));
            goodsInfo.thumbPic = ((String) resultMapItem.get("thumbpic"));
            goodsInfo.detailPic = ((String) resultMapItem.get("detailpic"));
            goodsInfo.picUrl = ((String) resultMapItem.get("picurl"));
            goodsInfo.betCost = ((String) resultMapItem.get("betcost"));
            goodsInfo.betCountdown = ((String) resultMapItem.get("betcountdown"));
            goodsInfo.changeType = ((String) resultMapItem.get("changetype"));
            goodsInfo.realPrice = ((String) resultMapItem.get("realprice"));
            
            goods_list_A.goodsCache.add(goodsInfo);
            // The three caches advance together, so index i in each belongs to the i-th goods. The
            // thumbnail URL is picUrl and thumbPic joined with no separator.
            urlStringCache.add(goodsInfo.picUrl + goodsInfo.thumbPic);
            nameCache.add(goodsInfo.name);
            fileNameCache.add(goodsInfo.thumbPic);
            
            // goodid and beginbettime must parse as numbers, otherwise NumberFormatException
            // propagates out of onResponse partway through the loop.
            int goodsID = Integer.valueOf(goodsInfo.goodsId).intValue();
            long betBeginTimestamp = Long.valueOf(goodsInfo.beginBetTime).longValue();
            // The alarm fires one minute before betting opens; for example, a beginbettime of
            // 1700000060000 ms gives an alarm at 1700000000000 ms on the wall clock.
            long alarmTimestamp = betBeginTimestamp - 60 * 1000L;
            
            Context context = this.listActivity;
            String goodsName = goodsInfo.name;
            AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("com.obritor.paipai.extra_goodname", goodsName);
            // This extra carries the alarm time, not the original begin time.
            alarmIntent.putExtra("com.obritor.paipai.extra_beginbettime", alarmTimestamp);
            // goodsID is the request code, so each goods has its own PendingIntent, and
            // FLAG_CANCEL_CURRENT replaces any earlier alarm for that goods, so reloading
            // reschedules instead of stacking alarms.
            PendingIntent alarmScheduleIntent = PendingIntent.getBroadcast(context, goodsID, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimestamp, alarmScheduleIntent);
        }

        adapterItems.clear();
        for (int adapterItemsindex = 0; adapterItemsindex < urlStringCache.size(); adapterItemsindex++) {
            // Each adapter entry is built from the URL, name and file name at the same index.
            adapterItems.add(goods_list_A.gridItem((String) urlStringCache.get(adapterItemsindex), (String) nameCache.get(adapterItemsindex), (String) fileNameCache.get(adapterItemsindex)));
        }

        // Every successful response installs a fresh adapter in place of the old one.
        this.listActivity.gridView.setAdapter(new GoodsGridAdapter(activity, adapterItems, this.listActivity.gridView));
    }

    public final void onError(Object responseData) {
        if (this.listActivity.progressDialog != null && this.listActivity.progressDialog.isShowing()) {
            this.listActivity.dismissDialog(1);
        }
        // The error object must be a String, which becomes the dialog's text with the confirm
        // label on its button.
        String errorMessage = (String) responseData;
        Resources resources = DeviceInfo.getAppResources(activity);
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setDialogContent(errorMessage, null, resources.getString(R.string.toast_confirm), null);
        dialog.setLeftClickListener(new DialogCloseListener(this, dialog));
        // The dialog is always built, but it is shown only while listActivity.active is set.
        if (listActivity.active) {
            dialog.show(); 
        }
    }
}
