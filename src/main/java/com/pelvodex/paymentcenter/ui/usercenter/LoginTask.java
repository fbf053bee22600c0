/*
 * Sends the user name and password stored on the login activity to the account service off the UI
 * thread. A "success" loginCode builds a Bundle with uname, uid, token and session for the host
 * listener, posts 102 and closes every tracked activity. Any other code reports login_state
 * "failed" and posts 103 with the server's message attached.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.os.Bundle;

import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.Logger;

import org.json.JSONObject;

class LoginTask implements Runnable{
	final PaymentCenterLogin login;
	LoginTask(PaymentCenterLogin pc){
		this.login = pc;
	}
	@Override
	public void run() {
		try 
		{
			//从网络上获取登录信息
			String response = AccountFactory.createFactory(login).login(login.userName, login.password);
			
			// A null reply posts 103 without calling the listener, so the host gets no failure
			// Bundle here.
			if(response==null)
			{
				login.sendMessageAndToast(103,"登录失败");
			}
			else
			{
				//相服务器请求数据成功
				JSONObject loginJSON = new JSONObject(response);
				String code = loginJSON.getString("loginCode").trim();
				if(code.equals("success")){
					
					String uname = loginJSON.getString("uname");
					String uid = loginJSON.getString("uid");
					String token = loginJSON.getString("token");
					String session = loginJSON.getString("session");
					
					//处理客户端业务
					Bundle bd = new Bundle();
					bd.putString("login_state", "success");
					bd.putString("uname",uname);
					bd.putString("uid",uid);
					bd.putString("token", token);
					bd.putString("session",session);
					
					//通知调用PaymentCenter的Activity
					PaymentCenterInstance.listeners.onLoginFinish(bd);
					
					// The toast is posted before finishAllActivities below, the reverse of the
					// order in AutoRegistTask.
					login.sendMessageAndToast(102,"登陆成功，帐号：" + uname);
					ActivityStack.getInstance().finishAllActivities();
				}
				else
				{
					Bundle bd = new Bundle();
					bd.putString("login_state", "failed");
					
					PaymentCenterInstance.listeners.onLoginFinish(bd);
					
					//登录失败
					String msg = loginJSON.getString("message");
					login.sendMessageAndToast(103,"登录失败>>"+msg);
				}
			}
		} catch (Exception e) 
		{
			// Any exception, such as a missing key, is logged and shown as a plain 103 failure;
			// the listener has been called only if the error came after that call.
			Logger.getInstance().logError("PaymentCenterLogin",e);
			login.sendMessageAndToast(103,"登录失败");
		}
	}

}
