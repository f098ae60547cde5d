/*
 * Input filter that accepts every edit unchanged: under the InputFilter contract, returning null
 * from filter keeps the replacement text as typed.
 */
package com.obritor.paipaidianjoy;

import android.text.InputFilter;
import android.text.Spanned;

public final class NoOpInputFilter implements InputFilter {
	private LuckyActivityBase base;
	
	protected NoOpInputFilter(LuckyActivityBase base) {
		this.base = base;
	}
	
	@Override
	public final CharSequence filter(CharSequence source, int start, int end,
									 Spanned dest,  int dstart, int dend) {
        return null;
    }
}
