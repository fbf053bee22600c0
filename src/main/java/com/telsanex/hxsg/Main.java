package com.telsanex.hxsg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telsanex.common.utility;

/**
 * The game's start activity: it joins the native engine's bridge (utility) to this activity and
 * hands the bridge's messages back to it on the main thread.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utility.activity = this;
		utility.ctx = this;
		utility.handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				utility.onHandleMessage(msg);
			}
		};
	}
}
