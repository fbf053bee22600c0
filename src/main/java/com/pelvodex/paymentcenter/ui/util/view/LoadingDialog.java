package com.pelvodex.paymentcenter.ui.util.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while the account service answers.
 */
public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context);
	}
}
