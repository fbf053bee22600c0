/*
 * Adapts the analytics plugin interface to the TalkingData TCAgent SDK. Each method writes an
 * optional debug line and then posts the matching TCAgent call through
 * PluginWrapper.runOnMainThread. Session start and stop map to onResume and onPause, timed events
 * map to onPageStart and onPageEnd, and errors are sent as ordinary events. The constructor reads
 * the developer settings and posts TCAgent.init, so the context passed in must be an Activity for
 * the session calls to work.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.TCAgent;

import java.util.Hashtable;

public class AnalyticsTalkingData implements InterfaceAnalytics {

	protected static String TAG = "AnalyticsTalkingData";
	/**
	 * Static, so one setDebugMode call affects every instance; it gates LogD only, not LogE.
	 */
	private static boolean isDebug = false;

	private Context mContext = null;

	public AnalyticsTalkingData(Context context) {
		mContext = context;
		// Runs on the caller's thread before the runnable is posted, so the later
		// Wrapper.getDeveloperInfo() call inside it sees the parsed settings.
		Wrapper.analysisDeveloperInfo(mContext);
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					Hashtable<String, String> cpInfo = Wrapper.getDeveloperInfo();
					String isLog = cpInfo.get("TalkingDataLog");
					// Only the exact value "false" turns SDK logging off. A missing key makes
					// isLog null, and the resulting exception is swallowed below, leaving LOG_ON
					// unchanged.
					if (isLog.equals("false")) {
						TCAgent.LOG_ON = false;
					}
				} catch (Exception exc) {

				}
				// Sits outside the try, so TCAgent is initialized even when the settings lookup
				// fails.
				TCAgent.init(mContext);
			}
		});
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
	public void startSession() {
		LogD("startSession invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The cast throws on the main thread if mContext is not an Activity.
				TCAgent.onResume((Activity) mContext);
			}
		});
	}

	@Override
	public void stopSession() {
		LogD("stopSession invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				TCAgent.onPause((Activity) mContext);
			}
		});
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		LogD("setSessionContinueMillis invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
		LogD("setCaptureUncaughtException invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				TCAgent.setReportUncaughtExceptions(isEnabled);
			}
		});
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		// The plugin flag changes at once and the SDK flag changes later on the main thread.
		// Either way, this overrides the TalkingDataLog choice made in the constructor.
		AnalyticsTalkingData.isDebug = isDebugMode;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				TCAgent.LOG_ON = isDebugMode;
			}
		});
	}

	@Override
	public void logError(String errorId, String message) {
		LogD("logError invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The error id becomes the event id and the message becomes the event label.
				TCAgent.onEvent(mContext, errorId, message);
			}
		});
	}

	@Override
	public void logEvent(String eventId) {
		LogD("logEvent(eventId) invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				TCAgent.onEvent(mContext, eventId);
			}
		});
	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		LogD("logEvent(eventId, paramMap) invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Passes an empty label so that the parameter map can be attached.
				TCAgent.onEvent(mContext, eventId, "", paramMap);
			}
		});
	}

	@Override
	public void logTimedEventBegin(String eventId) {
		LogD("logTimedEventBegin invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				TCAgent.onPageStart(mContext, eventId);
			}
		});
	}

	@Override
	public void logTimedEventEnd(String eventId) {
		LogD("logTimedEventEnd invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				TCAgent.onPageEnd(mContext, eventId);
			}
		});
	}

	@Override
	public String getSDKVersion() {
		return "1.1.0";
	}

	@Override
	public String getPluginVersion() {
		return "2.0.1_1.1.0";
	}
}
