package com.pelvodex.paymentcenter.util;

import java.util.regex.Pattern;

/**
 * A password must hold a lower-case letter and a digit, and no Chinese characters.
 */
public class PasswordValidator {
	private static final PasswordValidator instance = new PasswordValidator();
	private static final Pattern VALID = Pattern.compile("^(?=.*[a-z])(?=.*[0-9])[^\\u4e00-\\u9fa5]+$");

	public static PasswordValidator getInstance() {
		return instance;
	}

	public boolean isValidPassword(String password) {
		return password != null && VALID.matcher(password).matches();
	}
}
