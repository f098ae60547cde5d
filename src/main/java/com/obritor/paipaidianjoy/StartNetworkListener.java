/*
 * Launches the wireless settings screen from the splash. The splash finishes afterwards, so
 * leaving settings does not return to it.
 */
package com.obritor.paipaidianjoy;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import com.obritor.paipaidianjoy.views.CommonDialog;

/** Opens the system's network settings, then closes the dialog and the splash. */
final class StartNetworkListener implements OnClickListener {
	private Splash splash;
	private final CommonDialog dialog;

	StartNetworkListener(Splash splash, CommonDialog dialog) {
		this.splash = splash;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Started before finish so the settings screen is launched from a live activity.
		splash.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		dialog.cancel();
		splash.finish();
	}
}
