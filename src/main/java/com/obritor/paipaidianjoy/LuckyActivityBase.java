/*
 * Base activity that lets subclasses lock or unlock an EditText and lets an optional
 * QuitPromptHelper intercept Back. Locking installs a BlockInputFilter and removes focusability,
 * and unlocking restores both. Back is consumed only when showQuitConfirm returns true.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

public class LuckyActivityBase extends Activity {
	protected QuitPromptHelper backInterceptor;
	
	protected final void lockEditText(EditText editText) {
		BlockInputFilter inputFilter = new BlockInputFilter(this);
		editText.setFilters( new BlockInputFilter[] { inputFilter }  );
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
	}
	
	protected final void unlockEditText(EditText editText) {
		NoOpInputFilter inputFilter = new NoOpInputFilter(this);
		editText.setFilters( new NoOpInputFilter[] { inputFilter }  );
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backInterceptor != null) {
				if (backInterceptor.showQuitConfirm(this))
					return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
