// Stand-in for the game framework's (host's) analytics plug-in type.
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceAnalytics {
	void startSession();

	void stopSession();

	void setSessionContinueMillis(int millis);

	void setCaptureUncaughtException(boolean isEnabled);

	void setDebugMode(boolean isDebugMode);

	void logError(String errorId, String message);

	void logEvent(String eventId);

	void logEvent(String eventId, Hashtable<String, String> paramMap);

	void logTimedEventBegin(String eventId);

	void logTimedEventEnd(String eventId);

	String getSDKVersion();

	String getPluginVersion();
}
