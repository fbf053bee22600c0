// Stand-in for the game framework's (host's) push plug-in type.
package com.elravik.framework;

import java.util.ArrayList;

public interface InterfacePush {
	void setDebugMode(boolean isDebugMode);

	String getSDKVersion();

	String getPluginVersion();

	void startPush();

	void closePush();

	void setAlias(String alias);

	void delAlias(String alias);

	void setTags(ArrayList<String> tags);

	void delTags(ArrayList<String> tags);
}
