/*
 * Takes what follows ;result= and strips one enclosing pair of braces. It then reads the
 * &-separated fields as JSON through AppUtils.parseQueryToJson. getSuccess returns the success
 * field. getCode cuts the text at the first signature field to get the signed content and checks
 * it with RsaSigner.
 */
package com.obritor.paipaidianjoy;

import org.json.JSONObject;

/**
 * The payment service's result string: resultStatus={..};memo={..};result={..}. The result part
 * is the order info the service signed, with success="true" or "false", then sign_type and sign.
 *
 * getCode(): 2 when the signature verifies with the service's public key, 1 when a signature is
 * there but does not verify, 0 when the answer carries no signature or cannot be read. The public
 * key is a placeholder, so nothing verifies: a signed answer always gives 1.
 */
final class PayResult {
	private static final String ALIPAY_PUBLIC_KEY = "YOUR_RSA_ALIPAY_PUBLIC";

	private String content;

	PayResult(String content) {
		this.content = content;
	}

	/** The value of success in the result part, without quotes; null when there is none. */
	String getSuccess() {
		String success = null;
		try {
			// Any failure, such as a missing result part or a missing success field, is caught and
			// leaves null.
			JSONObject objResult = AppUtils.parseQueryToJson(getResult(), "&");
			success = objResult.getString("success").replace("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	int getCode() {
		int code = 0;
		try {
			String result = getResult();
			// The signed content is everything before the signature fields.
			int signStart = result.indexOf("&sign_type=");
			int signPos = result.indexOf("&sign=");
			if (signStart < 0 || (signPos >= 0 && signPos < signStart))
				signStart = signPos;
			// No signature field at all gives 0.
			if (signStart < 0)
				return 0;
			String signContent = result.substring(0, signStart);

			JSONObject objResult = AppUtils.parseQueryToJson(result, "&");
			String signType = objResult.optString("sign_type").replace("\"", "");
			String sign = objResult.optString("sign").replace("\"", "");
			// Only RSA is checked; any other sign_type gives 1 even when a signature is present.
			if (signType.equalsIgnoreCase("RSA")
					&& RsaSigner.verify(signContent, sign, ALIPAY_PUBLIC_KEY))
				code = 2;
			else
				code = 1;
		} catch (Exception e) {
			e.printStackTrace();
			code = 0;
		}
		return code;
	}

	/** What follows ";result=", without its braces. */
	private String getResult() {
		// The search includes the leading semicolon, so result cannot be the first field. A
		// missing result part throws, and both callers catch it.
		int start = content.indexOf(";result=");
		if (start < 0)
			throw new IllegalArgumentException("no result in " + content);
		String result = content.substring(start + ";result=".length());
		// Braces are removed only when both are present.
		if (result.startsWith("{") && result.endsWith("}"))
			result = result.substring(1, result.length() - 1);
		return result;
	}
}
