/*
 * A single shared client queues each send on one background thread, so requests run one at a time
 * in order. get fetches the URL, and send turns its result into exactly one callback.
 */
package com.elravik.compression;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends GET requests off the caller's thread and hands the answer's body to the callback.
 */
public class HttpClient {

	/**
	 * Lazily created; synchronized so two threads can't each create an instance.
	 */
	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public void send(final HttpRequest request, final HttpCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					// Any exception leaves body null and is reported as a failure.
					body = get(request.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callback runs on the executor's thread. An empty body is non-null, so it
				// still goes to onResponse.
				if (body != null) {
					callback.onResponse(body);
				} else {
					callback.onFailure();
				}
			}
		});
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// A non-200 answer returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int count;
			while ((count = in.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on every exit, including the null return and thrown exceptions.
			conn.disconnect();
		}
	}

	private static final int TIMEOUT = 10000;
	private static HttpClient instance = null;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
}
