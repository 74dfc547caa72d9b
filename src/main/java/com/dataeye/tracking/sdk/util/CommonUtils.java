/*
 * Stateless static helpers for MD5 hashing, Unix-second timestamps, null-safe trimming, process
 * and lock-screen checks, and UTF-8 URL encoding, each working only from its arguments, the clock
 * or Android system services.
 */
package com.dataeye.tracking.sdk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.text.TextUtils;

import com.dataeye.tracking.codec.Codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class CommonUtils {
	
	public static String md5(String string) {
		byte[] hash;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// it; any failure, including a null input, makes the method return null.
			digest.update(string.getBytes());
			
			hash = digest.digest();
			return Codec.encode(hash);
		} catch (Exception e) {
			return null;
		}
	}
	
    //获取当前时间的时间戳
    public static int getTimestamp(){
    	// Milliseconds are divided down to whole seconds before the int cast, e.g.
    	// 1,700,000,000,123 ms becomes 1700000000.
    	return (int)(System.currentTimeMillis()/1000);
    }
	
	public static String trimString(String str){
		// Null or empty input gives ""; otherwise only leading and trailing whitespace is removed,
		// so "  a b " becomes "a b".
		if(TextUtils.isEmpty(str)){
			return "";
		}else{
			return str.trim();
		}
	}
	
	// 本应用进程存在且不在前台时返回true
	public static boolean isAppInBackground(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The first entry matching the package name decides the result; if no entry has that name,
		// the app is reported as not in the background.
		for ( RunningAppProcessInfo appProcess : am.getRunningAppProcesses() ){
			if (appProcess.processName.equals(context.getPackageName())
					&& appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				return true;
			}
		}
		return false;
	}
	
	
	public static boolean isScreenLocked(Context context){		
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, i.e. the lock screen is showing.
		if(keyguardManager.inKeyguardRestrictedInputMode()){
			return true;
		}
		
		return false;
	}	
	
	/**
	 * 对指定的字符串进行utf-8格式的URL编码
	 */
	public static String urlEncode(String value){
		String returnValue = "";
		try {
			// Spaces become "+", e.g. "a b" encodes to "a+b"; on UnsupportedEncodingException the
			// empty string is returned.
			returnValue = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		return returnValue;
	}
}
