package com.pelvodex.paymentcenter.ui.usercenter;

import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.util.Logger;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;

import org.json.JSONObject;

/**
 * Runs off the UI thread: asks the account service for the account's name and UID, keeps them
 * and has the user centre show them (131). Without a good answer the screen keeps what it shows.
 */
class UserInfoLoader implements Runnable {
	final PaymentCenter center;

	UserInfoLoader(PaymentCenter center) {
		this.center = center;
	}

	@Override
	public void run() {
		PaymentUserInfoUtil info = PaymentUserInfoUtil.getInstance(center);
		try {
			String answer = AccountFactory.createFactory(center).getUserInfo(info.getUserName());
			if (answer != null) {
				JSONObject json = new JSONObject(answer);
				if ("success".equals(json.getString("userInfoCode"))) {
					info.saveUserInfo(json.getString("uname"), json.getString("uid"));
					center.handler.sendEmptyMessage(131);
				}
			}
		} catch (Exception e) {
			Logger.getInstance().logError("PaymentCenter", e);
		}
	}
}
