/*
 * Reads a share reply: the msg text when code is 0, an empty string when msg is missing, and null
 * otherwise, which the share screen shows as failure.
 */
package com.brasanix.share.service.impl.helper;

import org.json.JSONObject;

public final class ShareResultHelper {

	private ShareResultHelper() {
	}

	/**
	 * @return 分享成功时服务器的提示, 失败时为 null
	 */
	public static String parseShareResult(String res) {
		JSONObject json = WeiboJsonHelper.successObject(res);
		return json == null ? null : json.optString("msg", "");
	}
}
