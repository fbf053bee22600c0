/*
 * Each call builds a new AccountDao bound to the given context; nothing is cached.
 */
package com.pelvodex.paymentcenter.business.factory;

import android.content.Context;

import com.pelvodex.paymentcenter.business.dao.AccountDao;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;

public class AccountFactory {
	public static IAccountDao createFactory(Context context) {
		return new AccountDao(context);
	}
}
