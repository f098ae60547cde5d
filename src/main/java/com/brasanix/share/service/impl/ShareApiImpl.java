/*
 * Implements the share API by combining local storage with HTTP calls. Item count, lookup and
 * deletion go to the ShareDbHelper singleton. Upload, share, list and mark calls build a URL from
 * the caller's baseUrl, post fields through HttpUtil, and pass the raw response to a helper
 * parser. The two list fetches also cache their formatted result locally: getWeiboList through
 * saveWeiboList, which stamps it with the current language and country, and getWbList directly in
 * the database. The context given at construction is used for database access, device identifiers,
 * the package name and requests.
 */
package com.brasanix.share.service.impl;

import android.content.Context;

import com.brasanix.share.db.ShareDbHelper;
import com.brasanix.share.model.ShareItemModel;
import com.brasanix.share.model.WeiboUserModel;
import com.brasanix.share.net.HttpUtil;
import com.brasanix.share.service.ShareApi;
import com.brasanix.share.service.impl.helper.ShareResultHelper;
import com.brasanix.share.service.impl.helper.WeiboJsonHelper;
import com.brasanix.share.util.PhoneUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ShareApiImpl implements ShareApi {
	
	private Context context;
	
	public ShareApiImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public final int getSize() {
		return ShareDbHelper.getInstance(context).getCount();
	}

	@Override
	public final ShareItemModel getItem(int index) {
		return ShareDbHelper.getInstance(context).getItem(index);
	}

	@Override
	public final String uploadFile(int userId, String filePath, String appKey, String baseUrl) {
		// Parameters go in the query string and are not URL-encoded here. For example, userId 7
		// and appKey "k" give baseUrl + "sdk/action/upload.do?userId=7&packageName=<app
		// package>&appKey=k&gzip=false".
		String url = baseUrl + "sdk/action/upload.do?" + "userId" + "=" + userId + "&"
				+ "packageName" + "=" + context.getPackageName() + "&"
				+ "appKey" + "=" + appKey + "&" + "gzip" + "=false";
		return WeiboJsonHelper.parseUploadResult(HttpUtil.uploadFile(url, filePath, context));
	}

	@Override
	public final String shareToWeibo(int userId, String content, String imgUrl, String ids, String shareUrl, String appKey, String baseUrl) {
		String url = baseUrl + "sharesdk/weibo/shareTo.do";
		
		Map<String, String> valuePairs = new HashMap<String, String>();
		// Device identifiers from PhoneUtil are sent alongside the share fields.
		valuePairs.put("imsi", PhoneUtil.getImsi(context));
		valuePairs.put("imei", PhoneUtil.getImei(context));
		valuePairs.put("appKey", appKey);
		
		valuePairs.put("content", content);
		valuePairs.put("", imgUrl);
		valuePairs.put("userId", String.valueOf(userId));
		valuePairs.put("ids", ids);
		// A null shareUrl is sent as an empty string, so this field never carries null.
		valuePairs.put("shareUrl", shareUrl == null ? "" : shareUrl);
		
		String res = HttpUtil.doPostRequest(url, valuePairs, appKey, context);
		return ShareResultHelper.parseShareResult(res);
	}

	@Override
	public final List getWeiboList(int userId, String appKey, String baseUrl) {
		String url = baseUrl + "sharesdk/weibo/weiboList.do";
		
		Map<String, String> valuePairs = new HashMap<String, String>();
		valuePairs.put("imsi", PhoneUtil.getImsi(context));
		valuePairs.put("imei", PhoneUtil.getImei(context));
		valuePairs.put("platType", "1");
		valuePairs.put("isJson", "true");
		valuePairs.put("userId", String.valueOf(userId));
		valuePairs.put("needUrl", String.valueOf(false));
		valuePairs.put("appKey", appKey);
		
		String res = HttpUtil.doPostRequest(url, valuePairs, appKey, context);
		List list = WeiboJsonHelper.parseWeiboList(res);
		
		// 列表不为空时以第一个用户的 id 为准
		int listUserId = userId;
		// An empty list keeps the caller's userId. A non-empty list relies on parseWeiboList
		// returning a non-null list whose elements are WeiboUserModel, otherwise the cast fails.
		if (list.size() > 0) {
			WeiboUserModel weiboUser = (WeiboUserModel) list.get(0);
			listUserId = weiboUser.getUserId();
		}
		
		String weiboList = WeiboJsonHelper.formatList(list);
	    // Caching is skipped when formatting yields null or the chosen id is not positive. For
	    // example, an empty list fetched with userId 0 is still returned but never saved.
	    if (weiboList != null && listUserId > 0) {
	        saveWeiboList(listUserId, weiboList);
		}
		return list;
	}

	@Override
	public final List getWbList(int userId, String appKey, String baseUrl, String wb, String userInfoUrl) {
	    String url = baseUrl + "sharesdk/weibo/wbList.do";
	    
	    Map<String, String> valuePairs = new HashMap<String, String>();
	    valuePairs.put("imsi", PhoneUtil.getImsi(context));
	    valuePairs.put("imei", PhoneUtil.getImei(context));
	    valuePairs.put("userId", String.valueOf(userId));
	    valuePairs.put("", wb);
	    valuePairs.put("", userInfoUrl.replaceAll("_", ""));
	    
	    String res = HttpUtil.doPostRequest(url, valuePairs, appKey, context);
	    List list = WeiboJsonHelper.parseWbList(res, userId);
	    
	    String wbList = WeiboJsonHelper.formatList(list);
	    // The list is saved under userId, wb and the unmodified userInfoUrl, which still contains
	    // its underscores, unlike the value posted above.
	    if (wbList != null && userId > 0) {
	        ShareDbHelper.getInstance(this.context).saveWbList(userId, wb, userInfoUrl, wbList);
	    }
	    return list;
	}

	@Override
	public final void saveWeiboList(int userId, String weiboUsers) {
		// The language comes from the JVM default locale, while the country comes from the
		// resource configuration's locale, so the two are read from different sources.
		ShareDbHelper.getInstance(context).saveWeiboList(userId, Locale.getDefault().getLanguage(), context.getResources().getConfiguration().locale.getCountry(), weiboUsers);
	}

	@Override
	public final boolean updateMark(int userId, int mark, String appKey, String baseUrl) {
		String url = baseUrl + "sharesdk/wb/ub.do";
		
		Map<String, String> valuePairs = new HashMap<String, String>();
		valuePairs.put("userId", String.valueOf(userId));
		valuePairs.put("mark", String.valueOf(mark));
		
		String res = HttpUtil.doPostRequest(url, valuePairs, appKey, context);
		// Success is decided only by WeiboJsonHelper.isSuccess on the raw response text.
		return WeiboJsonHelper.isSuccess(res);
	}

	@Override
	public final void removeItem(int index) {
		// Only indexes above 0 reach the database; 0 and negative values return without doing
		// anything.
		if (index > 0) {
			ShareDbHelper.getInstance(context).deleteItem(index);
		}
	}
}
