/*
 * post builds a URL-encoded form, appkey first and then the given name/value pairs. It sends the
 * form to server() plus the call name and returns the body, or null on a non-200 answer or any
 * exception. Login and both registrations pass the answer through remember, which stores the
 * account only when the call's own code field reads success. Logout, bindphone and userinfo return
 * the answer as is.
 */
package com.pelvodex.paymentcenter.business.dao;

import android.content.Context;

import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.model.LoginUser;
import com.pelvodex.paymentcenter.util.Logger;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The account service's client: each call posts a form (with the game's app key) to
 * server()/<call> and returns the JSON answer. An account that logs in or registers is
 * remembered: the saved accounts, PaymentConstants.NOW_LOGIN_USER and PaymentUserInfoUtil.
 */
public class AccountDao implements IAccountDao {
	/**
	 * Used only when the system property is unset.
	 */
	private static final String DEFAULT_SERVER = "http://account.pelvodex.example/";
	/** The system property that points the SDK at another account service. */
	public static final String SERVER_PROPERTY = "pelvodex.account.server";

	private final Context context;

	public AccountDao(Context context) {
		this.context = context;
	}

	/**
	 * Read on every call, so a changed property takes effect on the next post; the value must end
	 * with a slash because the call name is appended directly.
	 */
	private static String server() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
	}

	@Override
	public String login(String userName, String password) {
		// A login is remembered with the password the user typed.
		return remember(post("login", "uname", userName, "password", password), "loginCode", password);
	}

	@Override
	public String autoRegist() {
		// A null password makes remember take the password from the answer.
		return remember(post("autoregist"), "autoRegistCode", null);
	}

	@Override
	public String regist(String userName, String password, String email) {
		return remember(post("regist", "uname", userName, "password", password, "email", email),
				"registCode", password);
	}

	@Override
	public String loginOut(String userName) {
		return post("logout", "uname", userName);
	}

	@Override
	public String bindPhone(String userName, String phone) {
		return post("bindphone", "uname", userName, "phone", phone);
	}

	@Override
	public String getUserInfo(String userName) {
		return post("userinfo", "uname", userName);
	}

	/**
	 * Remembers the account of a successful answer; an automatic registration's answer carries the
	 * password. The answer is handed on unchanged.
	 */
	private String remember(String answer, String codeKey, String password) {
		// A null from post passes straight through, and nothing is saved.
		if (answer == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(answer);
			// optString gives an empty string for a missing code, so such an answer is not
			// remembered. If uid is missing after success, saveUser has already run, and the error
			// is only logged.
			if ("success".equals(json.optString(codeKey))) {
				String userName = json.getString("uname");
				UserDataFactory.createDataControllerFactory(context).saveUser(
						new LoginUser(userName, password != null ? password : json.getString("password")));
				PaymentUserInfoUtil.getInstance(context).saveUserInfo(userName, json.getString("uid"));
			}
		} catch (Exception e) {
			Logger.getInstance().logError("AccountDao", e);
		}
		return answer;
	}

	private String post(String call, String... params) {
		HttpURLConnection conn = null;
		try {
			// A null app key is sent as an empty value.
			String appKey = PaymentConstants.MMY_APP_KEY == null ? "" : PaymentConstants.MMY_APP_KEY;
			StringBuilder form = new StringBuilder("appkey=" + URLEncoder.encode(appKey, "UTF-8"));
			// params alternate name and value; names are appended raw and values encoded. For
			// example, post("login", "uname", "a b", "password", "x") sends
			// appkey=K&uname=a+b&password=x. A null value is sent empty.
			for (int i = 0; i < params.length; i += 2) {
				form.append('&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			Logger.getInstance().debug("account service: " + call);
			conn = (HttpURLConnection) new URL(server() + call).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 status gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			Logger.getInstance().logError("AccountDao", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
