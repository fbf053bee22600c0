/*
 * One listener serves the user centre's three buttons. onClick tells them apart by comparing the
 * clicked view with the screen's button fields, so any other view does nothing. Logout and phone
 * binding make their network calls on new threads. The phone dialog is built here in code from
 * layout and id names resolved through ResourceUtil.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.util.view.LoadingDialog;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.util.ResourceUtil;

/**
 * The user centre's buttons: change account logs out (LogoutTask), complete info binds a phone to
 * the account, back closes the screen.
 */
class ButtonClickListener implements View.OnClickListener {
	final PaymentCenter center;

	ButtonClickListener(PaymentCenter center) {
		this.center = center;
	}

	@Override
	public void onClick(View v) {
		if (v == center.changeAccountButton) {
			// A new spinner is made on each tap and stored on the screen's loadingView, where
			// PaymentHandler closes it when a non-131 message arrives.
			center.loadingView = new LoadingDialog(center);
			center.loadingView.setMessage("正在注销..");
			center.loadingView.show();
			new Thread(new LogoutTask(center)).start();
		} else if (v == center.completeInfoButton) {
			showBindPhoneDialog();
		} else if (v == center.backButton) {
			ActivityStack.getInstance().finishActivity(center);
		}
	}

	/** The register screen's bind-phone dialog; the answer is toasted (132). */
	private void showBindPhoneDialog() {
		ResourceUtil res = ResourceUtil.getInstance();
		final Dialog dialog = new Dialog(center, res.getResourceId(center, "style", "paycenter_dialogstyle"));
		dialog.setContentView(res.getResourceId(center, "layout", "paycenter_dialog_bindphone"));
		final EditText phone = (EditText) dialog.findViewById(res.getResourceId(center, "id",
				"et_paycenter_bindphone_phone"));
		dialog.findViewById(res.getResourceId(center, "id", "btn_bindphone_cancel")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancel only closes the dialog; no call is made.
						dialog.dismiss();
					}
				});
		dialog.findViewById(res.getResourceId(center, "id", "btn_bindphone_submit")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// The number is read and trimmed on the UI thread before the worker
						// starts.
						final String number = phone.getText().toString().trim();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Binds to the name PaymentUserInfoUtil holds. A null answer, when
								// the service can't be reached, gets resultText's network-failure
								// text.
								String answer = AccountFactory.createFactory(center).bindPhone(
										PaymentUserInfoUtil.getInstance(center).getUserName(), number);
								center.sendMessageAndToast(132, BindPhoneTask.resultText(answer));
							}
						}).start();
					}
				});
		dialog.show();
	}
}
