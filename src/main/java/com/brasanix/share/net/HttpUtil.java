/*
 * Sends HTTP requests through HttpURLConnection after checking that a network is active.
 * uploadFile and doPostRequest both go through post, which writes the body, and answer, which
 * reads the whole body only on a 200 reply. toString then turns those bytes into UTF-8 text. Every
 * public method catches IOException and returns null, so callers see null for every kind of
 * failure.
 */
package com.brasanix.share.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: 失败(无网络, 出错, 非 200 应答)时都返回 null
 */
public final class HttpUtil {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	private HttpUtil() {
	}

	/**
	 * 上传文件, 文件内容即请求体
	 * @return 服务器应答
	 */
	public static String uploadFile(String address, String filePath, Context context) {
		if (!isConnected(context)) {
			return null;
		}
		try {
			// The whole file is read into memory before connecting, so file size bounds memory
			// use.
			InputStream in = new FileInputStream(filePath);
			byte[] file;
			try {
				file = read(in);
			} finally {
				in.close();
			}
			return toString(post(address, "application/octet-stream", file, null));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以表单 POST 参数, appKey 放在请求头里
	 * @return 服务器应答
	 */
	public static String doPostRequest(String address, Map<String, String> valuePairs, String appKey, Context context) {
		if (!isConnected(context)) {
			return null;
		}
		try {
			StringBuilder form = new StringBuilder();
			// Example: {a=1, b=null} becomes "a=1&b=", in the map's iteration order. Keys and
			// values are URL-encoded as UTF-8.
			for (Map.Entry<String, String> pair : valuePairs.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = pair.getValue() == null ? "" : pair.getValue();
				form.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			return toString(post(address, "application/x-www-form-urlencoded; charset=UTF-8",
					form.toString().getBytes("UTF-8"), appKey));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET 一个地址的内容, 例如图片
	 */
	public static byte[] getBytesByUrl(String address, Context context) {
		// A null address returns null before the network check.
		if (address == null || !isConnected(context)) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			return answer(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] post(String address, String contentType, byte[] body, String appKey) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			// appKey is sent as a header named appKey only when non-null; uploadFile passes null.
			if (appKey != null) {
				connection.setRequestProperty("appKey", appKey);
			}
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return answer(connection);
		} finally {
			// Disconnecting in finally releases the connection even when the write or the read
			// throws.
			connection.disconnect();
		}
	}

	private static byte[] answer(HttpURLConnection connection) throws IOException {
		// Any status other than 200, such as 201 or 404, gives a null body rather than an
		// exception.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = connection.getInputStream();
		try {
			return read(in);
		} finally {
			in.close();
		}
	}

	private static String toString(byte[] bytes) throws IOException {
		// A null body from a non-200 reply passes through as null.
		return bytes == null ? null : new String(bytes, "UTF-8");
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Reads 4096-byte chunks until read returns -1 at end of stream.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the absence of an active network both count as not
		// connected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
