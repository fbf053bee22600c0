/*
 * Backs the list of remembered LoginUser accounts. Each row is a padded TextView showing the
 * account's name. Tapping a row posts message 111, carrying that LoginUser, to the login screen's
 * static handler.
 */
package com.pelvodex.paymentcenter.ui.util;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvodex.paymentcenter.model.LoginUser;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;

import java.util.List;

/**
 * The login screen's list of remembered accounts; picking one sends it to the screen (111).
 */
public class LoginUserAdapter extends BaseAdapter {
	private final PaymentCenterLogin login;
	/**
	 * The list is raw, and getView casts each element to LoginUser, so an element of any other
	 * type throws ClassCastException.
	 */
	private final List users;

	public LoginUserAdapter(PaymentCenterLogin login, List users) {
		this.login = login;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LoginUser user = (LoginUser) users.get(position);
		// A recycled view is reused only when it is a TextView; otherwise a new one is made with
		// the login screen as its context.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(login);
		row.setPadding(24, 24, 24, 24);
		row.setText(user.getUserName());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message.obtain(PaymentCenterLogin.loginHandler, 111, user).sendToTarget();
			}
		});
		return row;
	}
}
