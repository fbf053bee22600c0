package com.pelvodex.paymentcenter.ui;

import android.content.Context;

import com.pelvodex.paymentcenter.business.dao.onLoginListener;
import com.pelvodex.paymentcenter.business.dao.onTradeListener;
import com.pelvodex.paymentcenter.util.PaymentConstants;

/**
 * The payment centre as the game sees it: its settings, the listeners that hear logins, logouts
 * and payments, and the user-centre API.
 */
public class PaymentCenterInstance {
	/** Hears the login and logout results of the SDK's screens and tasks. */
	public static onLoginListener listeners = null;
	static onTradeListener tradeListener = null;
	private static PaymentCenterInstance instance = null;
	private Context context;

	private PaymentCenterInstance() {
	}

	/** One instance a process; the SDK's screens are started from the application's context. */
	public static synchronized PaymentCenterInstance getInstance(Context context) {
		if (instance == null) {
			instance = new PaymentCenterInstance();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** The game's name titles the login and register screens; the app key goes with each call. */
	public void initial(String appKey, String gameName) {
		PaymentConstants.MMY_APP_KEY = appKey;
		PaymentConstants.MMY_APP_NAME = gameName;
	}

	public void setSkin(int skin) {
		PaymentConstants.MMY_USERCENTER_SKIN_INDEX = skin;
	}

	/** Test mode writes the SDK's debug log. */
	public void setTestMode(boolean testMode) {
		PaymentConstants.MMY_TEST_MODE = testMode;
	}

	public void setListeners(onLoginListener listener) {
		listeners = listener;
	}

	public void setTradeListener(onTradeListener listener) {
		tradeListener = listener;
	}

	public PaymentUsercenterContro getUsercenterApi() {
		return new PaymentUsercenterContro(context);
	}
}
