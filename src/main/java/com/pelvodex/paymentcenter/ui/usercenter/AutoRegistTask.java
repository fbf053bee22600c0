/*
 * Registers a new account in one step, off the UI thread, and reports the result twice: to the
 * host's login listener as a Bundle, and to the login screen through sendMessageAndToast. A
 * "success" autoRegistCode copies uname, uid, token and session into the Bundle, closes every
 * activity on the ActivityStack and posts what 106. Any other code reports login_state "failed"
 * and posts 107 with the server's message.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.os.Bundle;

import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.Logger;

import org.json.JSONObject;

class AutoRegistTask implements Runnable{
	final PaymentCenterLogin login;
	AutoRegistTask(PaymentCenterLogin pc){
		this.login = pc;
	}
	@Override
	public void run() {
		try {
			String autoRegistString = AccountFactory.createFactory(login).autoRegist();
			// A null reply posts 107 without calling the listener, so the host is told nothing in
			// that case.
			if(autoRegistString == null){
				login.sendMessageAndToast(107,"一键注册失败，请检查网络稍后重试");
			} else {
				JSONObject jsonObject = new JSONObject(autoRegistString);

				String rstCode = jsonObject.getString("autoRegistCode").trim();
				if(rstCode.equals("success")){
					// The name is kept on the login activity so that the 106 toast below can show
					// it.
					login.autoRegistUserName = jsonObject.getString("uname");
					String uid = jsonObject.getString("uid");
					String token = jsonObject.getString("token");
					String session = jsonObject.getString("session");

					Bundle bd = new Bundle();
					bd.putString("login_state", "success");
					bd.putString("uname",login.autoRegistUserName);
					bd.putString("uid",uid);
					bd.putString("token", token);
					bd.putString("session",session);
					PaymentCenterInstance.listeners.onLoginFinish(bd);

					ActivityStack.getInstance().finishAllActivities();

					login.sendMessageAndToast(106,"一键注册成功，帐号：" + login.autoRegistUserName);

				} else {
					Bundle bd = new Bundle();
					bd.putString("login_state", "failed");

					PaymentCenterInstance.listeners.onLoginFinish(bd);

					String msg = jsonObject.getString("message");
					login.sendMessageAndToast(107,msg);
				}
			}


		} catch (Exception e) {
			// Any exception ends here, including a missing JSON key or an error thrown by the
			// listener; the toast shows the exception's message, which can be null.
			String msg = e.getMessage();
			Logger.getInstance().logError("PaymentCenterLogin",e);
			login.sendMessageAndToast(107,msg);
		}
	}

}
