/*
 * Positive-button handler for LoginTask's update dialog: it asks LoginTask's NetworkClient to
 * download the app into "myluck.apk", passing an ApkInstaller that installs it and then kills the
 * process.
 */
package com.obritor.paipaidianjoy.user;

import android.app.Activity;
import android.content.DialogInterface;

final class UpdateClickListener implements DialogInterface.OnClickListener
{
	private LoginTask owner = null;

	UpdateClickListener(LoginTask t)
	{
		owner = t;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		Activity activity = LoginTask.activity;
		String apkSource = activity.getPackageName();
		String apkDest = "myluck.apk";
		owner.requestClient.downloadApp(apkSource, apkDest, new ApkInstaller(LoginTask.activity));
		dialog.cancel();
	}
}
