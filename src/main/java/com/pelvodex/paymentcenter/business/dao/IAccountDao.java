package com.pelvodex.paymentcenter.business.dao;

/**
 * The account service's calls. Each returns the service's JSON answer, or null when the service
 * can't be reached.
 */
public interface IAccountDao {
	String login(String userName, String password);

	/** Makes a new account with a name and password the service picks. */
	String autoRegist();

	String regist(String userName, String password, String email);

	String loginOut(String userName);

	String bindPhone(String userName, String phone);

	String getUserInfo(String userName);
}
