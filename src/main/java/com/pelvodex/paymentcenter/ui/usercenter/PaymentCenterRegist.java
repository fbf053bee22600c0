/*
 * Registration screen of the payment centre. onCreate sets the layout, creates the account DAO and
 * RegistHandler, adds the activity to the ActivityStack, then wires the views, applies a colour
 * skin picked by PaymentConstants.MMY_USERCENTER_SKIN_INDEX and puts the app name in the title.
 * Worker threads report back only through sendMessage and sendToast, which post to the handler.
 * User-name rules are checked when the name field loses focus and again on submit in
 * checkRegistInput, which adds the password rules. The screen also builds the bind-phone dialog,
 * whose submit path runs BindPhoneTask through startBinding.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.util.view.LoadingDialog;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.Logger;
import com.pelvodex.paymentcenter.util.PasswordValidator;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.ResourceUtil;
import com.pelvodex.paymentcenter.util.ScreenUtil;

import java.io.UnsupportedEncodingException;

/**
 * 用户注册
 * 
 */
public class PaymentCenterRegist extends Activity implements android.view.View.OnFocusChangeListener{

	/**
	 * Set in initServices; RegistTask calls regist on it from a worker thread.
	 */
	IAccountDao accountDao = null;

	/** 标题 */
	private TextView titleText = null;
	private RelativeLayout titleLayout = null;
	/** 标题下方欢迎用户分割线 */
	private LinearLayout welcomeDivider = null;
	/** 标题分割线 */
	private LinearLayout titleDivider = null;

	/** 欢迎文本控件 */
	private TextView welcomeText;
	/** 用户名 */
	String userName;
	/** 用户密码 */
	String password;
	/**
	 * Package-private like the other views so the listener, handler and task classes in this
	 * package can read them.
	 */
	EditText userNameInput;
	EditText passwordInput;
	Button exitButton;// 退出
	Button registButton;// 注册

	/**
	 * Null until initServices runs; sendMessage and sendToast dereference it, so nothing may post
	 * before onCreate has set it.
	 */
	RegistHandler handler = null;

	/**
	 * startBinding puts a new dialog here before starting its task, replacing any earlier one.
	 */
	LoadingDialog loadingDialog = null;

	/**
	 * 查找本地资源
	 * 
	 * @param type 资源类型
	 * @param name 资源名称
	 * @return 资源id
	 */
	private int lookupResourceId(String type, String name) {
		// Resources are found by type and name through ResourceUtil rather than generated R
		// constants, so each name string must match an existing resource.
		return ResourceUtil.getInstance().getResourceId(this, type, name);
	}

	/**
	 * 显示应用名称
	 */
	private void showAppNameTitle() {
		// A null or blank app name leaves the title as the layout set it; otherwise it becomes
		// "注册", a tab, then the name.
		if (PaymentConstants.MMY_APP_NAME != null
				&& PaymentConstants.MMY_APP_NAME.trim().length() > 0) {
			titleText.setText("注册" + "\t" + PaymentConstants.MMY_APP_NAME);
		}
	}

	/**
	 * 向处理程序发送信息
	 * 
	 * @param what 消息类型
	 * @param bundle 消息数据
	 */
	void sendMessage(int what, Bundle bundle) {
		// Message.obtain takes a message from the shared pool; the Bundle travels as its data to
		// RegistHandler, keyed by the what code.
		Message msg = Message.obtain();
		msg.what = what;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 向处理程序发送toast消息
	 * 
	 * @param what 消息类型
	 * @param toastText 提示文本
	 */
	void sendToast(int what, String toastText) {
		// Builds a Bundle holding only the "toast" key; Handler.sendMessage may be called from any
		// thread, so worker tasks use this directly.
		Bundle bundle = new Bundle();
		bundle.putString("toast", toastText);
		Message msg = Message.obtain();
		msg.what = what;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	final void startBinding(Context context, Bundle bundle, Dialog dialog,
			EditText editText) {
		// The dialog is stored before the thread starts, so any code that reads loadingDialog
		// afterwards sees this one.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在绑定。。");
		BindPhoneTask bindPhoneTask = new BindPhoneTask(this, editText, bundle, context, dialog);
		new Thread(bindPhoneTask).start();
	}

	/**
	 * 初始化业务关键对象
	 */
	private void initServices() {
		accountDao = AccountFactory.createFactory(this);
		handler = new RegistHandler(this);
		// Being on the ActivityStack lets finishActivity and finishAllActivities calls close this
		// screen.
		ActivityStack.getInstance().addActivity(this);
	}

	/**
	 * 绑定界面各个组件
	 */
	private void bindViews() {
		exitButton = (Button) findViewById(lookupResourceId("id", "btn_regist_exit"));
		registButton = (Button) findViewById(lookupResourceId("id", "btn_regist_regist"));
		userNameInput = (EditText) findViewById(lookupResourceId(
				"id", "et_regist_user_name"));
		passwordInput = (EditText) findViewById(lookupResourceId(
				"id", "et_regist_password"));
		welcomeText = (TextView) findViewById(lookupResourceId(
				"id", "tv_regist_welcome"));
		titleDivider = (LinearLayout) findViewById(lookupResourceId(
				"id", "la_regist_divider_title"));
		welcomeDivider = (LinearLayout) findViewById(lookupResourceId(
				"id", "la_regist_divider_welcome"));
		titleLayout = (RelativeLayout) findViewById(lookupResourceId(
				"id", "ra_regist_title"));
		titleText = (TextView) findViewById(lookupResourceId(
				"id", "tv_regist_title"));
		// Index 0 to 5 select the green, blue, red, orange, coffee and black colour sets; any
		// other value falls back to the blue set, the same as index 1.
		switch (PaymentConstants.MMY_USERCENTER_SKIN_INDEX) {
		case 0:// 绿色
			welcomeText.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_green_1"));
			welcomeDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_green_2"));
			titleLayout.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_green_3"));
			titleDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_green_4"));
			break;
		case 1:// 蓝色
			welcomeText.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_blue_1"));
			welcomeDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_blue_2"));
			titleLayout.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_blue_3"));
			titleDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_blue_4"));
			break;
		case 2:// 红色
			welcomeText.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_red_1"));
			welcomeDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_red_2"));
			titleLayout.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_red_3"));
			titleDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_red_4"));
			break;
		case 3:// 橙黄
			welcomeText.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_orange_1"));
			welcomeDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_orange_2"));
			titleLayout.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_orange_3"));
			titleDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_orange_4"));
			break;
		case 4:// 咖啡
			welcomeText.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_coffee_1"));
			welcomeDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_coffee_2"));
			titleLayout.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_coffee_3"));
			titleDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_coffee_4"));
			break;
		case 5:// 黑色
			welcomeText.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_black_1"));
			welcomeDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_black_2"));
			titleLayout.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_black_3"));
			titleDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_black_4"));
			break;
		default:// 默认
			welcomeText.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_blue_1"));
			welcomeDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_blue_2"));
			titleLayout.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_blue_3"));
			titleDivider.setBackgroundResource(lookupResourceId("color",
					"paycenter_skin_blue_4"));
			break;
		}

		// Each button gets its own RegistClickListener instance bound to this activity.
		exitButton.setOnClickListener(new RegistClickListener(this));
		registButton.setOnClickListener(new RegistClickListener(this));
		
		//设置用户名EditText的监听器
		this.userNameInput.setOnFocusChangeListener(this);
		
		//设置密码edittext的监听器
		this.passwordInput.setOnEditorActionListener(new RegistEditorActionListener(this));
	}
	
	/**
	 * 检查注册信息<br>
	 * 通过检查返回True 否则返回False
	 * @return 是否通过检查
	 */
	final boolean checkRegistInput() throws UnsupportedEncodingException{
		// result stays false unless every check passes; only the first rule that fails posts a
		// toast with what 101, so the user sees one message at a time.
		boolean result = false;
		//读取输入的密码与用户名
		String password = passwordInput.getText().toString().trim();
		String username = userNameInput.getText().toString().trim();
		
		//用户名验证
		//验证用户名格式是否正确，长度要求在3--15个字节之间
		byte[] unamebytes =  username.getBytes("GBK");
		if(unamebytes.length==0){
			sendToast(101, "用户名不能为空");
		}// 验证用户名格式是否正确
		else if ( unamebytes.length < 3 || unamebytes.length > 15) {
			sendToast(101, "用户名长度应为3-15个字节");
		}
		else if(username.indexOf("示例市场")==0){
			sendToast(101, "以示例市场开头的用户名已被系统保留,请选用其它用户名");
		}//验证密码
		else if(password.length()==0){
			sendToast(101, "你忘了填写密码");
		}//验证密码是否符合要求
		else if(password.length()<6 || password.length()>13){
			sendToast(101, "密码长度应为6-13位");
		}
		else if(!PasswordValidator.getInstance().isValidPassword(password)){
			sendToast(101, "密码格式不对，必须包含小写字母和数字,不能包含中文");
		}else{
			result = true;
		}

		return result;
	}

	/**
	 * 退出当前Activity
	 */
	private void exitActivity() {
		// Uses the same ActivityStack that initServices added this activity to.
		ActivityStack.getInstance().finishActivity(this);
	}
	
	public void showBindPhoneDialog(final Context context, final Bundle bundle) {
		// Without a context there is nothing to inflate into, so the call returns at once.
		if (context == null) {
			return;
		}

		final Dialog dialog = new Dialog(context, ResourceUtil.getInstance().getResourceId(context, "style",
				"paycenter_dialogstyle"));// 定义自定义样式的dialog
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ResourceUtil resourceUtil = ResourceUtil.getInstance();
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				resourceUtil.getResourceId(context, "layout", "paycenter_dialog_bindphone"), null);

		LinearLayout wrapLayout = (LinearLayout) mainLayout
				.findViewById(resourceUtil.getResourceId(context, "id", "la_bindphone"));

		final Button submitBtn = (Button) wrapLayout.findViewById(resourceUtil.getResourceId(context, "id",
				"btn_bindphone_submit"));
		Button cancelBtn = (Button) wrapLayout.findViewById(resourceUtil.getResourceId(context, "id",
				"btn_bindphone_cancel"));


		final EditText pn = (EditText) wrapLayout.findViewById(resourceUtil.getResourceId(context, "id",
				"et_paycenter_bindphone_phone"));


		// -------------------------------------------------------------------
		// 设置每个按钮的监听事件
		// -------------------------------------------------------------------
		cancelBtn.setOnClickListener(new BindPhoneCancelListener(this, bundle, dialog));

		// Submit also receives the context and the phone EditText; cancel gets only the activity,
		// bundle and dialog.
		submitBtn.setOnClickListener(new BindPhoneSubmitListener(this, context, bundle, dialog, pn));

		// -------------------------------------------------------------------
		// 调整dialog的宽与高，根据之前获取的屏幕宽度 与 屏幕高度
		// -------------------------------------------------------------------
		int deviceHeight = ScreenUtil.getInstance().getScreenHeight(context);

		int deviceWidth = ScreenUtil.getInstance().getScreenWidth(context);

		dialog.setContentView(mainLayout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams dialogWindowParams = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// With CENTER gravity, y is an offset from the centre, so 0 keeps the dialog centred.
		dialogWindowParams.y = 0;
		// Width and height are 80% of the screen; on a 1080x1920 screen the dialog is 864x1536,
		// and the int cast drops any fraction.
		dialogWindowParams.width = (int) (deviceWidth * 0.8);
		dialogWindowParams.height = (int) (deviceHeight * 0.8);
		dialogWindow.setAttributes(dialogWindowParams);
		// A tap outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化layout
		this.setContentView(lookupResourceId("layout", "paycenter_activity_pay_center_regist"));
		// 初始化各个组件
		this.initServices();
		// 绑定组件
		this.bindViews();
		// 展现应用的名称
		this.showAppNameTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the user-name field uses this listener; on losing focus it repeats the first three
		// name rules of checkRegistInput and leaves the password alone.
		if(v==this.userNameInput){//如果是用户名的输入框失去焦点，则
			if(hasFocus==false){
				//判断用户名的合法性
				String name = userNameInput.getText().toString().trim();
				
				byte[] unameBytes= null;
				
				try {
					unameBytes = name.getBytes("GBK");
				} catch (Exception e) {
					Logger.getInstance().logError("PaymentCenterRegist",e);
				} 
				
				if(unameBytes.length==0){
					this.sendToast(101, "用户名不能为空");
				}// 验证用户名格式是否正确
				else if ( unameBytes.length < 3 || unameBytes.length > 15) {
					this.sendToast(101, "用户名长度应为3-15个字节");
				}
				else if(name.indexOf("示例市场")==0){
					this.sendToast(101, "以示例市场开头的用户名已被系统保留,请选用其它用户名");
				}
			}

		}
	}

	/** 监听 Back 键按下事件：退出当前Activity，事件继续交由父类处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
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
		super.onResume();
	}

}
