/*
 * Runs LoginTask's dialog changes on the handler's thread, keyed by message code: 1 shows the wait
 * dialog, 2 closes it, and 3 closes it and reports the failure.
 */
package com.obritor.paipaidianjoy.user;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.obritor.paipaidianjoy.R;

final class UpdateDialogHandler extends Handler
{
	private LoginTask owner = null;
	private LoginTask listener = null;

	public UpdateDialogHandler(LoginTask o, LoginTask l)
	{
		this.owner = o;
		this.listener = l;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Resources resource = null;
		String s = "";
		switch (msg.what)
		{
		case 1:
		{
			// When dialogsEnabled is false no dialog is made, so cases 2 and 3 skip closing it.
			if (owner.dialogsEnabled)
			{
				// Make message
				resource = DeviceInfo.getAppResources(LoginTask.activity);
				s = resource.getString(R.string.toast_wait);

				// Show progress dialog
				owner.progressDialog = ProgressDialog.show(LoginTask.activity, "", s, true);
			}
		}
		break;
		case 2:
		{
			// Unlike WaitDialogHandler, this case does not clear the field after cancel, so the
			// dialog object stays referenced.
			if (owner.progressDialog != null && owner.dialogsEnabled && owner.progressDialog.isShowing())
			{
				// Close progress dialog
				owner.progressDialog.cancel();
			}
		}
		break;
		case 3:
		{
			if (owner.progressDialog != null && owner.dialogsEnabled && owner.progressDialog.isShowing())
			{
				// Close progress bar
				owner.progressDialog.cancel();
			}
			// The failure listener runs whether or not a dialog was shown.
			if (owner.finishListener != null)
			{
				owner.finishListener.onFailed();
			}
		}
		break;
		}
	}
}
