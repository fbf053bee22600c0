/*
 * Implements InterfaceUser by forwarding calls to PelvoDexWrapper and reporting each outcome
 * through UserWrapper.onActionResult, always naming the statically held instance as the source.
 * The constructor stores the Activity and this instance in static fields, then queues SDK
 * initialization with Wrapper's developer info, which reports 0 on success or 1 on failure. login,
 * logout and enterPlatform each do their work inside a Runnable passed to
 * PluginWrapper.runOnMainThread. login and logout first check PelvoDexWrapper.SDKinited(), and
 * login and enterPlatform turn the SDK callback into result codes. The static debug flag is shared
 * by LogD, login and the payment center's test mode.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPelvoDex implements InterfaceUser{
    private static final String LOG_TAG = "UserPelvoDex";
    
    /**
     * Static, so the most recently constructed instance is the one every callback reports as the
     * result source.
     */
    private static UserPelvoDex mUserInterface = null;
    private static Activity mActivity = null;
    /**
     * Read when login runs, so setDebugMode affects the next login rather than one already
     * running; it also gates LogD.
     */
    private static boolean mDebug = false;
    
    /**
     * Keys are the function names isSupportFunction accepts; the empty-string values count as
     * present for JSONObject.isNull.
     */
    private static final String SUPPORTFUNCTION_STRING = "{" +
            "\"logout\":\"\"," +
            "\"enterPlatform\":\"\"" +
            "}";
    
    public UserPelvoDex(Context context){
        // Throws ClassCastException unless the context is an Activity; the cast value is shared by
        // all later SDK calls.
        mActivity = (Activity)context;
        // Assigned before configDeveloperInfo so the queued initialization reports with this
        // instance, not an earlier one.
        mUserInterface = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    @Override
    public String getPluginId() {
        return PelvoDexWrapper.getPluginId();
    }

    @Override
    public String getPluginVersion() {
        return PelvoDexWrapper.getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        return PelvoDexWrapper.getSDKVersion();
    }

    @Override
    public String getUserID() {
        return PelvoDexWrapper.getUserID();
    }

    @Override
    public boolean isLogined() {
        return PelvoDexWrapper.isLogined();
    }

    @Override
    public boolean isSupportFunction(String functionName) {
        LogD("isSupportFunction:" + functionName);
        try {
            JSONObject json = new JSONObject(SUPPORTFUNCTION_STRING);
            // isNull is true for a missing key as well as a JSON null, so "logout" gives true
            // while "login", absent from the table, gives false.
            if (!json.isNull(functionName)) {
                return true;
            }
        } catch (JSONException e) {
            LogE("isSupportFunction()", e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void login() {
        //运行在主线程(UI线程)中调用登录函数
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Without a successful initialization the SDK is not called and code 1 is reported
                // instead.
                if(!PelvoDexWrapper.SDKinited()){
                    UserWrapper.onActionResult(mUserInterface, 1,"initSDK failed!");
                }else{
                    //登录
                    PelvoDexWrapper.setIsDebug(mDebug);
                    PelvoDexWrapper.userLogin(mActivity, new ILoginCallback() {
                    	
                		@Override
                		public void onSuccessed(int code, String msg) {
                			UserWrapper.onActionResult(mUserInterface, 2, msg);
                		}
                	
                		@Override
                		public void onFailed(int code, String msg) {
                			// SDK failure code 1 is reported as 6; every other failure code, e.g.
                			// 3, becomes 5.
                			if (code == 1) {
                				UserWrapper.onActionResult(mUserInterface, 6, msg);
                			} else {
                				UserWrapper.onActionResult(mUserInterface, 5, msg);
                			}
                			}                    	
                    		
                    	});
                }
            }
        });
        
    }
    
    public void logout(){
        //运行在主线程(UI线程)中调用注销函数
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!PelvoDexWrapper.SDKinited()){
                    UserWrapper.onActionResult(mUserInterface, 1,"initSDK failed!");
                }else if(!PelvoDexWrapper.isLogined()){
                	UserWrapper.onActionResult(mUserInterface, 8,"you hava not logined ");
                }
                else{
                	PelvoDexWrapper.logout(mActivity);
                }
            }
        });
    }
    
    public void enterPlatform(){
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	PelvoDexWrapper.enterPlatform(new ILoginCallback() {
            					        	
                	@Override
                	public void onSuccessed(int code, String msg) {
                		// Success is reported as code 2 with an empty message, dropping the SDK's
                		// msg, whereas login passes msg through.
                		UserWrapper.onActionResult(mUserInterface, 2, "");
                	}
                	
                	@Override
                	public void onFailed(int code, String msg) {
                		if (code == 1) {
                			UserWrapper.onActionResult(mUserInterface, 6, msg);
                		} else {
                			UserWrapper.onActionResult(mUserInterface, 5, msg);
                		}
                	}                    	
                		
                });
            }
        });
    }
    
    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
        // Uses the static activity, so a constructor must have run first.
        PaymentCenterInstance.getInstance(mActivity).setTestMode(debug);
    }
    
    /**
     * Initialization result arrives later as code 0 or 1 through onActionResult, not as a return
     * value.
     */
    private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
        // Dereferences curCPInfo at once, so a null map from Wrapper.getDeveloperInfo makes the
        // constructor throw.
        LogD("initDeveloperInfo invoked " + curCPInfo.toString());
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(PelvoDexWrapper.initSDK(mActivity, curCPInfo)){
                    UserWrapper.onActionResult(mUserInterface, 0,"");
                }else{
                    UserWrapper.onActionResult(mUserInterface, 1,"");
                }
            }
        });
    }
    
    private void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    
    private static void LogD(String msg) {
        // Only debug output is gated; LogE always logs.
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

}
