package com.pelvodex.paymentcenter.business.dao;

import android.content.Intent;

/**
 * Hears how a payment ended: code 1 paid, 0 not paid; the Intent carries the order (orderId,
 * productName, productPrice).
 */
public interface onTradeListener {
	void onTradeFinish(String orderId, int code, Intent orderInfoIntent);
}
