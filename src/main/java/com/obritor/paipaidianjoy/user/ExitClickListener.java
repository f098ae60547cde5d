/*
 * Negative-button handler for LoginTask's update dialog: it finishes the activity stored in
 * LoginTask's static field, then closes the dialog.
 */
package com.obritor.paipaidianjoy.user;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	private LoginTask owner = null;

	ExitClickListener(LoginTask t)
	{
		owner = t;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		LoginTask.activity.finish();
		dialog.cancel();
	}
}
