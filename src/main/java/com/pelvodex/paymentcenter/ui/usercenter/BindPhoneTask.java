package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Runs off the UI thread: binds the typed phone to the account just registered. Bound or not, the
 * account then ends logged in (105), with the answer as the toast.
 */
class BindPhoneTask implements Runnable {
	final PaymentCenterRegist activity;
	final String phone;
	final Bundle bundle;
	final Dialog dialog;

	BindPhoneTask(PaymentCenterRegist regist, EditText editText, Bundle bundle, Context context, Dialog dialog) {
		this.activity = regist;
		this.phone = editText.getText().toString().trim();
		this.bundle = bundle;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		String answer = activity.accountDao.bindPhone(bundle.getString("username"), phone);
		bundle.putString("toast", resultText(answer));
		Message msg = activity.handler.obtainMessage(105, dialog);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/** A missing or malformed answer counts as not bound. */
	static String resultText(String answer) {
		try {
			JSONObject json = new JSONObject(answer);
			if ("success".equals(json.getString("bindPhoneCode"))) {
				return "手机绑定成功";
			}
			return "手机绑定失败>>" + json.getString("message");
		} catch (Exception e) {
			return "手机绑定失败，请检查网络稍后重试";
		}
	}
}
