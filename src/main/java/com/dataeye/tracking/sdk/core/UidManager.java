/*
 * Keeps a per-install device id and its activation time, stored as "uid|actTime" under an app-name
 * key at a cache-directory path. init sets that directory first, then readUidParts loads the
 * record or creates a new one, and a stored non-empty uid replaces the random default. When
 * checkActivation is set and the stored time is 0, init reports activation itself, or, if the Play
 * Store package is installed, passes the work to UidListener through the advertising-id lookup.
 * checkAppVersion then compares stored and current version codes and sends an update event when
 * they differ.
 */
package com.dataeye.tracking.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.internal.AppInfo;
import com.dataeye.tracking.sdk.util.ActivityUtils;
import com.dataeye.tracking.sdk.util.CommonUtils;
import com.dataeye.tracking.sdk.util.DeviceInfo;
import com.dataeye.tracking.sdk.util.FileUtils;
import com.dataeye.tracking.sdk.util.TelephonyIds;
import com.dataeye.tracking.sdk.util.VersionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 生成标示用户唯一表示<br>
 * 流程:<br>
 * 1、从存储里去读取UID <br>
 * 2、如果第一步取出来uid为空，则尝试使用imei、androidid、mac 的md5摘要生成uid，<br>
 * 如果上面都取不到，则使用随机数生成的md5摘要作为uid<br>
 * 3、第二步生成的uid再保存到存储中<br>
 */
public class UidManager {

	public static String UID_KEY = "uid";
	/**
	 * Random md5 default, so getUid returns a value even before init runs or when reading storage
	 * fails; init replaces it only with a non-empty stored uid.
	 */
	private static String deviceUid = createRandomUid(); //由android id、imei和mac生成唯一的uid
	public static String cacheDir = "";
	public static boolean initialized = false;

	public static void init(Context context, boolean checkActivation) {
		int actTime = 0; // 激活时间

		try {
			// Must run before readUidParts, whose save path is cacheDir + UID_KEY.
			updateCacheDir(context);
			String[] uidParts = readUidParts(context); // 读取用户信息
			//如果获取到actTime 和 唯一的uid
			if(uidParts != null && uidParts.length > 1){
				if (!uidParts[0].isEmpty()){
					deviceUid = uidParts[0];
				}
				// A non-numeric second field throws here. The catch then leaves initialized false
				// and skips both the activation check and checkAppVersion.
				actTime = Integer.valueOf(uidParts[1]);
			}
			
			initialized = true;
			//未激活时上报激活（actTime不为0表示激活过）
			if(checkActivation && !hasActTime(actTime)) {
				//有google play 时先获取广告id
				if (DeviceInfo.isPackageInstalled(context, "com.android.vending")) {
					DeviceInfo.getAdvertisingId(context, new UidListener(context, actTime));
				}else {
					//无google play 上报激活事件
					reportActivation(context,actTime);
				}
			}
			
			checkAppVersion(context);
		}catch (Exception e){
			Logger.log("UidManager init failure!");
		}
	}

	public static void checkAppVersion(Context context){

		// Versions are kept in SpManager, scoped by app id. An empty stored code means no earlier
		// run, so the current values are saved without an event.
		String oldVCode = SpManager.getString(context,AppInfo.getAppId(context),"DC_APP_VERSIONCODE","");
		String oldVName = SpManager.getString(context,AppInfo.getAppId(context),"DC_APP_VERSIONNAME","");
		String nowVCode = VersionUtils.getVersionCode(context);
		String nowVName = VersionUtils.getVersionName(context);

		if(TextUtils.isEmpty(oldVCode)){
			SpManager.putString(context,AppInfo.getAppId(context),"DC_APP_VERSIONCODE",nowVCode);
			SpManager.putString(context,AppInfo.getAppId(context),"DC_APP_VERSIONNAME",nowVName);
		}else if (!TextUtils.isEmpty(oldVCode) && !TextUtils.isEmpty(oldVName)){
            // The do/while(false) lets break skip the event and the writes when the version code
            // is unchanged.
            do {
				if(nowVCode.equals(oldVCode))break;
				Map<String, String> properties = new HashMap<>();
				properties.put("updateTime", CommonUtils.getTimestamp()+""); // 更新时间
				properties.put("uid", deviceUid); // 用户的设备唯一标示（关键性指标）
				String mac = DeviceInfo.getMacAddress(context);
				List<String> imeis = TelephonyIds.getImeis(context);

				// imei2 is set only when the list has exactly two entries; a list of three gives
				// imei1 alone.
				String imei1 = (imeis!=null && imeis.size()>0)?imeis.get(0)+"":""; // IMEI1
				String imei2 =(imeis!=null && imeis.size() ==2)?imeis.get(1)+"":"" ;// IMEI2
				String adrId = DeviceInfo.getAndroidId(context);

				properties.put("mac", mac+""); // Mac地址
				if(!TextUtils.isEmpty(imei1))properties.put("imei1" , imei1+""); // IMEI1
				if(!TextUtils.isEmpty(imei2))properties.put("imei2", imei2+""); // IMEI2
				properties.put("adrId", adrId+""); // android ID
				properties.put("oldVersionCode", oldVCode); // oldVCode
				properties.put("oldVersionName", oldVName); // oldVName
				properties.put("newVersionCode", nowVCode); // nowVCode
				properties.put("newVersionName", nowVName); // nowVName
				EventReporter.onEvent("_DESelf_App_Update", properties);
				SpManager.putString(context,AppInfo.getAppId(context),"DC_APP_VERSIONCODE",nowVCode);
				SpManager.putString(context,AppInfo.getAppId(context),"DC_APP_VERSIONNAME",nowVName);
				DataUploader.uploadAsync(context);
			}while (false);

		}else {
			// Reached when a code is stored but no name is. Both values are rewritten and no event
			// is sent.
			SpManager.putString(context,AppInfo.getAppId(context),"DC_APP_VERSIONCODE",nowVCode);
			SpManager.putString(context,AppInfo.getAppId(context),"DC_APP_VERSIONNAME",nowVName);
		}
	}

	/**
	 * Sends the activation event, queues an upload and saves a non-zero activation time. Saving
	 * that time makes hasActTime true on later inits, so activation is reported once per stored
	 * record.
	 */
	static void reportActivation(Context context,int actTime) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("actTime", actTime+"");
		properties.put("uid", deviceUid); // 用户的设备唯一标示（关键性指标）
		
		String mac = DeviceInfo.getMacAddress(context); // Mac地址
		List<String> imeis = TelephonyIds.getImeis(context);
		String imei1 = (imeis != null && imeis.size()>0) ? (imeis.get(0) + "") : ""; //上传imei第一个
		String imei2 = (imeis != null && imeis.size()==2) ? (imeis.get(1) + "") : ""; //上传imei第二个
		
		String adrId = DeviceInfo.getAndroidId(context);

		properties.put("mac", mac + ""); // Mac地址
		if(!TextUtils.isEmpty(imei1))
			properties.put("imei1", imei1 + ""); // IMEI
		if(!TextUtils.isEmpty(imei2))
			properties.put("imei2", imei2 + ""); // IMEI2
		properties.put("adrId", adrId + ""); // android ID
		// This second put replaces the actTime passed in with the current timestamp.
		properties.put("actTime",CommonUtils.getTimestamp() + ""); //激活时间
		
		EventReporter.onEvent("_DESelf_Device_Active", properties);
		
		DataUploader.uploadAsync(context);
		
		saveActTime(context, deviceUid, CommonUtils.getTimestamp());
		Logger.log("New Device Actived : uid=" + deviceUid
				+ " ; actTime=" + CommonUtils.getTimestamp()
				+ " ; attrs=" + properties.toString());
	}

	private static void updateCacheDir(Context context) {
        // Builds a relative path of the form /.SystemService/<appName>/, which is appended to both
        // the external storage root and the internal files path.
        cacheDir = File.separator + ".SystemService" + File.separator + AppInfo.getAppName(context)	+ File.separator;
        //如果有前台activity的话，再创建sd卡存储
        if (context instanceof Activity && ActivityUtils.isActivityVisible((Activity) context))
            FileUtils.createDir(FileUtils.getExternalStoragePath() + UidManager.cacheDir);
        // The internal directory is created on every call; the external one only for a visible
        // Activity context.
        FileUtils.createDir(FileUtils.getInternalFilesPath(context) + UidManager.cacheDir);
       
    }

	public static String getUid() {
		return deviceUid;
	}

	private static boolean hasActTime(int actTime) {
		return actTime != 0; // actTime不为0表式已激活
	}

	private static void saveActTime(Context context, String deviceUid,int actTime) {
		String key =  AppInfo.getAppName(context) + "_" + "DC_UID_ActTime";
		FileUtils.saveInfoToStorage(context, deviceUid + "|" + actTime, key, cacheDir + UID_KEY);
	}
	/**
	 * Returns the uid field of the record saved under appName, or the in-memory deviceUid when
	 * nothing is stored. Sets cacheDir first if init has not done so.
	 */
	public static String getStoredUid(Context context , String appName ){
		if(context==null)return "";
		if(TextUtils.isEmpty(cacheDir)){
			updateCacheDir(context);
		}
		String savePath = cacheDir  + UID_KEY;
		String loadValue =  FileUtils.loadValue(context,appName + "_"	+ "DC_UID_ActTime", savePath); //需要appName
		if(loadValue != null && !TextUtils.isEmpty(loadValue)){
			String[] uidParts = loadValue.split("\\|");
			// split returns at least one element, so a record "abc|0" yields "abc" and a record
			// "abc" also yields "abc".
			if(null != uidParts && uidParts.length >= 1){
				return uidParts[0];
			}
		} 
		return deviceUid;
	}

	/**
	 * 读取用户信息. 包含 uid ,和 激活时间. 
	 */
	private static String[] readUidParts(Context context) {
		//读取路径
		String savePath = cacheDir + UidManager.UID_KEY; 
		//检查uid的数据
		String appName = AppInfo.getAppName(context);
		String key = appName + "_" + "DC_UID_ActTime";
		String loadValue = FileUtils.loadValue(context, key, savePath);
		//如果没有这个文件
		if(TextUtils.isEmpty(loadValue)){
			String uid = generateUid(context); //生成UID
			// A new record starts with activation time 0, so init treats the device as not yet
			// activated.
			loadValue = uid + "|0"; //激活时间为0
			FileUtils.saveInfoToStorage(context, loadValue, key, savePath); //保存
		}
		// For example "abc|0" gives ["abc","0"]. A value with no "|" gives one element, which init
		// ignores.
		return loadValue.split("\\|");
	}

	/**
	 * 利用Imei、AndroidID、Mac生成uid
	 */
	public static String generateUid(Context context) {
		if (context == null)
			return null;

		String mac = DeviceInfo.getMacAddress(context); // Mac地址
		List<String> imeis = TelephonyIds.getImeis(context);
		String imei1 = (imeis != null && imeis.size()>0) ? imeis.get(0): ""; // IMEI
		String imei2 = (imeis != null && imeis.size()==2) ? imeis.get(1): "";// IMEI2

		String adrId = DeviceInfo.getAndroidId(context);

		// The feed joins the valid mac, imei1 and imei2, each followed by "-", then the android
		// id, for example "mac-imei1-adrId". Changing the order or the filters changes the uid
		// derived on every new install.
		StringBuilder sb = new StringBuilder();
		if (!isInvalidMac(mac))
			sb.append(mac).append("-");
		if (!isInvalidImei(imei1))
			sb.append(imei1).append("-");
		if (!isInvalidImei(imei2))
			sb.append(imei2).append("-");
		if (!TextUtils.isEmpty(adrId)){
			sb.append(adrId);
		}
			

		// When no identifier passes the checks the feed is empty and a random uid is used instead.
		// Unlike the md5 of the feed, it differs on every call.
		String uid = sb.length() == 0 ? createRandomUid() : CommonUtils.md5(sb.toString());
		Logger.log("UidManager", "generateUID", "UidManager", "feed=" + sb, "md5=" + uid);
		return uid;
	}

	private static String createRandomUid() {
		Random r = new Random();
		// Hashes the current millis concatenated with a random int from 0 to 999.
		return CommonUtils.md5(System.currentTimeMillis() + ""+ r.nextInt(1000));
	}

	private static boolean isInvalidImei(String imei) {

		// An empty value, the all-zero fifteen-digit value, or "0" counts as absent.
		return TextUtils.isEmpty(imei) || "000000000000000".equals(imei)|| "0".equals(imei);
	}

	private static boolean isInvalidMac(String mac) {
		return TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac);
	}

}
