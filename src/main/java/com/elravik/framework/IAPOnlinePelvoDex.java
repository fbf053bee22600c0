/*
 * Runs an in-app purchase through the PelvoDex payment centre. payForProduct checks SDK init,
 * network and product info on the main thread, and logs the user in through PelvoDexWrapper if
 * needed. addPayment then asks the server for an order id, and payOnline opens the payment
 * centre's pay screen with it. The final outcome arrives through the trade listener that the
 * constructor registers, not from payOnline. Every result reaches IAPWrapper.onPayResult through
 * payResult.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.pelvodex.paymentcenter.business.dao.onTradeListener;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment plugin for the PelvoDex payment centre. Results go to IAPWrapper.onPayResult: 0 success, 1
 * failure, 4 missing product fields, 5 init done, 6 init failed.
 */
public class IAPOnlinePelvoDex implements InterfaceIAP {
	
	private static final String LOG_TAG = "IAPOnlinePelvoDex";	
	/**
	 * Sent unchanged as order_type with every order request.
	 */
	private static final String ORDER_TYPE = "66";
	
	private Activity mActivity = null;
	/**
	 * Always this instance; it is passed as the source of each pay result.
	 */
	private InterfaceIAP mIAPOnline = null;
	private boolean mDebug = false;
	
	/**
	 * Written in the order-response callback and read by getOrderId. It is null until the first
	 * order succeeds, and keeps the last order id afterwards.
	 */
	private String mOrderId;
	
	public IAPOnlinePelvoDex(Context context) {
		mActivity = (Activity) context;
		mIAPOnline = this;
		// SDK init is posted to the main thread, so result 5 or 6 is reported after the
		// constructor returns.
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}
	
	@Override
	public void payForProduct(final Hashtable<String, String> productInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// The order of the checks decides the code: an uninitialized SDK reports 6 before
				// any network or product check runs.
				if (!PelvoDexWrapper.SDKinited()) {
					payResult(6, "initSDK failed!");
					return;
				}
				
				if (!PelvoDexWrapper.networkReachable(mActivity)) {
					payResult(1, "Network not available!");
					return;
				}
				
				if (null == productInfo) {
					LogD("ProductInfo error!");
					payResult(1, "ProductInfo error!");
					return;
				}

				// When the user is not logged in, the payment continues only from the login
				// callback's onSuccessed; a login failure reports code 1.
				if (PelvoDexWrapper.isLogined()) { 
					addPayment(productInfo);
				} else {
					PelvoDexWrapper.userLogin(mActivity, new ILoginCallback() {
						
						@Override
						public void onSuccessed(int packageId, String ext) {
							addPayment(productInfo);
						}
						
						@Override
						public void onFailed(int errorCode, String msg) {
							payResult(1, "login fail");
						}
						
					});
				}
			}
		});
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
		PaymentCenterInstance instance = PaymentCenterInstance.getInstance(mActivity);
		// initSDK turns test mode off when it first initializes, so this setting holds only if it
		// is made after that init has run.
		instance.setTestMode(debug);
	}

	@Override
	public String getSDKVersion() {
		return PelvoDexWrapper.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return PelvoDexWrapper.getPluginVersion();
	}
	
	@Override
	public String getPluginId() {
		return PelvoDexWrapper.getPluginId();
	}

	@Override
	public String getOrderId() {
		return mOrderId;
	}
	
	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
		LogD("initDeveloperInfo invoked " + curCPInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// initSDK returns true at once when the SDK is already initialized, so a second
				// instance still reports 5 and sets its own trade listener.
				if (PelvoDexWrapper.initSDK(mActivity, curCPInfo)) {
					payResult(5, "");
					
					PaymentCenterInstance instance = PaymentCenterInstance.getInstance(mActivity);
					instance.setTradeListener(new onTradeListener() {
						@Override
						public void onTradeFinish(String tradeType, int tradecode, Intent intent) {
							// Trade code 1 reports success and 0 reports failure; any other code
							// reports nothing.
							if (tradecode == 1) {
								//Payment success;
								payResult(0, "");
							} else if (tradecode == 0) {
								//Payment failed;
								payResult(1, "tradeCode=" + tradecode);
							}
						}						
					});
				} else {
					payResult(6, "");
				}
			}
		});
	}
	
	private void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}
	
	private void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	private void payResult(int code, String msg) {
		IAPWrapper.onPayResult(mIAPOnline, code, msg);
		LogD("payResult: " + code + " msg : " + msg);
	}

	/*
	 * Requests an order id for the product from the server, then starts the payment.
	 */
	private void addPayment(Hashtable<String, String> productInfo) {
		try {
			String productId = productInfo.get("Product_Id");
			String productPrice = productInfo.get("Product_Price");
			String productName = productInfo.get("Product_Name");
			String productCount = productInfo.get("Product_Count");
			String roleId = productInfo.get("Role_Id");
			String roleName = productInfo.get("Role_Name");
			String serverId = productInfo.get("Server_Id");
			
			// All seven fields are required; if any is missing, the result is 4 and no order is
			// requested. EXT is optional.
			if (null == productId || null == productPrice || null == productName || null == productCount || null == roleId || null == roleName || null == serverId) {
				payResult(4, "something is null");
				return;
			}
			
			String extInfo = productInfo.get("EXT");
			// For example, price "6.5" and count "3" give 19.5, which is sent as "19.5". A
			// non-numeric value throws and reaches the outer catch as code 1.
			final float money = Float.parseFloat(productPrice) * Integer.parseInt(productCount);
			
			Hashtable<String, String> orderParams = new Hashtable<String, String>();
			orderParams.put("uapi_key", PelvoDexWrapper.getUapiKey());
			orderParams.put("uapi_secret", PelvoDexWrapper.getUapiSecret());
			orderParams.put("order_type", ORDER_TYPE);
			orderParams.put("money", String.valueOf(money));
			// The uid saved by PelvoDexWrapper when the SDK reported a successful login.
			orderParams.put("user_id", PelvoDexWrapper.getUserID());
			orderParams.put("game_user_id", roleId);
			orderParams.put("game_server_id", serverId);
			orderParams.put("product_id", productId);
			orderParams.put("product_name", productName);
			
			// private_data is sent only for a non-empty EXT.
			if(extInfo != null && extInfo.length() > 0){
				orderParams.put("private_data", extInfo);
			}
			
			IAPWrapper.getPayOrderId(mActivity, orderParams, new SdkHttpListener() {
				
				@Override
				public void onResponse(String response) {
					LogD("onResponse:" + response);
					
					try {
						JSONObject orderResJSON = new JSONObject(response);
						String status = orderResJSON.getString("status");
						// Only status "ok" leads to payment. A missing status, data or order_id
						// field throws JSONException and reports code 1.
						if(status.equals("ok")){
							JSONObject data = orderResJSON.getJSONObject("data");
							mOrderId = data.getString("order_id");
							
							// The response may arrive off the main thread, so opening the pay
							// screen is posted back to it.
							PluginWrapper.runOnMainThread(new Runnable() {
								public void run() {
									payOnline(mOrderId, String.valueOf(money),productName);
								}
							});
						}else {
							payResult(1,"status fail");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						payResult(1,"getPayOrderId faild" + e.toString());
					}
					
				}
				
				@Override
				public void onError() {
					payResult(1,"getPayOrderId->onError");
				}
				
			});
			
		} catch (Exception ex) {
			// Catches only errors raised while the request is being built; errors in the response
			// are handled inside the listener.
			LogE("Error during payment", ex);
			payResult(1,"getPayOrderId faild " + ex.toString());
		}
	}
	
	private void payOnline(String payOrderId,String money,String productName){
	
		PaymentCenterInstance instance = PaymentCenterInstance.getInstance(mActivity);
		// Nothing is returned here; success or failure comes later through the trade listener set
		// in configDeveloperInfo.
		instance.getUsercenterApi().pay(
				mActivity, 
				productName, 
				money, 
				payOrderId);	
	}
	
}
