// Stand-in for the game framework's (host's) Wrapper: the developer info that ships with the app
// (assets/developer_info.properties; a system property "developer.<key>" sets a key instead, as runs
// and tests do to point the servers at 127.0.0.1), and the form POST its order and token-check calls make.
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

public class Wrapper {
	private static final Hashtable<String, String> developerInfo = new Hashtable<String, String>();

	public static void analysisDeveloperInfo(Context context) {
		Properties info = new Properties();
		try (InputStreamReader in = new InputStreamReader(context.getAssets().open("developer_info.properties"), "UTF-8")) {
			info.load(in);
		} catch (Exception e) {
			Log.e("Wrapper", "developer info not read", e);
		}
		for (String key : info.stringPropertyNames()) {
			developerInfo.put(key, System.getProperty("developer." + key, info.getProperty(key)));
		}
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		return developerInfo;
	}

	static void post(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet()) {
						form.append(form.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form.toString().getBytes("UTF-8"));
					}
					try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
						body = in.useDelimiter("\\A").hasNext() ? in.next() : "";
					}
				} catch (Exception e) {
					Log.e("Wrapper", "POST " + url + " failed", e);
					listener.onError();
					return;
				}
				listener.onResponse(body);
			}
		}).start();
	}
}
