// Stand-in for the TalkingData analytics SDK (an outside service): keeps and prints what it is handed.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TCAgent {
	public static boolean LOG_ON = true;
	public static final List<String> calls = new ArrayList<String>();

	/**
	 * Only records and prints the call and sends nothing anywhere, unlike the TalkingData SDK,
	 * which reports to its service.
	 */
	private static void keep(String call) {
		if (LOG_ON) {
			System.out.println("TCAgent." + call);
		}
		calls.add(call);
	}

	public static void init(Context context) {
		keep("init");
	}

	public static void onResume(Activity activity) {
		keep("onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		keep("onPause " + activity.getClass().getSimpleName());
	}

	public static void setReportUncaughtExceptions(boolean enabled) {
		keep("setReportUncaughtExceptions " + enabled);
	}

	public static void onEvent(Context context, String id) {
		keep("onEvent " + id);
	}

	public static void onEvent(Context context, String id, String label) {
		keep("onEvent " + id + " " + label);
	}

	public static void onEvent(Context context, String id, String label, Map<String, ?> params) {
		keep("onEvent " + id + " " + label + " " + params);
	}

	public static void onPageStart(Context context, String name) {
		keep("onPageStart " + name);
	}

	public static void onPageEnd(Context context, String name) {
		keep("onPageEnd " + name);
	}
}
