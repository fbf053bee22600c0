/*
 * Gives the screen's width and height in pixels, read from the context's display metrics on each
 * call.
 */
package com.pelvodex.paymentcenter.util;

import android.content.Context;

/**
 * The screen's size in pixels.
 */
public class ScreenUtil {
	private static final ScreenUtil instance = new ScreenUtil();

	public static ScreenUtil getInstance() {
		return instance;
	}

	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
