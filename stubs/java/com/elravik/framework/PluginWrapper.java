// Stand-in for the game framework's (host's) PluginWrapper: runs plug-in work on the main looper.
package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
