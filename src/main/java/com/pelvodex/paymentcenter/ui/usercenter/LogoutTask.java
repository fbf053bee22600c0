/*
 * Logs the current user out through the account service off the UI thread. A "success"
 * loginOutCode opens the login activity, finishes the PaymentCenter screen and posts 130. Other
 * codes, a null reply and exceptions post 129. Each parsed reply, whatever its code, is passed as
 * JSON text to the host's onLoginOut listener.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.content.Intent;

import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.model.LoginUser;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.Logger;
import com.pelvodex.paymentcenter.util.PaymentConstants;

import org.json.JSONObject;

class LogoutTask implements Runnable{
	final PaymentCenter center;
	LogoutTask(PaymentCenter center){
		this.center = center;
	}
	@Override
	public void run() {
		LoginUser loginUser = PaymentConstants.NOW_LOGIN_USER;
		try {
			// With no user logged in the task does nothing, not even a toast.
			if(loginUser!=null)
			{
				String loginOutJSONString = AccountFactory.createFactory(center).loginOut(loginUser.getUserName());
				
				if(loginOutJSONString == null){
					center.sendMessageAndToast(129,"注销失败，请检查网络稍后重试");
				} else{
					JSONObject jsonObject = new JSONObject(loginOutJSONString);
					String code = jsonObject.getString("loginOutCode");
					if(code.equals("success")){			
						//启动登陆Activity
						Intent intent = new Intent(center, PaymentCenterLogin.class);
						center.startActivity(intent);
						
						// The login screen is started before this screen is finished, so it is
						// already on its way when the centre closes.
						ActivityStack.getInstance().finishActivity(center);

						
						//toast 提示
						center.sendMessageAndToast(130,"注销成功");
					} else {
						center.sendMessageAndToast(129,"注销失败");
					}
					PaymentCenterInstance.listeners.onLoginOut(jsonObject.toString());
				}
			}
			
		} catch (Exception e) {
			Logger.getInstance().logError("PaymentCenter",e);
			// Errors post 129 with the exception's own text instead of a fixed message.
			center.sendMessageAndToast(129,e.toString());
		}
	}

}
