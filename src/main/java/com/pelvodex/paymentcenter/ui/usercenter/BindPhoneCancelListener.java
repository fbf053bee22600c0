/*
 * On cancel, it adds a toast text with the registered name to the shared bundle. It then sends
 * message 105 to the register screen's handler, with the dialog as the message's obj.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

/**
 * The bind-phone dialog's cancel: skips binding; the account ends logged in all the same (105).
 */
class BindPhoneCancelListener implements View.OnClickListener {
	final PaymentCenterRegist activity;
	final Bundle bundle;
	final Dialog dialog;

	BindPhoneCancelListener(PaymentCenterRegist regist, Bundle bundle, Dialog dialog) {
		this.activity = regist;
		this.bundle = bundle;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The username is the one the register screen put in the bundle.
		bundle.putString("toast", "注册成功，帐号：" + bundle.getString("username"));
		Message msg = activity.handler.obtainMessage(105, dialog);
		msg.setData(bundle);
		msg.sendToTarget();
	}
}
