// Stand-in for the game framework's (host's) user plug-in type.
package com.elravik.framework;

public interface InterfaceUser {
	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();

	String getUserID();

	boolean isLogined();

	boolean isSupportFunction(String functionName);

	void login();

	void setDebugMode(boolean debug);
}
