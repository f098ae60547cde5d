/*
 * Serves as the download listener for an app package: it shows a horizontal progress dialog sized
 * to the download, advances it on each progress callback, and on completion either passes the file
 * name to a callback or opens the file with the package installer. The dialog is created in
 * onDownloadStarted, so that call must come before the other two.
 */
package com.obritor.paipaidianjoy.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obritor.paipaidianjoy.network.AppDownloadListener;

import java.io.File;

public final class ApkInstaller implements AppDownloadListener
{
	private Context context = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set only by the one-argument constructor, and it matters only when no callback is given.
	 */
	private boolean restartAfterInstall = false;
	private AppDownloadListener callback = null;

	/** Installs the downloaded package and kills the process afterwards */
	public ApkInstaller(Context context)
	{
		this.context = context;
		restartAfterInstall = true;
	}

	/** Hands the downloaded file to the callback instead of installing it */
	public ApkInstaller(Context context, AppDownloadListener callback)
	{
		this.context = context;
		restartAfterInstall = false;
		this.callback = callback;
	}

	@Override
	public final void onDownloadStarted(int totalSize)
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		// Later progress values are measured against this total, so 400 of 1000 fills the bar to
		// forty percent.
		progressDialog.setMax(totalSize);
		progressDialog.show();
	}

	@Override
	public final void onDownloadFinished(String filename)
	{
		progressDialog.cancel();
		if (callback != null)
		{
			callback.onDownloadFinished(filename);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
			context.startActivity(intent);
			// startActivity returns without waiting for the installer, so the process is killed
			// right after the install screen is launched.
			if (restartAfterInstall)
			{
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
		}
	}

	@Override
	public final void onDownloadProgress(int progress)
	{
		progressDialog.setProgress(progress);
	}
}
