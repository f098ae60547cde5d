/*
 * Shows and closes HistoryLoader's wait dialog on the handler's thread: code 1 shows it, and codes
 * 2 and 3 close it.
 */
package com.obritor.paipaidianjoy.user;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.obritor.paipaidianjoy.R;

final class WaitDialogHandler extends Handler
{
	private HistoryLoader owner = null;

	public WaitDialogHandler(HistoryLoader o)
	{
		owner = o;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Resources resource = null;
		String s = "";
		switch (msg.what)
		{
		// The dialog is always shown here; HistoryLoader has no setting to turn it off.
		case 1:
		{
			// Make message
			resource = DeviceInfo.getAppResources(HistoryLoader.activity);
			s = resource.getString(R.string.toast_wait);

			// Show progress dialog
			owner.progressDialog = ProgressDialog.show(HistoryLoader.activity, "", s, true);
		}
		break;
		case 2:
		{
			// Close progress dialog
			if (owner.progressDialog != null && owner.progressDialog.isShowing())
			{
				owner.progressDialog.cancel();
				// Clearing the field means a later close message, such as 3 after 2, finds nothing
				// to cancel.
				owner.progressDialog = null;
			}
		}
		break;
		case 3:
		{
			// Close progress bar
			if (owner.progressDialog != null && owner.progressDialog.isShowing())
			{
				owner.progressDialog.cancel();
				owner.progressDialog = null;
			}
		}
		break;
		}
	}
}
