/*
 * Maps the checked radio button of the amount group to the parent's selectedCount of 1, 3, 5 or
 * 10.
 */
package com.obritor.paipaidianjoy;

import android.widget.RadioGroup;

final class PayAmountListener implements RadioGroup.OnCheckedChangeListener {
	private payMoney parent = null;

	PayAmountListener(payMoney p) {
		parent = p;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int indx) {	
		int buttonid = group.getCheckedRadioButtonId();	
		parent.findViewById(buttonid);
		// An id outside these four cases leaves selectedCount unchanged.
		switch(buttonid){
		case R.id.radioone:
			parent.selectedCount = 1;
			break;
		case R.id.radiothree:
			parent.selectedCount = 3;
			break;
		case R.id.radiofive:
			parent.selectedCount = 5;
			break;
		case R.id.radioten:
			parent.selectedCount = 10;
			break;
		}
	}
}
