/*
 * Turns messages posted by the login tasks and list widgets into UI changes on the login activity,
 * on the thread the handler was created on. Codes 77, 100, 101, 102, 103, 106 and 107 each dismiss
 * the loading dialog if one is open, then null the field so a later message cannot dismiss it
 * again, and show the Bundle's "toast" text. Code 110 rebuilds the saved-account adapter and drops
 * the list below the name field. Code 111 fills both fields from the chosen LoginUser and closes
 * the list, and 109 puts the stored password back into its field.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvodex.paymentcenter.model.LoginUser;
import com.pelvodex.paymentcenter.ui.util.LoginUserAdapter;

public class LoginHandler extends Handler 
{
	final PaymentCenterLogin login;
	
	public LoginHandler(PaymentCenterLogin activity){
		this.login = activity;
	}
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Messages without a "toast" key, such as 110, 111 and 109, leave this null; only the
		// toast branches use it.
		String toastText = null;
		
		Bundle bd = msg.getData();
		//Toast
		toastText = bd.getString("toast");

		switch(msg.what)
		{
			case 101://用户名与密码输入错误
				
				//关闭进度显示框
				if(login.loadingDialog != null){
					login.loadingDialog.dismiss();
					login.loadingDialog = null;
				}
				
				Toast.makeText(login, toastText, Toast.LENGTH_SHORT).show();
				break;
			case 102://登陆成功
				//关闭进度显示框
				if(login.loadingDialog != null){
					login.loadingDialog.dismiss();
					login.loadingDialog = null;
				}
				
				Toast.makeText(login, toastText, Toast.LENGTH_SHORT).show();
				
				break;
			case 103://用户名或密码错误
				//关闭进度显示框
				if(login.loadingDialog != null){
					login.loadingDialog.dismiss();
					login.loadingDialog = null;
				}
			
				//Toast提示
				Toast.makeText(login, toastText, Toast.LENGTH_SHORT).show();
				break;
			case 77:
			case 100:
				
				if(login.loadingDialog != null){
					login.loadingDialog.dismiss();
					login.loadingDialog = null;
				}
				
				Toast.makeText(login, toastText, Toast.LENGTH_SHORT).show();
				break;
			case 106:
				//显示toast
				//关闭进度显示框
				if(login.loadingDialog != null){
					login.loadingDialog.dismiss();
					login.loadingDialog = null;
				}
							
				Toast.makeText(login, toastText, Toast.LENGTH_SHORT).show();

				break;
				
			case 107:
				//显示toast
				//关闭进度显示框
				if(login.loadingDialog != null){
					login.loadingDialog.dismiss();
					login.loadingDialog = null;
				}
				Toast.makeText(login, toastText, Toast.LENGTH_SHORT).show();
				break;
				
			case 110://显示提示列表
				//弹出提示
				login.userListAdapter = new LoginUserAdapter(login,PaymentCenterLogin.loginUsers);
				
				login.userListView.setAdapter(login.userListAdapter);
				login.userListAdapter.notifyDataSetChanged();
				
				login.userListPopup.showAsDropDown(login.userNameInput);
				
				break;
		
			case 111://用户选择了快捷登录中的一项
				
				
				//改变剪头状态
				login.isArrowUp = !login.isArrowUp;
				
				//获得选中的用户对象
				LoginUser u = (LoginUser)msg.obj;
				
				//填充输入框
				login.userNameInput.setText(u.getUserName());
				login.passwordInput.setText(u.getPassword());
				
				//关闭提示列表
				login.userListPopup.dismiss();
				
				//改箭头为向下
				login.showAccountsIcon.setImageResource(login.getResourceId("drawable", "pay_down_arrow_normal"));
				
				break;
			case 109://填充密码
				login.passwordInput.setText(login.password);
				break;
		}
	}

}
