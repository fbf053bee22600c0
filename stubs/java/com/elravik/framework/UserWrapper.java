// Stand-in for the game framework's (host's) UserWrapper: keeps and prints the user plug-ins' results
// for the game, and posts the token check to the developer info's login server (info's server_url).
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UserWrapper {
	public static final List<String> results = new ArrayList<String>();

	public static synchronized void onActionResult(InterfaceUser plugin, int code, String msg) {
		System.out.println("UserWrapper.onActionResult " + code + " " + msg);
		results.add(code + " " + msg);
	}

	public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
		Hashtable<String, String> params = new Hashtable<String, String>(info);
		Wrapper.post(params.remove("server_url"), params, listener);
	}
}
