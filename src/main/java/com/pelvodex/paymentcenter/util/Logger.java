package com.pelvodex.paymentcenter.util;

import android.util.Log;

/**
 * The SDK's log. Debug lines are written only in test mode (PaymentConstants.MMY_TEST_MODE);
 * errors always are.
 */
public class Logger {
	private static final String TAG = "PaymentCenter";
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void debug(String msg) {
		if (PaymentConstants.MMY_TEST_MODE) {
			Log.d(TAG, msg);
		}
	}

	public void error(String where, Exception e) {
		Log.e(TAG, where, e);
	}

	public void logError(String where, Exception e) {
		Log.e(TAG, where + ": " + e, e);
	}
}
