package com.pelvodex.paymentcenter.ui.usercenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;

/**
 * The user centre's messages, on the main thread: 131 shows the name and UID that
 * UserInfoLoader kept; any other closes the spinner and toasts its "mess".
 */
class PaymentHandler extends Handler {
	final PaymentCenter center;

	PaymentHandler(PaymentCenter center) {
		super(Looper.getMainLooper());
		this.center = center;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 131) {
			PaymentUserInfoUtil info = PaymentUserInfoUtil.getInstance(center);
			center.nameText.setText(info.getUserName());
			center.uidText.setText("(UID:" + info.getUserUid() + ")");
			return;
		}
		if (center.loadingView != null) {
			center.loadingView.dismiss();
			center.loadingView = null;
		}
		Toast.makeText(center, msg.getData().getString("mess"), Toast.LENGTH_SHORT).show();
	}
}
