/*
 * A fixed name and password pair, written by UserDataController and read back to log the newest
 * account in again.
 */
package com.pelvodex.paymentcenter.model;

/**
 * A remembered account: name and password.
 */
public class LoginUser {
	private final String userName;
	private final String password;

	public LoginUser(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
