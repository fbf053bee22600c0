/*
 * Holds process-wide PelvoDex SDK state in static fields. initSDK reads the developer settings
 * once, configures the payment centre and installs the login and logout listener. userLogin and
 * enterPlatform store the caller's callback in mListener and start the SDK's account lookup or
 * login screen. When the SDK reports a login, the uid and token go to the OAuth login server
 * through UserWrapper.getAccessToken, and only an "ok" reply sets mIsLogined and calls
 * onSuccessed. logout and enterPlatform use instance, which only a successful initSDK sets.
 */
package com.elravik.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.elravik.Util.SdkHttpListener;
import com.pelvodex.paymentcenter.business.dao.onLoginListener;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.PaymentUsercenterContro;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static PelvoDex SDK state shared across plugins, so there is one init and one login per process.
 */
public class PelvoDexWrapper {

    private static final String PLUGIN_VERSION = "2.0.3";
    private static final String PLUGIN_ID = "000008";
    private static final String SDK_VERSION = "2.1.5";
    private static final String CHANNEL = "pelvodex";
    /**
     * Set true only after the server accepts the access token; cleared by logout, by a successful
     * SDK logout, or by setLogin.
     */
    private static boolean mIsLogined = false;
	/**
	 * Once true, initSDK returns immediately without reading cpInfo.
	 */
	private static boolean mIsInited = false;
	private static String mUApiKey = "";
	private static String mUApiSecret = "";
	private static String mOAuthLoginServer = "";
	private static String mSkin = "0";
	/**
	 * Shown by userLogin and dismissed by the next login result, whether it succeeds or fails.
	 */
	private static ProgressDialog dialog;
	/**
	 * The most recent login callback; a newer userLogin or enterPlatform call replaces it, so only
	 * the latest caller hears the result.
	 */
	private static ILoginCallback mListener;
	private static ILoginCallback mLogoutCallback;
	private static boolean isDebug = false;
	private static String mUid = "";
    private static PaymentCenterInstance instance;
	private static String mUserName = "";
	
    public static boolean initSDK(Activity act, Hashtable<String, String> cpInfo) {
		if(mIsInited){
			return true;
		}
    	    	
    	String appKey = cpInfo.get("PelvoDexAppKey");
		String gameName= cpInfo.get("PelvoDexGameName");
		// These fields are assigned before the null check, so a failed init leaves partial values
		// behind. mIsInited stays false, though, so a later call retries.
		mSkin = cpInfo.get("PelvoDexSkin");
		
		mUApiKey = cpInfo.get("uApiKey");
		mUApiSecret = cpInfo.get("uApiSecret");
		mOAuthLoginServer = cpInfo.get("oauthLoginServer");
		
		if(appKey == null || gameName == null || mSkin == null || mUApiKey == null || mUApiSecret == null || mOAuthLoginServer == null){
			Log.d("initSDK", "getDeveloperInfo error!");
			Log.d("PelvoDexWrapper", "initParams: " + cpInfo.toString());
			return false;
			
		}
		int skin = 0;
		// Each of the six recognized names maps to 0 through 5 in the order listed; any other
		// value falls back to 0.
		if ("绿色".equals(mSkin)) {
			skin = 0;
		} else if("蓝色".equals(mSkin)){
			skin = 1;
		}else if ("红色".equals(mSkin)) {
			skin = 2;
		}else if("橘色".equals(mSkin)){
			skin = 3;
		}else if ("咖啡色".equals(mSkin)) {
			skin = 4;
		}else if("黑色".equals(mSkin)){
			skin = 5;
		}
		
		instance = PaymentCenterInstance.getInstance(act);
		instance.initial(appKey, gameName);
		instance.setSkin(skin);
		
		// Test mode is forced off at each first init; IAPOnlinePelvoDex.setDebugMode can turn it
		// on afterwards.
		instance.setTestMode(false);

		
		
		instance.setListeners(new onLoginListener() {
			@Override
			public void onLoginFinish(Bundle data) {
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// With no callback stored, the login result is dropped apart from dismissing the
				// dialog.
				if (mListener != null) {
					if (data != null) {
						String state = data.getString("login_state");
						// 判断是否登陆成功
						if (state != null && state.equals("success")) {
							String uid = data.getString("uid");
							String token = data.getString("token");
							mUserName = data.getString("uname");
							
							mUid = uid;
							// An SDK login is not final: mIsLogined stays false until the server
							// confirms the token in getAccessToken.
							getAccessToken(act, getInfo(uid, token), mListener);
							
						} else {
							String errorMessage = data.getString("error");
							// An empty or missing error returns silently, and the callback is
							// never told.
							if (errorMessage == null || errorMessage.trim().length() <= 0) {
								return;
							} else if (errorMessage.equals("cancel_login")) {
								mListener.onFailed(1, "login cancel");
							} else {
								mListener.onFailed(-1, "login fail");
							}
						}
					}
				}
			}

			@Override
			public void onLoginOut(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					String loginOutState = jo.getString("loginOutCode");

					// Only "success" clears the login flag. Invalid JSON is printed and otherwise
					// ignored, leaving the flag as it was.
					if("success".equals(loginOutState)){
						// success to logout
						mIsLogined = false;
						if(null != mLogoutCallback){
							mLogoutCallback.onSuccessed(0, data);
						}
						
						return;
					}else {
						// failed to logout
						if(null != mLogoutCallback){
							mLogoutCallback.onFailed(-1, data);
						}
						Log.e("PelvoDexWrapper", "LoginOut failed!");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		// Set only after the payment centre and its listeners are fully configured.
		mIsInited = true;
		return true;
	}

	public static void userLogin(final Activity act, ILoginCallback listener) {
		PelvoDexWrapper.mListener = listener;
		dialog = new ProgressDialog(act);
		dialog.setMessage("正在寻找帐号信息。。");
		// Uses the system-alert window type, which Android allows only with the overlay
		// permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				UserDataFactory.createDataControllerFactory(act).getUser();
			}
		};
		// run() executes on the calling thread; no new thread is started.
		r.run();
	}
    
    public static void logout(Activity activity) {
		// Logs out the saved user name, then clears every stored account and the local login flag.
		AccountFactory.createFactory(activity).loginOut(mUserName);
		
		PaymentUsercenterContro usercenter = instance.getUsercenterApi();
		usercenter.clearAllAccount();
		mIsLogined = false;
	}
    
    public static void enterPlatform(ILoginCallback listener) {
		// When logged in, opens the user centre. Otherwise it stores the callback and opens the
		// login screen, whose result arrives in onLoginFinish.
		if(isLogined()){
			PaymentUsercenterContro usercenter=instance.getUsercenterApi();
			usercenter.go2Ucenter();
		}else {
			mListener = listener;
			PaymentUsercenterContro usercenter=instance.getUsercenterApi();
			usercenter.go2Login();
		}
	}
    
    public static String getUapiKey() {
		return mUApiKey;
	}

	public static String getUapiSecret() {
		return mUApiSecret;
	}
	
	public static String getSkin(){
		return mSkin;
	}
	
	public static boolean SDKinited() {
		return mIsInited;
	}
	
    public static boolean isLogined() {
        return mIsLogined;
    }

    public static void setLogin(boolean value) {
        mIsLogined = value;
    }
    
    public static String getUserID(){
    	return mUid;
    }
    
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}
	
	public static boolean networkReachable(Context ctx) {
		boolean bRet = false;
		// Returns false when there is no active network or when any exception occurs.
		try {
			ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	/*
	 * 是否开启调试模式
	 */
	public static void setIsDebug(boolean isDebug){
		PelvoDexWrapper.isDebug = isDebug;
	}
	
	private static void getAccessToken(Context context, Hashtable<String, String> info, final ILoginCallback listener){
		if (isDebug) {
			Log.d("PelvoDexWrapper", "getAccessToken info: " + info.toString());
		}
		
		UserWrapper.getAccessToken(context, info, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				try {
					
					if (isDebug) {
						Log.d("PelvoDexWrapper", "getAccessToken response: " + response);
					}
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");
					if(status.equals("ok")){
						mIsLogined = true;
						String ext = json.optString("ext");
						if (ext == null) {
							ext = "";
						}
						// Success always passes 0 and the reply's ext value, or "" when the reply
						// has none.
						listener.onSuccessed(0, ext);
					}else {
						// Every failure in this method reports code 0, whether the status is
						// wrong, the JSON is bad or the request errors.
						listener.onFailed(0, "status fail");
					}
				} catch (JSONException e) {
					listener.onFailed(0, e.getMessage());
				}
			}
			
			@Override
			public void onError() {
				listener.onFailed(0, "getAccessToken error");
			}
		});
	}
	
	private static Hashtable<String, String> getInfo (String uid, String token) {
		// Request parameters for the OAuth server: its URL, the channel name, the key and secret
		// from initSDK, and the SDK's uid and token.
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("server_url", mOAuthLoginServer);
		info.put("channel", CHANNEL);
		info.put("uapi_key", mUApiKey);
		info.put("uapi_secret", mUApiSecret);
		info.put("uid", uid);
		info.put("token", token);
		return info;
	}
}
