/*
 * Reads and writes the last account's name and UID in the private preferences file
 * paycenter_userinfo. Each getInstance call makes a new wrapper over that same file.
 */
package com.pelvodex.paymentcenter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Name and UID of the account logged in last, kept in the app's preferences.
 */
public class PaymentUserInfoUtil {
	private final SharedPreferences prefs;

	private PaymentUserInfoUtil(Context context) {
		prefs = context.getSharedPreferences("paycenter_userinfo", Context.MODE_PRIVATE);
	}

	public static PaymentUserInfoUtil getInstance(Context context) {
		return new PaymentUserInfoUtil(context);
	}

	public String getUserName() {
		return prefs.getString("uname", "");
	}

	public String getUserUid() {
		return prefs.getString("uid", "");
	}

	public void saveUserInfo(String userName, String uid) {
		// commit writes both keys in one edit and blocks the calling thread until they are stored.
		prefs.edit().putString("uname", userName).putString("uid", uid).commit();
	}
}
