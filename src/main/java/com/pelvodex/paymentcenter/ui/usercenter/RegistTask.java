package com.pelvodex.paymentcenter.ui.usercenter;

import android.os.Bundle;

import com.pelvodex.paymentcenter.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs off the UI thread and reads activity.userName and activity.password, so both must be set
 * before the thread starts. A null or malformed response sends 103. Success sends 102 with uid,
 * username, token and session.
 */
class RegistTask implements Runnable{
	final PaymentCenterRegist activity;
	RegistTask(PaymentCenterRegist regist){
		activity = regist;
	}

	@Override
	public void run() {
		String registString = activity.accountDao.regist(activity.userName, activity.password, "");
		if(registString == null){
			activity.sendToast(103, "注册失败,请检查手机网络稍后重试.");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(registString);

				// Any missing key throws JSONException, which ends as a failed registration below.
				String rstCode = jsonObject.getString("registCode").trim();

				if(rstCode.equals("success")){
					String uid = jsonObject.getString("uid");
					String un = jsonObject.getString("uname");
					String token = jsonObject.getString("token");
					String session = jsonObject.getString("session");

					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					bundle.putString("username", un);
					bundle.putString("token", token);
					bundle.putString("session", session);

					activity.sendMessage(102, bundle);
				} else {
					String msg = jsonObject.getString("message");
					activity.sendToast(103,"注册失败>>"+msg);
				}

			} catch (JSONException e) {
				Logger.getInstance().logError("PaymentCenterRegist",e);
				activity.sendToast(103, "注册失败,请检查手机网络稍后重试.");
			}
		}
	}

}
