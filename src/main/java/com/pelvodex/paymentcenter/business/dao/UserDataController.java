/*
 * Keeps the accounts as a JSON array string under "users" in the paycenter_accounts preferences,
 * each entry holding uname and password. saveUser rewrites the whole array, and getUsers parses it
 * back. getUser takes the first entry, logs it in on a new thread through the account service, and
 * posts the result Bundle to PaymentCenterInstance.listeners on the main looper.
 */
package com.pelvodex.paymentcenter.business.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.model.LoginUser;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.util.Logger;
import com.pelvodex.paymentcenter.util.PaymentConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The remembered accounts, newest first, kept in the app's preferences.
 */
public class UserDataController {
	private final Context context;
	private final SharedPreferences prefs;

	public UserDataController(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("paycenter_accounts", Context.MODE_PRIVATE);
	}

	/**
	 * Logs the newest remembered account in without a screen and tells the listener on the main
	 * thread (a failure carries the service's message as error); with none, opens the login screen.
	 */
	public void getUser() {
		// With no saved account only the login screen opens; the listener is not called here.
		List<LoginUser> users = getUsers();
		if (users.isEmpty()) {
			PaymentCenterInstance.getInstance(context).getUsercenterApi().go2Login();
			return;
		}
		final LoginUser user = users.get(0);
		// Set before the login answer arrives, whether or not it succeeds.
		PaymentConstants.NOW_LOGIN_USER = user;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bundle bd = new Bundle();
				// Stays failed unless the answer's loginCode is success.
				bd.putString("login_state", "failed");
				try {
					// A null answer, when the service can't be reached, makes parsing throw; the
					// catch then reports a failure with the error login fail.
					JSONObject json = new JSONObject(AccountFactory.createFactory(context).login(
							user.getUserName(), user.getPassword()));
					if ("success".equals(json.getString("loginCode"))) {
						bd.putString("login_state", "success");
						for (String key : new String[] { "uname", "uid", "token", "session" }) {
							bd.putString(key, json.getString(key));
						}
					} else {
						bd.putString("error", json.getString("message"));
					}
				} catch (Exception e) {
					Logger.getInstance().logError("UserDataController", e);
					bd.putString("error", "login fail");
				}
				// The Bundle is built on the worker thread, but the listener is called on the main
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						PaymentCenterInstance.listeners.onLoginFinish(bd);
					}
				});
			}
		}).start();
	}

	public synchronized List<LoginUser> getUsers() {
		List<LoginUser> users = new ArrayList<LoginUser>();
		try {
			// The empty-array default gives an empty list when nothing is saved. Corrupt data is
			// logged, and the entries parsed before it are still returned.
			JSONArray saved = new JSONArray(prefs.getString("users", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject u = saved.getJSONObject(i);
				users.add(new LoginUser(u.getString("uname"), u.getString("password")));
			}
		} catch (Exception e) {
			Logger.getInstance().logError("UserDataController", e);
		}
		return users;
	}

	/** Puts the account first (once) and makes it NOW_LOGIN_USER. */
	public synchronized void saveUser(LoginUser user) {
		// The new entry goes first and other entries with the same name are dropped. For example,
		// a saved list of a and b followed by saveUser(b) gives b, a.
		JSONArray saved = new JSONArray();
		try {
			saved.put(new JSONObject().put("uname", user.getUserName()).put("password", user.getPassword()));
			for (LoginUser u : getUsers()) {
				if (!u.getUserName().equals(user.getUserName())) {
					saved.put(new JSONObject().put("uname", u.getUserName()).put("password", u.getPassword()));
				}
			}
		} catch (Exception e) {
			Logger.getInstance().logError("UserDataController", e);
		}
		// commit writes synchronously before NOW_LOGIN_USER changes.
		prefs.edit().putString("users", saved.toString()).commit();
		PaymentConstants.NOW_LOGIN_USER = user;
	}

	public synchronized void clearUsers() {
		prefs.edit().remove("users").commit();
		PaymentConstants.NOW_LOGIN_USER = null;
	}
}
