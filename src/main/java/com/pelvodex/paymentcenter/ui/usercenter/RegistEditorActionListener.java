/*
 * Makes the keyboard's Done action behave like the register button, by running a new
 * RegistClickListener on that button.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Done on the password keyboard registers, as the register button does.
 */
class RegistEditorActionListener implements OnEditorActionListener {
	final PaymentCenterRegist activity;

	RegistEditorActionListener(PaymentCenterRegist regist) {
		activity = regist;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			new RegistClickListener(activity).onClick(activity.registButton);
		}
		// Returns true for every action, Done or not, so the editor's default handling never runs.
		return true;
	}
}
