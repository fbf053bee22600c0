/*
 * Keeps what the register screen's bind-phone dialog needs. On submit, it hands this to the
 * screen's startBinding and then shows the screen's loading dialog.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The bind-phone dialog's submit: binds the typed phone (BindPhoneTask) behind a spinner.
 */
class BindPhoneSubmitListener implements View.OnClickListener {
	final PaymentCenterRegist activity;
	final Context context;
	final Bundle bundle;
	final Dialog dialog;
	final EditText phoneInput;

	BindPhoneSubmitListener(PaymentCenterRegist regist, Context context, Bundle bundle, Dialog dialog, EditText phoneInput) {
		this.activity = regist;
		this.context = context;
		this.bundle = bundle;
		this.dialog = dialog;
		this.phoneInput = phoneInput;
	}

	@Override
	public void onClick(View v) {
		// The typed phone is read through the EditText, so the binding uses whatever is in the
		// field at the moment of the tap.
		activity.startBinding(context, bundle, dialog, phoneInput);
		activity.loadingDialog.show();
	}
}
