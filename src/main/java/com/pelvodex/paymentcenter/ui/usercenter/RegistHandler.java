package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.util.ActivityStack;

/**
 * The register screen's messages, on the main thread; each closes the spinner. 102: the account
 * is registered (uid, username, token, session) and the bind-phone dialog opens. 105: the dialog
 * (msg.obj) is done, the account ends logged in and the SDK's screens close. Others toast "toast".
 */
class RegistHandler extends Handler {
	final PaymentCenterRegist activity;

	RegistHandler(PaymentCenterRegist activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
			activity.loadingDialog = null;
		}
		if (msg.what == 102) {
			activity.showBindPhoneDialog(activity, data);
			return;
		}
		if (msg.what == 105) {
			((Dialog) msg.obj).dismiss();
			Bundle bd = new Bundle();
			bd.putString("login_state", "success");
			bd.putString("uname", data.getString("username"));
			bd.putString("uid", data.getString("uid"));
			bd.putString("token", data.getString("token"));
			bd.putString("session", data.getString("session"));
			PaymentCenterInstance.listeners.onLoginFinish(bd);
			ActivityStack.getInstance().finishAllActivities();
		}
		Toast.makeText(activity, data.getString("toast"), Toast.LENGTH_SHORT).show();
	}
}
