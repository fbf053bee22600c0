/*
 * Handles the keyboard action on the login password form. On Done it copies both fields into the
 * login activity, validates them, shows a "logging in" dialog and starts a LoginTask thread; that
 * task's 102 or 103 message later makes LoginHandler dismiss the dialog.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.pelvodex.paymentcenter.ui.util.view.LoadingDialog;

class LoginEditorActionListener implements OnEditorActionListener 
{
	final PaymentCenterLogin login;
	
	
	
	LoginEditorActionListener(PaymentCenterLogin pc){
		this.login = pc;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		switch(actionId)
		{
			case EditorInfo.IME_ACTION_DONE:
				//获取输入的用户名与密码
				login.userName = login.userNameInput.getText().toString();
				login.password = login.passwordInput.getText().toString();
				
				//检查用户输入的登陆信息是否正确
				try 
				{
					// The dialog is stored in login.loadingDialog before the thread starts because
					// LoginHandler dismisses whatever that field holds when the result arrives.
					if(login.validateInput())
					{
						//显示进度条
						login.loadingDialog = new LoadingDialog(login);
						login.loadingDialog.setMessage("正在登录..");
						login.loadingDialog.show();
						//从网络得到用户登陆信息
						new Thread(new LoginTask(login)).start();
					}
				} catch (Exception e) {
					// An exception thrown by validateInput is shown as an invalid-input toast
					// (what 101).
					login.sendMessageAndToast(101,"帐号或密码不合法，请重新输入");
				}
				break;
		}
		// True is returned for every action, not only Done, so each editor action counts as
		// handled here.
		return true;
	}

}
