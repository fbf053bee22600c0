package com.pelvodex.paymentcenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenter;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.stub.BillingService;

/**
 * What the game asks of the payment centre: its screens, the remembered accounts and payment.
 */
public class PaymentUsercenterContro {
	private final Context context;

	PaymentUsercenterContro(Context context) {
		this.context = context;
	}

	/** Forgets every remembered account, so the next login asks on the login screen. */
	public void clearAllAccount() {
		UserDataFactory.createDataControllerFactory(context).clearUsers();
	}

	public void go2Ucenter() {
		open(PaymentCenter.class);
	}

	public void go2Login() {
		open(PaymentCenterLogin.class);
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(context, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Hands the order to the billing service; the trade listener hears its answer (1 paid, 0 not
	 * paid) with the order in the Intent.
	 */
	public void pay(Activity activity, String productName, String money, String orderId) {
		int code = BillingService.charge(activity, orderId, productName, money);
		Intent order = new Intent();
		order.putExtra("orderId", orderId);
		order.putExtra("productName", productName);
		order.putExtra("productPrice", money);
		if (PaymentCenterInstance.tradeListener != null) {
			PaymentCenterInstance.tradeListener.onTradeFinish(orderId, code, order);
		}
	}
}
