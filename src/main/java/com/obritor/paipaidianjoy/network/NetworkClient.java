/*
 * Each requestTask or downloadApp call starts its own thread, and all I/O happens there. Results
 * come back through mainHandler, so every callback runs on the main thread. deliver picks either
 * errorCallback or responseCallback and records the action name first, so one callback shared by
 * several requests can use getActionName to tell which request replied. Download progress goes
 * straight to the AppDownloadListener, but a download failure uses the error callback under the
 * action "download".
 */
package com.obritor.paipaidianjoy.network;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.obritor.paipaidianjoy.HttpsHelper;
import com.obritor.paipaidianjoy.R;
import com.obritor.paipaidianjoy.util.AesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Talks to the app server. A request posts the AES-encrypted xml to the server address plus the
 * action name and runs off the UI thread; the decrypted reply, or the reason it failed, is handed
 * to the callbacks on the main thread.
 */
public final class NetworkClient
{
	private final Context context;
	/**
	 * Bound to the main looper, so results reach the UI thread whichever thread posts them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One HttpsHelper serves every thread this client starts.
	 */
	private final HttpsHelper httpsHelper = new HttpsHelper();
	private ResponseCallback responseCallback = null;
	private ErrorCallback errorCallback = null;
	private ConnectListener connectListener = null;
	private ActionListener actionListener = null;
	/**
	 * Written only on the main thread inside deliver, so a callback reading it sees the action of
	 * the reply being handled, not the most recent request sent.
	 */
	private String actionName = "";

	public NetworkClient(Context context)
	{
		this.context = context;
	}

	public final void setResponseCallback(ResponseCallback callback)
	{
		this.responseCallback = callback;
	}

	public final void setErrorCallback(ErrorCallback callback)
	{
		this.errorCallback = callback;
	}

	public final void setConnectListener(ConnectListener listener)
	{
		this.connectListener = listener;
	}

	public final void setActionListener(ActionListener listener)
	{
		this.actionListener = listener;
	}

	/** The action of the request whose reply is being handed on */
	public final String getActionName()
	{
		return actionName;
	}

	public final String getBaseUrl()
	{
		return context.getString(R.string.server_url);
	}

	public final String getHelpUrl()
	{
		return getBaseUrl() + "help.html";
	}

	public final String getWeiboDownloadUrl()
	{
		return getBaseUrl() + "download.html";
	}

	/** Sends xml (null sends nothing) as the given action */
	public final void requestTask(final String action, final String xml)
	{
		// The action is appended to the server address with no separator added.
		final String url = getBaseUrl() + action;
		new Thread()
		{
			@Override
			public void run()
			{
				String reply = null;
				String error = null;
				try
				{
					HttpURLConnection conn = httpsHelper.open(url);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					OutputStream out = conn.getOutputStream();
					// With null xml the POST still goes out, with an empty body.
					if (xml != null)
						out.write(AesUtil.encrypt(xml, false).getBytes("utf-8"));
					out.close();
					// Only status 200 counts as a reply; any other status makes the text of the
					// error body the error.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						reply = AesUtil.decrypt(readText(conn.getInputStream()), false);
					}
					else
					{
						// If there is no error body, readText throws, the exception is caught
						// below, and the generic network_error text is used instead.
						error = readText(conn.getErrorStream());
					}
					conn.disconnect();
				}
				catch (Exception e)
				{
					// Any failure, whether connecting, writing, reading or decrypting, leaves both
					// values null.
					e.printStackTrace();
				}
				// From here on exactly one of reply and error is set, so every request produces
				// exactly one callback. An empty error body is still non-null and is delivered as
				// "".
				if (reply == null && error == null)
					error = context.getString(R.string.network_error);
				deliver(action, reply, error);
			}
		}.start();
	}

	/**
	 * An error takes priority over a reply. If the matching callback is unset, the result is
	 * dropped.
	 */
	private void deliver(final String action, final String reply, final String error)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Set before either callback runs so that getActionName answers correctly from
				// inside the callback.
				actionName = action;
				if (error != null)
				{
					if (errorCallback != null)
						errorCallback.onError(error);
				}
				else if (responseCallback != null)
				{
					responseCallback.onResponse(NetworkClient.this, reply);
				}
			}
		});
	}

	/**
	 * Collects the whole stream, closes it, and decodes the bytes as UTF-8.
	 */
	private static String readText(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] block = new byte[4096];
		// The loop ends when read returns -1 at end of stream, and also on a read of 0 bytes.
		for (int n; (n = in.read(block)) > 0;)
			buf.write(block, 0, n);
		in.close();
		return buf.toString("utf-8");
	}

	/**
	 * Downloads source (a full URL, or a name below the server address) to fileName on the
	 * storage card, telling the listener its size, progress and saved path.
	 */
	public final void downloadApp(final String source, final String fileName,
			final AppDownloadListener listener)
	{
		// A source such as "app.apk" becomes the server address plus "app.apk"; a source
		// containing "://" is used unchanged.
		final String url = source.contains("://") ? source : getBaseUrl() + source;
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = httpsHelper.open(url);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					// This is -1 when the server sends no length, and it is passed on to the
					// listener unchanged.
					final int size = conn.getContentLength();
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onDownloadStarted(size);
						}
					});
					// The file goes in the root of external storage, and an existing file with
					// that name is overwritten.
					final File file = new File(Environment.getExternalStorageDirectory(), fileName);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] block = new byte[4096];
					int total = 0;
					for (int n; (n = in.read(block)) > 0;)
					{
						out.write(block, 0, n);
						total += n;
						// A final copy taken for each chunk, because the runnable runs later. With
						// 4096-byte reads the listener sees 4096, 8192 and so on, in bytes.
						final int progress = total;
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								listener.onDownloadProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					conn.disconnect();
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onDownloadFinished(file.getAbsolutePath());
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A failure after onDownloadStarted does not reach the AppDownloadListener;
					// only the error callback hears of it.
					deliver("download", null, context.getString(R.string.network_error));
				}
			}
		}.start();
	}
}
