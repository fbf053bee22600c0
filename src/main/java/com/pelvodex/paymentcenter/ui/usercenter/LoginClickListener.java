/*
 * Routes each tap on the login screen by comparing the view with the screen's fields.
 * Auto-register runs AutoRegistTask on a new thread behind a spinner, and exit reports a cancelled
 * login and closes the screen. The arrow refreshes the remembered accounts and asks the screen's
 * handler to show them, keeping the open or closed state in isArrowUp.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.util.view.LoadingDialog;
import com.pelvodex.paymentcenter.util.ActivityStack;

/**
 * The login screen's taps. Login does what Done on the password keyboard does.
 */
class LoginClickListener implements View.OnClickListener {
	final PaymentCenterLogin login;

	LoginClickListener(PaymentCenterLogin pc) {
		this.login = pc;
	}

	@Override
	public void onClick(View v) {
		if (v == login.loginButton) {
			// Passes a null KeyEvent so the editor listener takes the same path as pressing Done.
			new LoginEditorActionListener(login).onEditorAction(login.passwordInput, EditorInfo.IME_ACTION_DONE, null);
		} else if (v == login.autoRegisterText) {
			login.loadingDialog = new LoadingDialog(login);
			login.loadingDialog.setMessage("正在注册..");
			login.loadingDialog.show();
			new Thread(new AutoRegistTask(login)).start();
		} else if (v == login.registText) {
			login.startActivity(new Intent(login, PaymentCenterRegist.class));
		} else if (v == login.exitButton) {
			Bundle bd = new Bundle();
			bd.putString("login_state", "failed");
			bd.putString("error", "cancel_login");
			// Requires PaymentCenterInstance.listeners to be set; the listener hears the cancel
			// before the screen is finished.
			PaymentCenterInstance.listeners.onLoginFinish(bd);
			ActivityStack.getInstance().finishActivity(login);
		} else if (v == login.displayPassIcon) {
			// Toggles masking: a masked field is shown in plain text, otherwise it is masked
			// again.
			boolean hidden = login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod;
			login.passwordInput.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
					: PasswordTransformationMethod.getInstance());
		} else if (v == login.showAccountsIcon) {
			toggleAccounts();
		}
	}

	/** The arrow opens the remembered accounts below the name field (110), or closes them. */
	private void toggleAccounts() {
		// isArrowUp true means the popup is open.
		if (login.isArrowUp) {
			login.userListPopup.dismiss();
			login.showAccountsIcon.setImageResource(login.getResourceId("drawable", "pay_down_arrow_normal"));
		} else {
			// The static list is refilled from the saved accounts on every opening, so it follows
			// their newest-first order.
			PaymentCenterLogin.loginUsers.clear();
			PaymentCenterLogin.loginUsers.addAll(UserDataFactory.createDataControllerFactory(login).getUsers());
			// The popup is created once, at the name field's width at that moment, and reused
			// after.
			if (login.userListPopup == null) {
				login.userListView = new ListView(login);
				login.userListView.setBackgroundColor(Color.WHITE);
				login.userListPopup = new PopupWindow(login.userListView, login.userNameInput.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			login.showAccountsIcon.setImageResource(login.getResourceId("drawable", "pay_up_arrow_normal"));
			// The screen's handler does the actual showing when it receives 110.
			PaymentCenterLogin.loginHandler.sendEmptyMessage(110);
		}
		// Flipped after either branch, so the next tap does the opposite.
		login.isArrowUp = !login.isArrowUp;
	}
}
