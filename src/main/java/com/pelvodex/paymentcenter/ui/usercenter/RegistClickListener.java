/*
 * Handles taps on the register screen's two buttons. Exit removes the screen from ActivityStack
 * and finishes it. Register trims both inputs into the activity's fields, checks them, then shows
 * a spinner and runs RegistTask on a new thread.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.view.View;

import com.pelvodex.paymentcenter.ui.util.view.LoadingDialog;
import com.pelvodex.paymentcenter.util.ActivityStack;

/**
 * The register screen's buttons: register checks the inputs and starts RegistTask; exit closes
 * the screen.
 */
class RegistClickListener implements View.OnClickListener {
	final PaymentCenterRegist activity;

	RegistClickListener(PaymentCenterRegist regist) {
		activity = regist;
	}

	@Override
	public void onClick(View v) {
		if (v == activity.exitButton) {
			ActivityStack.getInstance().finishActivity(activity);
		} else if (v == activity.registButton) {
			activity.userName = activity.userNameInput.getText().toString().trim();
			activity.password = activity.passwordInput.getText().toString().trim();
			try {
				if (activity.checkRegistInput()) {
					activity.loadingDialog = new LoadingDialog(activity);
					activity.loadingDialog.setMessage("正在注册..");
					activity.loadingDialog.show();
					new Thread(new RegistTask(activity)).start();
				}
			} catch (Exception e) {
				// An exception from checkRegistInput, the spinner or the thread start ends here as
				// message 101 with this toast, and no task runs.
				activity.sendToast(101, "帐号或密码不合法，请重新输入");
			}
		}
	}
}
