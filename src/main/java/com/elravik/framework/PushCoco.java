/*
 * Forwards the push plugin interface to the CCPush SDK, one static call per method, using the
 * context given to the constructor. The constructor initializes CCPush with that context cast to
 * an Activity, so it must be one.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valnetec.CCPush;

import java.util.ArrayList;

public class PushCoco implements InterfacePush {

	protected static String TAG = "PushCoco";

	private static String mAlias = "";
	/**
	 * Starts true, so every instance logs debug lines until setDebugMode(false) is called.
	 */
	private static boolean isDebug = true;

	private Context mContext = null;

	public PushCoco(Context context) {
		mContext = context;
		CCPush.init((Activity) mContext);
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		PushCoco.isDebug = isDebugMode;
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion invoked!");
		return "0.1.6";
	}

	@Override
	public String getPluginVersion() {
		return "2.0.0_0.1.6";
	}

	@Override
	public void startPush() {
		LogD("startPush invoked!");
		CCPush.startPush(mContext);
	}

	@Override
	public void closePush() {
		LogD("closePush invoked!");
		CCPush.stopPush(mContext);
	}

	@Override
	public void setAlias(String alias) {
		LogD("setAlias(String tags) invoked!");
		CCPush.setAlias(mContext, alias);
	}

	@Override
	public void delAlias(String alias) {
		LogD("delAlias(String tags) invoked!");
		// The alias argument is not passed on; CCPush.delAlias receives only the context.
		CCPush.delAlias(mContext);
	}

	@Override
	public void setTags(ArrayList<String> tags) {
		LogD("setTags(ArrayList<String> tags) invoked!");
		CCPush.setTags(mContext, tags);
	}

	@Override
	public void delTags(ArrayList<String> tags) {
		LogD("delTags(ArrayList<String> tags) invoked!");
		CCPush.delTags(mContext, tags);
	}
}
