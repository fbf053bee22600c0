/*
 * Static facade that forwards push-service calls (init, start, stop, tags and alias) unchanged to
 * PushClient, and the debug switch to the push Logger, keeping no state and adding no checks of
 * its own.
 */
package com.valnetec;

import android.app.Activity;
import android.content.Context;

import com.valnetec.push.client.PushClient;
import com.valnetec.push.service.util.Logger;

import java.util.List;

public class CCPush {

	/**
	 * init with the main activity.
	 */
	public static void init(Activity activity) {
		PushClient.init(activity);
	}

	/**
	 * Start the Push function.
	 */
	public static void startPush(Context context) {
		PushClient.startPush(context);
	}
	
	/**
	 * stop Push.
	 */
	public static void stopPush(Context context) {
		PushClient.stopPush(context);
	}
	
	/**
	 * set tags.
	 */
	public static void setTags(Context context, List<String> tags) {
		PushClient.setTags(context, tags);
	}
	
	/**
	 * Removes the given tags; the counterpart of setTags, passed through unchanged.
	 */
	public static void delTags(Context context, List<String> tags){
		PushClient.delTags(context, tags);
	}
	
	/**
	 * set alias.
	 */
	public static void setAlias(Context context, String alias) {
		PushClient.setAlias(context, alias);
	}
	
	/**
	 * delete alias.
	 */
	public static void delAlias(Context context) {
		PushClient.delAlias(context);
	}
	
	/**
	 * set debug mode.
	 */
	public static void setDebugMode(boolean debug) {
		// Changes only Logger's debug setting; PushClient is not called here.
		Logger.setDebug(debug);
	}
}
