/*
 * Each call builds a new UserDataController over the same shared preferences file.
 */
package com.pelvodex.paymentcenter.business.factory;

import android.content.Context;

import com.pelvodex.paymentcenter.business.dao.UserDataController;

public class UserDataFactory {
	public static UserDataController createDataControllerFactory(Context context) {
		return new UserDataController(context);
	}
}
