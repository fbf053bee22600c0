package com.pelvodex.paymentcenter.util;

import com.pelvodex.paymentcenter.model.LoginUser;

/**
 * The SDK's settings, set through PaymentCenterInstance, and the account logged in last.
 */
public class PaymentConstants {
	/** 0 green, 1 blue, 2 red, 3 orange, 4 coffee, 5 black; other values show blue. */
	public static int MMY_USERCENTER_SKIN_INDEX = 0;
	/** The account service offers no password recovery page, so the entry stays hidden. */
	public static boolean MMY_FIND_PASSWORD_IS_CAN_USE = false;
	public static String MMY_APP_NAME = null;
	public static String MMY_APP_KEY = null;
	public static boolean MMY_TEST_MODE = false;
	public static LoginUser NOW_LOGIN_USER = null;
}
