/*
 * Drives the user-center screen: it inflates a layout, colors its header from a skin index, shows
 * the current user's name and UID, and reports payment results returned by a child activity as
 * toasts. onCreate binds the views, then creates the handler. onResume then fills in user data
 * and starts a background UserInfoLoader each time the screen comes to the foreground. Views are looked up by resource name at runtime, so
 * every field set in initViews must exist before refreshUserInfo runs; the lifecycle guarantees
 * this because onCreate always precedes onResume.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.dao.onTradeListener;
import com.pelvodex.paymentcenter.ui.util.view.LoadingDialog;
import com.pelvodex.paymentcenter.util.ActivityStack;
import com.pelvodex.paymentcenter.util.Logger;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.util.ResourceUtil;

public class PaymentCenter extends Activity implements onTradeListener {
	TextView nameText = null;
	private TextView tipText = null;
	TextView uidText = null;
	private TextView welcomeText = null;
	private TextView dividerWelcomeText = null;
	private RelativeLayout titleLayout = null;
	private TextView dividerTitleText = null;
	private TextView dividerContentText = null;
	Button changeAccountButton = null;
	Button completeInfoButton = null;
	Button backButton = null;
	ImageView logoImage = null;
	LoadingDialog loadingView = null;
	/**
	 * Created in initHandler and bound to this activity; sendMessageAndToast sends through it, so
	 * sendMessageAndToast must not run before onCreate.
	 */
	PaymentHandler handler = null;
	/**
	 * Refetched on every refreshUserInfo call rather than cached from onCreate, so a user change
	 * made elsewhere shows up on the next resume.
	 */
	PaymentUserInfoUtil userInfoUtil = null;
	
	/**
	 * 通过Id和文件名获取ResourceId
	 * 
	 * @param type
	 * @return
	 */
	private int getResourceId(String type, String name) {
		// Resolves an identifier by resource type (such as "id" or "color") and entry name through
		// ResourceUtil, instead of compile-time R constants.
		return ResourceUtil.getInstance().getResourceId(this, type, name);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		welcomeText = (TextView) findViewById(getResourceId("id",
				"tv_usercenter_welcome"));
		dividerContentText = (TextView) findViewById(getResourceId("id",
				"tv_usercenter_divider_centent"));
		dividerTitleText = (TextView) findViewById(getResourceId("id",
				"tv_usercenter_divider_title"));
		dividerWelcomeText = (TextView) findViewById(getResourceId("id",
				"tv_usercenter_divider_welcome"));
		titleLayout = (RelativeLayout) findViewById(getResourceId("id",
				"ra_usercenter_title"));
		// Each palette applies five colors in a fixed order: welcome text, welcome divider, title
		// bar, title divider, content divider. Indices 0 to 5 pick green, blue, red, orange,
		// coffee or black.
		switch (PaymentConstants.MMY_USERCENTER_SKIN_INDEX) {
		case 0:
			welcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_1"));
			dividerWelcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_2"));
			titleLayout.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_3"));
			dividerTitleText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_4"));
			dividerContentText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_green_5"));
			break;
		case 1:
			welcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_1"));
			dividerWelcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_2"));
			titleLayout.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_3"));
			dividerTitleText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_4"));
			dividerContentText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_5"));
			break;
		case 2:
			welcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_red_1"));
			dividerWelcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_red_2"));
			titleLayout.setBackgroundResource(getResourceId("color",
					"paycenter_skin_red_3"));
			dividerTitleText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_red_4"));
			dividerContentText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_red_5"));
			break;
		case 3:
			welcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_orange_1"));
			dividerWelcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_orange_2"));
			titleLayout.setBackgroundResource(getResourceId("color",
					"paycenter_skin_orange_3"));
			dividerTitleText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_orange_4"));
			dividerContentText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_orange_5"));
			break;
		case 4:
			welcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_coffee_1"));
			dividerWelcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_coffee_2"));
			titleLayout.setBackgroundResource(getResourceId("color",
					"paycenter_skin_coffee_3"));
			dividerTitleText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_coffee_4"));
			dividerContentText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_coffee_5"));
			break;
		case 5:
			welcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_black_1"));
			dividerWelcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_black_2"));
			titleLayout.setBackgroundResource(getResourceId("color",
					"paycenter_skin_black_3"));
			dividerTitleText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_black_4"));
			dividerContentText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_black_5"));
			break;
		// Any index outside 0 to 5 falls back to the same blue palette as case 1, so a bad value
		// still yields a fully colored header.
		default:
			welcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_1"));
			dividerWelcomeText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_2"));
			titleLayout.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_3"));
			dividerTitleText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_4"));
			dividerContentText.setBackgroundResource(getResourceId("color",
					"paycenter_skin_blue_5"));
			break;
		}
		nameText = (TextView) findViewById(getResourceId("id",
				"tv_usercenter_name"));
		uidText = (TextView) findViewById(getResourceId("id",
				"tv_usercenter_uid"));
		changeAccountButton = (Button) findViewById(getResourceId("id",
				"btn_usercenter_changeaccount"));
		completeInfoButton = (Button) findViewById(getResourceId("id",
				"btn_usercenter_completeinfo"));
		backButton = (Button) findViewById(getResourceId("id",
				"btn_usercenter_back"));
		logoImage = (ImageView) findViewById(getResourceId("id",
				"iv_usercenter_logo"));
		// Each button gets its own ButtonClickListener holding this activity, so the listener can
		// call back into it.
		changeAccountButton.setOnClickListener(new ButtonClickListener(this));
		completeInfoButton.setOnClickListener(new ButtonClickListener(this));
		backButton.setOnClickListener(new ButtonClickListener(this));
	}

	/**
	 * 提交Handler消息
	 * 
	 * @param what
	 * @param mess
	 */
	void sendMessageAndToast(int what, String mess) {
		Bundle data = new Bundle();
		// The text is stored under the key "mess", and the handler must read it back under that
		// same key.
		data.putString("mess", mess);
		Message msg = Message.obtain();
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		this.handler = new PaymentHandler(this);
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		userInfoUtil = PaymentUserInfoUtil.getInstance(this);
		// Only the name and UID are logged here.
		Logger.getInstance().debug("uname:" + userInfoUtil.getUserName() + "   uid:"+ userInfoUtil.getUserUid());
		nameText.setText(userInfoUtil.getUserName());
		uidText.setText("(UID:" + userInfoUtil.getUserUid() + ")");
		// An alpha of 100 out of 255 makes the welcome text partly transparent over the skin
		// background.
		welcomeText.setTextColor(Color.argb(100, 255, 251, 240));
		welcomeText.setText("欢迎 " + userInfoUtil.getUserName() + " 来到用户中心");
		// Runs on a new thread each time the screen resumes, so returning to this screen several
		// times starts several loaders.
		Thread thread = new Thread(new UserInfoLoader(this));
		thread.start();
	}

	/**
	 * 关闭界面
	 */
	private void closeActivity() {
		// Only removes this activity from ActivityStack; the actual finish is left to the default
		// back-key handling that follows.
		ActivityStack.getInstance().removeActivity(this);
	}

	/**
	 * 有activity退出，则调用此方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 100 that carry an Intent are handled; everything else is
		// ignored after the super call.
		if (requestCode == 100 && data != null) {
			Bundle bundle = data.getExtras();
			String orderId = "";
			String productName = "";
			String description = "";
			String price = "";
			String payType = "";
			// If the Intent has no extras, bundle is null; the resulting exception is caught and
			// every field keeps its empty default.
			try {
				payType = bundle.getString("payType");
				orderId = bundle.getString("orderId");
				productName = bundle.getString("productName");
				price = bundle.getString("productPrice");
				description = bundle.getString("productDesc");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Result codes 1 and 10 both count as success and 0 as failure; any other code shows
			// nothing.
			if (resultCode == 1 || resultCode == 10) {
				Logger.getInstance().debug("支付成功");

				if ("3".equals(payType)) {
					String priceCharge = price + "元";
					Toast.makeText(this,
							productName + " " + "支付成功,支付金额：" + priceCharge,
							Toast.LENGTH_SHORT).show();
				} else if ("2".equals(payType)) {
					// Example: payType "2" with productPrice "10" gives num 20.0, so the toast
					// reads "支付金额：20.0元，实际充值为10". A price that is not numeric throws
					// NumberFormatException here.
					double num = Double.valueOf(price) * 2;
					String priceCharge = price;
					String priceOrder = num + "元";
					Toast.makeText(
							this,
							productName + " " + "支付成功,支付金额：" + priceOrder
									+ "，实际充值为" + priceCharge,
							Toast.LENGTH_SHORT).show();
				} else {
					String priceOrder = price;
					Toast.makeText(this,
							productName + " " + "支付成功,支付金额：" + priceOrder,
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == 0) {
				// The failure toast names only the product, not the amount.
				Logger.getInstance().debug("支付失败");
				Toast.makeText(this, productName + " " + "支付失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getInstance().getResourceId(this, "layout",
				"paycenter_activity_pay_center_usercenter"));
		// Views are bound before the handler and listener are set up, so nothing that arrives
		// later finds a null view.
		initViews();
		initHandler();
		ActivityStack.getInstance().addActivity(this);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Falls through to super.onKeyDown, so the back key still performs its default action
			// after the stack removal.
			closeActivity();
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
		// Runs before super.onResume, so the labels are already filled before the screen becomes
		// interactive.
		refreshUserInfo();
		super.onResume();
	}

	/**
	 * The callback body is empty: this screen does not register itself, so trade results keep
	 * reaching the game's listener.
	 */
	@Override
	public void onTradeFinish(String orderID, int code, Intent orderInfoIntent) {

	}
}
