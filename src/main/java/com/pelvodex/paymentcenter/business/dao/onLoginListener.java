package com.pelvodex.paymentcenter.business.dao;

import android.os.Bundle;

/**
 * Hears the payment centre's logins and logouts. A login's Bundle holds login_state ("success"
 * with uname, uid, token and session, or "failed", with error "cancel_login" when the user left the
 * login screen); a logout hands on the account service's JSON answer.
 */
public interface onLoginListener {
	void onLoginFinish(Bundle data);

	void onLoginOut(String data);
}
