package com.pelvodex.paymentcenter.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open screens, so a finished login can close all of them. The tasks call it from
 * worker threads, so screens are finished on the main thread.
 */
public class ActivityStack {
	private static final ActivityStack instance = new ActivityStack();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void finishActivity(Activity activity) {
		activities.remove(activity);
		finish(activity);
	}

	public synchronized void finishAllActivities() {
		for (Activity activity : activities) {
			finish(activity);
		}
		activities.clear();
	}

	private void finish(final Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
