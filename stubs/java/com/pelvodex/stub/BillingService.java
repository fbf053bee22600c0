package com.pelvodex.stub;

import android.app.Activity;

/**
 * Stand-in for the billing service the payment centre hands its orders to. It collects no money:
 * every order answers not paid (0). Only tests set paid, and orders then answer paid (1).
 */
public final class BillingService {
	/** Set only by tests. */
	public static boolean paid = false;

	private BillingService() {
	}

	public static int charge(Activity activity, String orderId, String productName, String money) {
		return paid ? 1 : 0;
	}
}
