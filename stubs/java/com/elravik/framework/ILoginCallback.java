// Stand-in for the game framework's (host's) login callback that the plug-ins report through.
package com.elravik.framework;

public interface ILoginCallback {
	void onSuccessed(int code, String msg);

	void onFailed(int code, String msg);
}
