// Stand-in for the game framework's (host's) IAPWrapper: keeps and prints the payment plug-ins' results
// for the game, and posts an order's parameters to the order service (developer info's orderServer).
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class IAPWrapper {
	public static final List<String> results = new ArrayList<String>();

	public static synchronized void onPayResult(InterfaceIAP plugin, int code, String msg) {
		System.out.println("IAPWrapper.onPayResult " + code + " " + msg);
		results.add(code + " " + msg);
	}

	public static void getPayOrderId(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
		Wrapper.post(Wrapper.getDeveloperInfo().get("orderServer"), params, listener);
	}
}
