/*
 * Parses the share service's JSON replies, all through successObject, which accepts only an object
 * whose code is 0. Upload replies yield a url, and list replies yield WeiboUserModel items from
 * the "list" array. formatList writes such a list back as a JSON array using the same id, name and
 * userId keys that parseList reads.
 */
package com.brasanix.share.service.impl.helper;

import com.brasanix.share.model.WeiboUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享服务的应答形如 {"code":0, "msg":"...", ...}, code 为 0 表示成功
 */
public final class WeiboJsonHelper {

	private WeiboJsonHelper() {
	}

	/**
	 * @return 上传后的图片地址, 失败时为 null
	 */
	public static String parseUploadResult(String res) {
		JSONObject json = successObject(res);
		// A missing url gives null, the same as a failed reply.
		return json == null ? null : json.optString("url", null);
	}

	/**
	 * @return 微博列表, 每项带它自己的用户 id; 失败时为空列表
	 */
	public static List parseWeiboList(String res) {
		return parseList(res, 0);
	}

	/**
	 * @return 微博列表, 每项的用户 id 为 userId; 失败时为空列表
	 */
	public static List parseWbList(String res, int userId) {
		return parseList(res, userId);
	}

	/**
	 * @return 列表的 json 串, 列表为空时为 null
	 */
	public static String formatList(List list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		JSONArray array = new JSONArray();
		try {
			for (Object item : list) {
				WeiboUserModel user = (WeiboUserModel) item;
				JSONObject json = new JSONObject();
				json.put("id", user.getId());
				json.put("name", user.getName());
				json.put("userId", user.getUserId());
				array.put(json);
			}
		} catch (JSONException e) {
			return null;
		}
		return array.toString();
	}

	public static boolean isSuccess(String res) {
		return successObject(res) != null;
	}

	/**
	 * @return 成功的应答对象, 应答为空, 不是 json 或 code 不为 0 时为 null
	 */
	static JSONObject successObject(String res) {
		if (res == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(res);
			// {"code":0} is accepted. {"code":1} or an object with no code, which counts as -1,
			// gives null.
			return json.optInt("code", -1) == 0 ? json : null;
		} catch (JSONException e) {
			return null;
		}
	}

	private static List parseList(String res, int userId) {
		List<WeiboUserModel> list = new ArrayList<WeiboUserModel>();
		JSONObject json = successObject(res);
		JSONArray array = json == null ? null : json.optJSONArray("list");
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (item == null) {
				continue;
			}
			// A positive userId overrides each item's own owner: parseWbList(res, 8) sets owner 8
			// on every entry. parseWeiboList passes 0, so items keep their own userId, and a
			// missing one becomes 0.
			int owner = userId > 0 ? userId : item.optInt("userId", 0);
			// A missing id becomes 0 and a missing name becomes an empty string.
			list.add(new WeiboUserModel(item.optInt("id"), item.optString("name"), owner));
		}
		return list;
	}
}
