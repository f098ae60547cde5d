/*
 * Click handler that cancels the given CommonDialog and then finishes the Splash activity, so the
 * dialog closes before the activity goes away.
 */
package com.obritor.paipaidianjoy;

import android.view.View;
import android.view.View.OnClickListener;

import com.obritor.paipaidianjoy.views.CommonDialog;

final class SplashExitClickListener implements OnClickListener {
	private Splash splash;
	private final CommonDialog dialog;
	
	SplashExitClickListener(Splash splash, CommonDialog dialog) {
		this.splash = splash;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.cancel();
		splash.finish();
	}
}
