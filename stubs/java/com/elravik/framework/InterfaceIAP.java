// Stand-in for the game framework's (host's) payment plug-in type.
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
	void payForProduct(Hashtable<String, String> productInfo);

	void setDebugMode(boolean debug);

	String getSDKVersion();

	String getPluginVersion();

	String getPluginId();

	String getOrderId();
}
