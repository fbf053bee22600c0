/*
 * Runs the login screen: it binds the input fields and buttons, pre-fills the most recently
 * logged-in account, and checks credentials before a login proceeds. onCreate first creates the
 * shared static loginHandler, then inflates the layout and binds views. onResume then copies
 * PaymentConstants.NOW_LOGIN_USER into the inputs. Clicks and the password field's editor action
 * go to LoginClickListener and LoginEditorActionListener, which receive this activity.
 * validateInput reports each problem as a message with code 101 on loginHandler.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.util.LoginUserAdapter;
import com.pelvodex.paymentcenter.ui.util.view.LoadingDialog;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.Logger;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PaymentCenterLogin extends Activity {
	/**
	 * Static and reassigned on each onCreate, so code outside this activity can post to whichever
	 * login screen was created last.
	 */
	public static LoginHandler loginHandler = null;
	/**
	 * A static list shared across every instance of this activity for the life of the process.
	 */
	public static List loginUsers = new ArrayList();
	TextView registText;
	private TextView titleText;
	ImageView displayPassIcon;
	Button loginButton = null;// 登陆按钮
	Button exitButton = null;// 退出按钮
	TextView autoRegisterText = null;// 快速注册按钮
	TextView findPasswordText = null;// 找回密码按钮
	EditText userNameInput = null;// 用户名输入框
	EditText passwordInput = null;// 密码输入框
	ImageView showAccountsIcon = null;
	WebView findPasswordWebView = null;
	PopupWindow userListPopup = null;
	private TextView welcomeText = null;
	private RelativeLayout titleLayout = null;
	private ImageView dividerWelcomeIcon = null;
	private ImageView dividerTitleIcon = null;
	private ImageView dividerRegistIcon = null;
	String loginTag = null;
	String userName = "";
	String password = "";
	LoginUserAdapter userListAdapter = null;
	ListView userListView = null;
	LoadingDialog loadingDialog = null;
	boolean autoLoginEnabled = false;
	boolean pendingLogin = false;
	boolean isArrowUp = false;
	String autoRegistUserName = null;

	/**
	 * 通过Id和文件名获取ResourceId
	 * 
	 * @param type
	 * @return
	 */
	int getResourceId(String type, String name) {
		// Looks up a resource by type and entry name at runtime through ResourceUtil.
		return ResourceUtil.getInstance().getResourceId(this, type, name);
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		// Must run before anything calls sendMessageAndToast, which sends through this field.
		loginHandler = new LoginHandler(this);

	}

	/**
	 * 提交Handler消息
	 * 
	 * @param what
	 * @param mess
	 */
	void sendMessageAndToast(int what, String mess) {
		Bundle data = new Bundle();
		// The text is stored under "toast", a different key from the one the user-center screen
		// uses.
		data.putString("toast", mess);
		Message msg = Message.obtain();
		msg.what = what;
		msg.setData(data);
		loginHandler.sendMessage(msg);
	}

	/**
	 * 初始化界面视图
	 */
	private void initViews() {
		// A failed lookup or cast is logged instead of thrown, so the activity still starts.
		try {
			autoRegisterText = (TextView) findViewById(getResourceId("id",
					"tv_login_autoregist"));
			loginButton = (Button) findViewById(getResourceId("id",
					"btn_login_login"));
			exitButton = (Button) findViewById(getResourceId("id",
					"btn_login_exit"));
			registText = (TextView) findViewById(getResourceId("id",
					"tv_login_regist"));
			displayPassIcon = (ImageView) findViewById(getResourceId("id",
					"iv_login_display_pass"));
			showAccountsIcon = (ImageView) findViewById(getResourceId("id",
					"iv_login_user_show_popwindow"));
			userNameInput = (EditText) findViewById(getResourceId("id",
					"et_login_user_name"));
			passwordInput = (EditText) findViewById(getResourceId("id",
					"et_login_password"));
			welcomeText = (TextView) findViewById(getResourceId("id",
					"tv_login_welcome"));
			titleText = (TextView) findViewById(getResourceId("id",
					"tv_login_title"));
			findPasswordText = (TextView) findViewById(getResourceId("id",
					"tv_login_find_password"));
			dividerRegistIcon = (ImageView) findViewById(getResourceId("id",
					"iv_login_divider_regist"));
			dividerTitleIcon = (ImageView) findViewById(getResourceId("id",
					"iv_login_divider_title"));
			dividerWelcomeIcon = (ImageView) findViewById(getResourceId("id",
					"iv_login_divider_welcome"));
			titleLayout = (RelativeLayout) findViewById(getResourceId("id",
					"ra_login_title"));
			findPasswordWebView = (WebView) findViewById(getResourceId("id",
					"wv_findpass"));
			// Unlike the user center, this screen always uses the green palette and ignores the
			// skin index.
			welcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_1"));
			dividerWelcomeIcon.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_2"));
			titleLayout.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_3"));
			dividerTitleIcon.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_4"));
			dividerRegistIcon.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_5"));
		} catch (Exception e) {
			Logger.getInstance().error("PaymentCenterLogin", e);
		}

		// The find-password entry is shown or hidden purely from this constant.
		if (PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE) {
			findPasswordText.setVisibility(View.VISIBLE);
		} else {
			findPasswordText.setVisibility(View.GONE);
		}
		// Each view gets its own LoginClickListener holding this activity.
		displayPassIcon.setOnClickListener(new LoginClickListener(this));
		showAccountsIcon.setOnClickListener(new LoginClickListener(this));
		loginButton.setOnClickListener(new LoginClickListener(this));
		exitButton.setOnClickListener(new LoginClickListener(this));
		registText.setOnClickListener(new LoginClickListener(this));
		autoRegisterText.setOnClickListener(new LoginClickListener(this));
		findPasswordText.setOnClickListener(new LoginClickListener(this));
		// Lets the keyboard action on the password field act through the activity, separately from
		// the click listeners.
		passwordInput.setOnEditorActionListener(new LoginEditorActionListener(
				this));

	}

	/**
	 * 自动填上上次使用的账号密码
	 */
	private void fillSavedAccount() {
		// The app name is shown only when it is non-null and not blank after trimming.
		if (PaymentConstants.MMY_APP_NAME != null
				&& PaymentConstants.MMY_APP_NAME.trim().length() > 0) {
			titleText.setText("登录\t" + PaymentConstants.MMY_APP_NAME);
		}
		// Stores the saved credentials in the userName and password fields as well as the inputs,
		// so validateInput sees them even if the user edits nothing.
		if (PaymentConstants.NOW_LOGIN_USER != null) {
			userName = PaymentConstants.NOW_LOGIN_USER.getUserName();
			password = PaymentConstants.NOW_LOGIN_USER.getPassword();
			userNameInput.setText(userName);// 填上用户名
			passwordInput.setText(password);// 填上密码
			Logger.getInstance().debug("帐号: " + userName);
		}
	}

	/**
	 * 验证输入框中的用户名密码
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	final boolean validateInput() throws UnsupportedEncodingException {
		boolean flag = false;
		// Length is measured in GBK bytes, not characters; two Chinese characters count as 4
		// bytes.
		byte[] nameByte = this.userName.getBytes("GBK");
		if (nameByte.length == 0) {
			sendMessageAndToast(101, "用户名不能为空");
		} else if (nameByte.length < 3 || nameByte.length > 15) {
			sendMessageAndToast(101, "用户名长度应为3-15个字节");
		} else if (this.password.length() == 0) {
			sendMessageAndToast(101, "你忘了填写密码");
		} else if (this.password.length() < 6 || this.password.length() > 13) {
			sendMessageAndToast(101, "密码长度应为6-13位");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The handler is created before the layout is inflated, so it exists even if inflation
		// fails.
		initHandler();
		try {
			setContentView(getResourceId("layout",
					"paycenter_activity_pay_center_login"));
			// The activity joins ActivityStack before its views are bound.
			ActivityStack.getInstance().addActivity(this);
			initViews();
		} catch (Exception e) {
			Logger.getInstance().error("PaymentCenterLogin", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Removes this activity from ActivityStack, then lets super.onKeyDown apply the
			// default back behavior.
			ActivityStack.getInstance().removeActivity(this);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning to this screen overwrites the inputs with
		// NOW_LOGIN_USER whenever it is set.
		fillSavedAccount();
		super.onResume();
	}
}
