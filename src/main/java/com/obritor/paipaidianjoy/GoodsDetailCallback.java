/*
 * Handles the goods-detail network reply by updating the goods_detail_A instance it holds.
 * onResponse parses the XML body into a flat map and copies price, user, timing and winner fields
 * into that instance. onError shows a confirm dialog instead. Both methods first dismiss dialog id
 * 1 if the progress dialog is showing. The copy runs under goods_detail_A.syncLock, so other code
 * holding that lock sees the fields of one reply together.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.content.res.Resources;

import com.obritor.paipaidianjoy.network.ErrorCallback;
import com.obritor.paipaidianjoy.network.NetworkClient;
import com.obritor.paipaidianjoy.network.ResponseCallback;
import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.UserInfo;
import com.obritor.paipaidianjoy.views.CommonDialog;
import com.obritor.paipaidianjoy.xml.MapXmlParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

final class GoodsDetailCallback implements ErrorCallback, ResponseCallback {
	final goods_detail_A goodsDetail;
	Activity activity = null;
	public GoodsDetailCallback(final goods_detail_A goodsDetail, Activity activity) {
		this.goodsDetail = goodsDetail;
		this.activity = activity;
	}
	
	@Override
	public final void onError(Object errorMsg) {
		if (null != goodsDetail.progressDialog && goodsDetail.progressDialog.isShowing()) {
			goodsDetail.dismissDialog(1);
		}
		final String toast = (String)errorMsg;
		Resources appRes = DeviceInfo.getAppResources(activity);
		CommonDialog dialog = new CommonDialog(activity);
		dialog.setDialogContent(toast, null, appRes.getString(R.string.toast_confirm), null);
		dialog.setLeftClickListener(new DetailDialogCloseListener(this, dialog));
		// The dialog is built every time but shown only while goods_detail_A.active is true.
		if (goodsDetail.active) {
			dialog.show();
		}
	}
	
	@Override
	public final void onResponse(NetworkClient client, Object data) {
		if (null != goodsDetail.progressDialog && goodsDetail.progressDialog.isShowing()) {
			goodsDetail.dismissDialog(1);
		}
		
		final String xml = (String)data;
        HashMap<String, String> mapResult = null;
        try {
        	MapXmlParser parser = new MapXmlParser();
        	parser.parse(xml);
			mapResult = parser.getResult();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		// Parse exceptions are only printed, so a null map here covers both a parser failure and a
		// parser that returned nothing; either case goes through onError with the GetDataError
		// text.
		if (mapResult == null) {
			onError(DeviceInfo.getAppResources(activity).getString(R.string.GetDataError));
			return;
		}
		synchronized (goodsDetail.syncLock) {
			// The old price is shifted before it is overwritten. If the previous value was an
			// empty string, it is set to the new one, so "" followed by "12" gives both fields
			// "12" instead of a change from empty; a null previous value stays null.
			goodsDetail.previousPrice = goodsDetail.currentPrice;
			goodsDetail.currentPrice = mapResult.get("curprice");
			if (null != goodsDetail.previousPrice && goodsDetail.previousPrice.equals("")) {
				goodsDetail.previousPrice = goodsDetail.currentPrice;
			}
			
			goodsDetail.lastBetUserId = mapResult.get("lastbetuserid");
			goodsDetail.bingoUserId = mapResult.get("bingouserid");
			String servertime = mapResult.get("servertime");
			if (null != servertime) {
				goodsDetail.serverTime = Long.parseLong(servertime);
			}
			String beginbettime = mapResult.get("beginbettime");
			if (null != beginbettime) {
				goodsDetail.beginBetTime = Long.parseLong(beginbettime);
			}
			String limittime = mapResult.get("limittime");
			if (null != limittime) {
				goodsDetail.limitTime = Long.parseLong(limittime);
			}
			
			// Unlike the time fields, curbetnum is parsed without a null check, so the reply must
			// carry it as a decimal number or parseLong throws.
			String curbetnum = mapResult.get("curbetnum");
			UserInfo.curChance = Long.parseLong(curbetnum);

			if (null == goodsDetail.bingoUserId || goodsDetail.bingoUserId.equals("")) {
				goodsDetail.hasWinner = false;
				goodsDetail.updateViews(false);
			} else {
				goodsDetail.hasWinner = true;
				goodsDetail.saleCount = mapResult.get("salecount");
				goodsDetail.updateViews(true);
			}
			
			// This is set after updateViews, so during that call lastServerTime still holds the
			// previous reply's server time.
			goodsDetail.lastServerTime = goodsDetail.serverTime;
		}
	}
}
