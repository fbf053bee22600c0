/*
 * Persists push-service state as small files under a joyCache/push directory, preferring external
 * storage when it is mounted and falling back to the app's internal files directory. Each static
 * method picks a root path, reads its file through CacheFileUtil, and parses one of two formats:
 * '#'-separated "a;b" records, or a JSON object holding a "list" or "applist" array. Changed data
 * is written back through CacheFileUtil. The server list always lives under internal storage,
 * while most other files follow the external-first choice. An instance also serves as a
 * ConnectStrategy: nextPeriod steps a reconnect backoff kept in the period field, and connect
 * posts a ConnectEvent when a network is present.
 */
package com.valnetec.push.service;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valnetec.push.service.model.AppRegisterRequest;
import com.valnetec.push.service.model.DeviceSubmit;
import com.valnetec.push.service.model.HeartBeatStrategy;
import com.valnetec.push.service.model.ServerInfo;
import com.valnetec.push.service.data.AppInfoProvider;
import com.valnetec.push.service.util.CacheFileUtil;
import com.valnetec.push.service.util.ConnectionState;
import com.valnetec.push.service.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCacheStore implements ConnectStrategy {
	/**
	 * Current reconnect delay in seconds; 0 means no delay has been chosen yet. nextPeriod
	 * advances it and getPeriod reports it.
	 */
	private int period = 0;

	/**
	 * 创建sdCard缓存目录
	 * 
	 * @return 是否成功
	 */
	public static boolean createSdCardCacheDirs() {
		boolean ret = false;
		// Returns false at once when external storage is not mounted; nothing is created then.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				String strBaseDirs = Environment.getExternalStorageDirectory().toString();
				String[] strCacheDirs = { "/joyCache", "/joyCache/push"};

				// Only the deepest directory is checked, because if it exists its parent exists
				// too and creation can be skipped.
				ret = new File(strBaseDirs + strCacheDirs[1]).exists();
				if (!ret) {
					// 逐级创建缓存目录
					for (int i = 0; i < strCacheDirs.length; i++) {
						File cacheDir = new File(strBaseDirs + strCacheDirs[i]);
						if (!cacheDir.exists()) {
							cacheDir.mkdirs();
						}
					}
					// ret becomes true once the loop ends; the boolean results of mkdirs are not
					// consulted.
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * 创建安装目录下的缓存目录
	 * 
	 * @param context
	 * @return 是否成功
	 */
	public static boolean createAppDataCacheDirs(Context context) {
		boolean ret = false;
		try {
			String strBaseDirs = context.getFilesDir().getAbsolutePath();
			String[] strCacheDirs = { "/joyCache", "/joyCache/push"};

			// Same two-level check and creation as createSdCardCacheDirs, rooted at the internal
			// files directory, which needs no mount check.
			ret = new File(strBaseDirs + strCacheDirs[1]).exists();
			if (!ret) {
				// 逐级创建缓存目录
				for (int i = 0; i < strCacheDirs.length; i++) {
					File cacheDir = new File(strBaseDirs + strCacheDirs[i]);
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
				}
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取缓存目录的跟路径
	 * 
	 * @param context
	 * @return 目录
	 */
	static String getCacheRootPath(Context context) {
		String ret = null;
		// External storage wins when mounted and its directories can be ensured; otherwise
		// internal storage is used, and null is returned if both fail.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && createSdCardCacheDirs())
			ret = Environment.getExternalStorageDirectory().toString();
		else if (createAppDataCacheDirs(context))
			ret = context.getFilesDir().getAbsolutePath();
		return ret;
	}

	/**
	 * 缓存服务器列表
	 * 
	 * @param context
	 */
	public static boolean saveServerList(Context context, List<ServerInfo> serverInfos) {
		// A null or empty list returns false and leaves any existing file untouched.
		if (serverInfos != null && serverInfos.size() > 0) {
			try {
				StringBuilder serverList = new StringBuilder();

				for (int i = 0; i < serverInfos.size(); i++) {
					ServerInfo serverInfo = serverInfos.get(i);
					// Each server becomes "#host;port", so two servers give "#a;80#b;81", which
					// loadServerList splits on '#' and then on ';'.
					serverList.append("#").append(serverInfo.getHost());
					serverList.append(";").append(serverInfo.getPort());
				}

				if (TextUtils.isEmpty(serverList)) {
					return true;
				}

				// Written under the internal files directory rather than getCacheRootPath,
				// matching the path that loadServerList reads.
				String strRootPath = context.getFilesDir().getAbsolutePath();
				return CacheFileUtil.writeFile(context, serverList.toString(), strRootPath + "/joyCache/push/serverList");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获取服务器列表
	 * 
	 * @param context
	 * @return 服务器列表
	 */
	public static List<ServerInfo> loadServerList(Context context) {
		List<ServerInfo> serverInfos = new ArrayList<ServerInfo>();
		String document = null;

		try {
			if (createAppDataCacheDirs(context))
				document = context.getFilesDir().getAbsolutePath();

			document = CacheFileUtil.readFile(document + "/joyCache/push/serverList");

			if (!TextUtils.isEmpty(document)) {
				// Splitting "#a;80#b;81" on '#' yields "", "a;80" and "b;81"; the leading empty
				// piece is skipped by the isEmpty check below.
				String[] servers = document.split("#");
				for (String server : servers) {
					if (!TextUtils.isEmpty(server)) {
						String[] hostAndPort = server.split(";");
						// A record without ';' or with a non-numeric port throws, and the catch
						// below keeps the servers parsed before it.
						ServerInfo serverInfo = new ServerInfo(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
						serverInfos.add(serverInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When nothing was parsed, for example with a missing file or a bad first record, one
		// fixed default server is returned, so the list is never empty.
		if (serverInfos.size() == 0) {
			ServerInfo serverInfo = new ServerInfo("203.0.113.10", 8081);
			serverInfos.add(serverInfo);
		}
		return serverInfos;
	}

	/**
	 * 缓存心跳策略到文件
	 * 
	 * @param context
	 * @param heartBeatStrategy
	 */
	public static void saveBeatStrategy(Context context, HeartBeatStrategy heartBeatStrategy) {
		if (heartBeatStrategy != null) {
			String strRootPath = getCacheRootPath(context);
			try {
				JSONObject jsonBody = new JSONObject();
				
				jsonBody.put("interval", heartBeatStrategy.getInterval());
				jsonBody.put("timeout", heartBeatStrategy.getTimeout());
				// The key is spelled "retrys"; loadBeatStrategy reads the same key, so both must
				// change together.
				jsonBody.put("retrys", heartBeatStrategy.getRetries());
				
				CacheFileUtil.writeFile(context, jsonBody.toString(), strRootPath + "/joyCache/push/beatStrategy");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取心跳策略，如果不存在，返回默认策略
	 * 
	 * @param context
	 * @return 心跳策略
	 */
	public static HeartBeatStrategy loadBeatStrategy(Context context) {
		HeartBeatStrategy heartBeatStrategy = new HeartBeatStrategy();
		try {
			String strRootPath = getCacheRootPath(context);
			try {
				String document = CacheFileUtil.readFile(strRootPath + "/joyCache/push/beatStrategy");
				
				// A null read means no cached strategy and falls through to the defaults. A
				// missing key makes getInt throw, and the outer catch leads to the defaults
				// overwriting any values already set.
				if (document != null) {
					JSONObject jsonObj = new JSONObject(document);
					heartBeatStrategy.setInterval(jsonObj.getInt("interval"));
					heartBeatStrategy.setTimeout(jsonObj.getInt("timeout"));
					heartBeatStrategy.setRetries(jsonObj.getInt("retrys"));
					return heartBeatStrategy;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取默认数据
		heartBeatStrategy.setInterval(300);
		// These defaults, interval 300, timeout 10 and retries 3, apply both when no file exists
		// and after any read or parse failure.
		heartBeatStrategy.setTimeout(10);
		heartBeatStrategy.setRetries(3);
		return heartBeatStrategy;
	}

	/**
	 * 保存应用注册任务
	 * 
	 * @param context
	 * @return 是否已保存
	 */
	public static boolean saveAppRegister(Context context) {
		boolean exist = false;
		boolean ret = false;
		
		AppRegisterRequest jsonAppReg = AppInfoProvider.createAppRegisterRequest(context);
		// The action is set before validation, and is stored with each entry so
		// loadLastAppRegister can restore it.
		jsonAppReg.setAction("register");

		// An invalid request returns false without reading or writing storage.
		if (jsonAppReg.isValid()) {
			String strRootPath = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& createSdCardCacheDirs())
				strRootPath = Environment.getExternalStorageDirectory().toString();
			else {
				// Same root choice as getCacheRootPath, except that having no usable directory
				// returns false.
				if (createAppDataCacheDirs(context))
					strRootPath = context.getFilesDir().getAbsolutePath();
				else
					return false;
			}

			try {
				// File layout: {"list":[{"appid","pkg","gamever","channel","action"}, ...]}.
				String document = CacheFileUtil.readFile(strRootPath + "/joyCache/push/appRegisterTask");
				if (!TextUtils.isEmpty(document)) {
					try {
						JSONObject jsonAll = new JSONObject(document);
						JSONArray listRegistered = jsonAll.getJSONArray("list");

						for (int i = 0; i < listRegistered.length(); i++) {
							JSONObject jsonReg = listRegistered.getJSONObject(i);
							// Entries are keyed by appid; if one matches, nothing is written and
							// true is returned, so the stored pkg, version and channel are not
							// updated.
							if (jsonAppReg.getAppId().equals(jsonReg.getString("appid"))) {
								exist = true;
								break;
							}
						}

						if (!exist) {
							JSONObject jsonBody = new JSONObject();
							
							jsonBody.put("appid", jsonAppReg.getAppId());
							jsonBody.put("pkg", jsonAppReg.getPkg());
							jsonBody.put("gamever", jsonAppReg.getGameVer());
							jsonBody.put("channel", jsonAppReg.getChannel());
							jsonBody.put("action", jsonAppReg.getAction());

							// New entries go to the end of the array, which is the element
							// loadLastAppRegister returns.
							listRegistered.put(jsonBody);
							jsonAll.put("list", listRegistered);

							ret = CacheFileUtil.writeFile(context, jsonAll.toString(), strRootPath + "/joyCache/push/appRegisterTask");
						} else
							ret = true;
					} catch (JSONException e) {
						// Unparseable JSON leaves ret false and the file unchanged.
						e.printStackTrace();
					}
				} else {
					try {
						// A missing or empty file is replaced by a new document holding just this
						// entry.
						JSONObject jsonAll = new JSONObject();
						JSONArray listRegistered = new JSONArray();
						
						JSONObject jsonBody = new JSONObject();
						
						jsonBody.put("appid", jsonAppReg.getAppId());
						jsonBody.put("pkg", jsonAppReg.getPkg());
						jsonBody.put("gamever", jsonAppReg.getGameVer());
						jsonBody.put("channel", jsonAppReg.getChannel());
						jsonBody.put("action", jsonAppReg.getAction());

						listRegistered.put(jsonBody);
						jsonAll.put("list", listRegistered);

						ret = CacheFileUtil.writeFile(context, jsonAll.toString(), strRootPath + "/joyCache/push/appRegisterTask");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Removes the appid from both the external and the internal copy, since saveAppRegister may
	 * have written to either depending on mount state. retSDCard starts true, so when external
	 * storage is unavailable only the internal result counts; an empty appId gives false.
	 */
	public static boolean removeAppRegister(Context context, String appId) {
		boolean retSDCard = true;
		boolean retAppData = false;
		if (!TextUtils.isEmpty(appId)) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& createSdCardCacheDirs()) {
				String strRootPath = Environment.getExternalStorageDirectory().toString();
				retSDCard = removeAppRegisterAt(context, appId, strRootPath);
			}
			if (createAppDataCacheDirs(context)) {
				String strRootPath = context.getFilesDir().getAbsolutePath();
				retAppData = removeAppRegisterAt(context, appId, strRootPath);
			}
		}

		return (retSDCard && retAppData);
	}

	/**
	 * Rebuilds the array without every entry whose appid matches, so duplicates go too, and writes
	 * only when something was removed. A missing file, an empty list or no match returns true, as
	 * there is nothing left to remove.
	 */
	private static boolean removeAppRegisterAt(Context context, String appId, String strRootPath) {
		boolean ret = true;

		try {
			String document = CacheFileUtil.readFile(strRootPath + "/joyCache/push/appRegisterTask");

			if (!TextUtils.isEmpty(document)) {
				try {
					boolean exist = false;

					JSONObject jsonAll = new JSONObject(document);
					JSONArray list = jsonAll.getJSONArray("list");
					JSONArray listNew = new JSONArray();

					if (list != null && list.length() > 0) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject jsonReg = list.getJSONObject(i);
							if (appId.equals(jsonReg.getString("appid"))) {
								exist = true;
							} else {
								listNew.put(jsonReg);
							}
						}

						if (exist) {
							// Removing then putting replaces the old array with the filtered one.
							jsonAll.remove("list");
							jsonAll.put("list", listNew);

							ret = CacheFileUtil.writeFile(context, jsonAll.toString(), strRootPath + "/joyCache/push/appRegisterTask");
						}
						return ret;
					}

				} catch (JSONException e) {
					ret = false;
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the raw JSON text rather than parsed data, and only when "applist" has at least one
	 * entry; otherwise, or with no usable storage, it returns null.
	 */
	public static String loadDeviceSubmit(Context context) {
		String strRootPath = null, ret = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& createSdCardCacheDirs())
			strRootPath = Environment.getExternalStorageDirectory().toString();
		else {
			if (createAppDataCacheDirs(context))
				strRootPath = context.getFilesDir().getAbsolutePath();
			else
				return null;
		}

		try {
			String src = CacheFileUtil.readFile(strRootPath + "/joyCache/push/deviceSubmitTask");

			if (!TextUtils.isEmpty(src)) {
				JSONArray applist;
				try {
					applist = new JSONObject(src).getJSONArray("applist");

					if (applist != null && applist.length() > 0) {
						ret = src;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * An empty appId returns true. Unlike removeAppRegisterAt, a missing or empty file or an empty
	 * "applist" leaves the result false, while a non-matching appid returns true.
	 */
	public static boolean removeDeviceSubmitAt(Context context, String appId, String strRootPath) {
		boolean ret = false;
		if (TextUtils.isEmpty(appId)) {
			ret = true;
		} else {
			try {
				String document = CacheFileUtil.readFile(strRootPath + "/joyCache/push/deviceSubmitTask");

				if (!TextUtils.isEmpty(document)) {
					try {
						boolean exist = false;

						JSONObject jsonAll = new JSONObject(document);
						JSONArray applist = jsonAll.getJSONArray("applist");
						JSONArray listNew = new JSONArray();

						if (applist != null && applist.length() > 0) {
							for (int i = 0; i < applist.length(); i++) {
								JSONObject jsonApp = applist.getJSONObject(i);
								// Every entry with the matching appid is dropped; the others are
								// copied in order.
								if (appId.equals(jsonApp.getString("appid"))) {
									exist = true;
								} else {
									listNew.put(jsonApp);
								}
							}

							if (exist) {
								jsonAll.remove("applist");
								jsonAll.put("applist", listNew);

								ret = CacheFileUtil.writeFile(context, jsonAll.toString(), strRootPath + "/joyCache/push/deviceSubmitTask");
							} else
								ret = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Mirrors saveAppRegister for the deviceSubmitTask file: entries live under "applist", carry
	 * no action, and are built from PushUtils values.
	 */
	public static boolean saveDeviceSubmit(Context context) {
		boolean ret = false;
		boolean exist = false;

		DeviceSubmit deviceSubmit = new DeviceSubmit();

		deviceSubmit.setAppId(PushUtils.getAppId(context));
		deviceSubmit.setPkg(PushUtils.getPackageName(context));
		deviceSubmit.setGameVer(PushUtils.getGameVersion(context));
		deviceSubmit.setChannel(PushUtils.getChannel(context));

		if (deviceSubmit.isValid()) {

			String strRootPath = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& createSdCardCacheDirs())
				strRootPath = Environment.getExternalStorageDirectory().toString();
			else {
				if (createAppDataCacheDirs(context))
					strRootPath = context.getFilesDir().getAbsolutePath();
				else
					return false;
			}

			try {
				String src = CacheFileUtil.readFile(strRootPath + "/joyCache/push/deviceSubmitTask");
				if (!TextUtils.isEmpty(src)) {
					try {
						JSONObject jsonAll = new JSONObject(src);
						JSONArray list = jsonAll.getJSONArray("applist");

						for (int i = 0; i < list.length(); i++) {
							JSONObject jsonApp = list.getJSONObject(i);
							// Deduplicates by appid; an existing entry returns true without
							// rewriting the file.
							if (deviceSubmit.getAppId().equals(jsonApp.getString("appid"))) {
								exist = true;
								break;
							}
						}

						if (!exist) {
							JSONObject jsonBody = new JSONObject();
							
							jsonBody.put("appid", deviceSubmit.getAppId());
							jsonBody.put("pkg", deviceSubmit.getPkg());
							jsonBody.put("gamever", deviceSubmit.getGameVer());
							jsonBody.put("channel", deviceSubmit.getChannel());

							list.put(jsonBody);
							jsonAll.put("applist", list);

							ret = CacheFileUtil.writeFile(context, jsonAll.toString(), strRootPath + "/joyCache/push/deviceSubmitTask");
						} else
							ret = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// With no file content, a new document holding just this entry is written.
						JSONObject jsonAll = new JSONObject();
						JSONArray list = new JSONArray();
						JSONObject jsonBody = new JSONObject();
						
						jsonBody.put("appid", deviceSubmit.getAppId());
						jsonBody.put("pkg", deviceSubmit.getPkg());
						jsonBody.put("gamever", deviceSubmit.getGameVer());
						jsonBody.put("channel", deviceSubmit.getChannel());

						list.put(jsonBody);
						jsonAll.put("applist", list);
						
						ret = CacheFileUtil.writeFile(context, jsonAll.toString(), strRootPath + "/joyCache/push/deviceSubmitTask");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns the last entry of the registration list, the most recently added one. The result is
	 * null when no storage is usable, the file or list is empty, or any field is missing, since
	 * the JSONException resets appInfo.
	 */
	public static AppRegisterRequest loadLastAppRegister(Context context) {
		AppRegisterRequest appInfo = null;
		String strRootPath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& createSdCardCacheDirs())
			strRootPath = Environment.getExternalStorageDirectory().toString();
		else {
			if (createAppDataCacheDirs(context))
				strRootPath = context.getFilesDir().getAbsolutePath();
			else
				return null;
		}

		try {
			String src = CacheFileUtil.readFile(strRootPath + "/joyCache/push/appRegisterTask");
			if (!TextUtils.isEmpty(src)) {
				try {
					JSONArray list = new JSONObject(src).getJSONArray("list");
					if (list != null && list.length() > 0) {
						JSONObject jsonObj = (JSONObject) list.get(list.length() - 1);
						appInfo = new AppRegisterRequest();
						appInfo.setAppId(jsonObj.getString("appid"));
						appInfo.setPkg(jsonObj.getString("pkg"));
						appInfo.setGameVer(jsonObj.getString("gamever"));
						appInfo.setChannel(jsonObj.getString("channel"));
						appInfo.setAction(jsonObj.getString("action"));
					}
				} catch (JSONException e) {
					appInfo = null;
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appInfo;
	}

	/**
	 * Synchronized static, so it shares the class lock with loadCachePackages. Each package
	 * becomes "#type;body", with the body written raw. An empty list writes an empty string, and a
	 * null list throws before the try.
	 */
	public synchronized static void saveCachePackages(Context context, ArrayList<CachePackage> cachePackages) {
		String strRootPath = getCacheRootPath(context);
		StringBuilder cachePkgList = new StringBuilder();

		for (int i = 0; i < cachePackages.size(); i++) {
			CachePackage cachePkg = cachePackages.get(i);
			cachePkgList.append("#").append(cachePkg.getType());
			cachePkgList.append(";").append(cachePkg.getBody());
		}
		try {
			CacheFileUtil.writeFile(context, cachePkgList.toString(), strRootPath + "/joyCache/push/cachePackage");
		} catch (Exception e) {
			Logger.debug("saveCachePackage failed " + e.getMessage());
		}
	}

	public synchronized static ArrayList<CachePackage> loadCachePackages(Context context) {
		ArrayList<CachePackage> cachePackages = new ArrayList<CachePackage>();
		String strRootPath = getCacheRootPath(context);
		try {
			Logger.debug("load cache package");
			String ret = CacheFileUtil.readFile(strRootPath + "/joyCache/push/cachePackage");
			Logger.debug("load cache package ret " + ret);
			if (!TextUtils.isEmpty(ret)) {
				// Splits only at a '#' followed by digits and ';', so a '#' inside a body usually
				// survives: "#1;a#b#2;c" gives "", "1;a#b" and "2;c".
				String[] cachePkgs = ret.split("#(?=\\d+;)");
				for (String cachePkg : cachePkgs) {
					if (!TextUtils.isEmpty(cachePkg)) {
						// A limit of 2 keeps any ';' inside the body, so "1;x;y" gives type 1 and
						// body "x;y".
						String[] typeAndBody = cachePkg.split(";", 2);
						CachePackage pack = new CachePackage(Integer.parseInt(typeAndBody[0]), typeAndBody[1]);
						// Sequence numbers are not stored, so each loaded package takes a fresh
						// one from CCPushService.nextSeq.
						pack.setSeq(CCPushService.nextSeq());
						cachePackages.add(pack);
					}
				}
			}
		} catch (Exception e) {
			// A bad record ends parsing here, and packages read before it are still returned.
			Logger.debug("loadCachePackage failed " + e.getMessage());
		}
		return cachePackages;
	}

	public PushCacheStore() {

	}

	/**
	 * Only period is kept; it sets the starting point of the backoff that nextPeriod advances.
	 */
	public PushCacheStore(PushConfig config, Context context, int period) {
		this.period = period;
	}

	@Override
	public final int getType() {
		return 1;
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	@Override
	public final long nextPeriod() {
		if (period == 0) {
			Random r = new Random();
			period = r.nextInt(10) + 3;
		} else if (period >= 3 && period <= 13) {
			period = 60;
		} else if (period == 60) {
			period = 180;
		} else if (period == 180) {
			period = 300;
		} else {
			period = 600;
		}
		// Seconds times 1000 gives milliseconds; the largest value, 600, yields 600000, well
		// within int range before widening to long.
		return period * 1000;
	}

	@Override
	public final boolean connect() {
		// Posts a ConnectEvent only when the network type is not "none"; false is returned either
		// way.
		if (!"none".equals(ConnectionState.getInstance().getNetworkType())) {
			Logger.debug("start connect");
			PushConnector.post(new ConnectEvent(0));
		}
		return false;
	}
}
