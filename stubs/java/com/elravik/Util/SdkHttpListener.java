// Stand-in for the game framework's (host's) HTTP callback: the answer's body, or onError.
package com.elravik.Util;

public interface SdkHttpListener {
	void onResponse(String response);

	void onError();
}
