/*
 * Static bridge to native code: it gathers telephony details and the package name and hands them
 * to native setters, and opens URLs in a browser by way of a Handler message. The static activity,
 * ctx and handler fields must be assigned before the methods that use them are called.
 */
package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

public class utility {

	public static Activity activity = null;
	public static Context ctx = null;

	public static Handler handler = null;
	public static final int OPEN_URL = 0x0011;

	public static void DeviceGetInfo() {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		String mid = null;
		String imei = tm.getDeviceId();
		// Produces comma-separated name,value pairs, e.g.
		// "IMEI,123,systemversion,01,iso,us,operator,Net"; IMEI and system version are appended
		// even when null, as the text "null", while iso and operator are omitted when null.
		mid = "IMEI," + imei;

		String sysversion = tm.getDeviceSoftwareVersion();
		mid += ",systemversion," + sysversion;

		String iso = tm.getNetworkCountryIso();
		if (iso != null) {
			mid += ",iso," + iso;
		}

		String operator = tm.getNetworkOperatorName();
		if (operator != null) {
			mid += ",operator," + operator;
		}

		nativeSetMachineCode(mid);

	}

	public static void DeviceGetPackageName() {
		String packageName = ctx.getPackageName();
		nativeSetPackageName(packageName);

	}

	public static void onHandleMessage(Message msg) {

		switch (msg.what) {
		case OPEN_URL: {
			msg_openURL((String) msg.obj);
		}
			break;

		default:
			break;
		}
	}

	public static void openURL(String url) {
		// Queues the request on handler instead of starting the Activity here; onHandleMessage
		// sends OPEN_URL messages on to msg_openURL.
		Message msgOpenWeb = handler.obtainMessage(OPEN_URL, // message id
				1, // arg1
				1, // arg2
				url); // obj
		handler.sendMessage(msgOpenWeb);

	}

	public static void msg_openURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}

	private static native void nativeSetPackageName(String packageName);

	private static native void nativeSetMachineCode(String machineCode);
}
