/*
 * Static probes that report device and environment facts as strings or booleans: build fields,
 * time zone, language, Android ID, Wi-Fi MAC address, board platform, screen size, network type,
 * installed packages and whether a root su binary is present. Some values come from system
 * services, some from the hidden SystemProperties class through reflection, and some from shell
 * commands run in child processes. Most probes catch failures and return "" or null instead of
 * throwing. The advertising ID is the one asynchronous value, fetched on a new thread by
 * AdvertisingIdTask.
 */
package com.dataeye.tracking.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dataeye.tracking.sdk.core.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    private static String getSystemProperty(String propName) {
        Method getprop = null;
        try {
            if(getprop==null)
            {
                // SystemProperties is looked up by reflection on every call because it is not in
                // the public SDK.
                getprop = Class.forName("android.os.SystemProperties")
                              .getMethod("get", String.class);
            }
            String line = (String) getprop.invoke(null, propName); 
            // A null property value is mapped to "", while any reflection failure returns null, so
            // getPlatform can give either.
            return line==null?"":line;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getTimeZone() {
        // false selects the standard-time name even during daylight saving; Locale.US fixes the
        // language of the name.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    }
    
    public static String getLanguage(Context context) {
        // Returns the language code only, without country, e.g. "en" for an English locale.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
    
    public static String getAndroidId(Context context) {
		String andoridID = "";
		try {
			andoridID = android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Logger.debug("get Mac Address failure!");
		}
		// Stays "" if the lookup throws.
		return andoridID;
	}
    
    public static String getMacAddress(Context context){
		String macaddr = "";
		try
		{
			WifiManager wifi = (WifiManager) context.getSystemService(
					Context.WIFI_SERVICE );
			WifiInfo info = wifi.getConnectionInfo( );
			macaddr = info.getMacAddress();
			
			// An empty or all-zero address from the Wi-Fi API triggers a read of the wlan0 sysfs
			// file instead.
			if (TextUtils.isEmpty(macaddr)||"00:00:00:00:00:00".equals(macaddr))
			{
		        macaddr = readWlanMacAddress();	
		    }
		}
		catch( Exception e )
		{
			Logger.debug("get Mac Address failure!");
		}
		// An exception before the fallback leaves "" here; otherwise the last value assigned is
		// returned.
		return macaddr;	
	}
    
	/**
	 * read WlanMacAddress by cmd "cat /sys/class/net/wlan0/address" on Android
	 * terminal.
	 */
	 public  static String readWlanMacAddress() {
		String result = "";
		InputStreamReader in = null;
		LineNumberReader lin = null;
		try {
			Process p = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			in = new InputStreamReader(p.getInputStream());
			lin = new LineNumberReader(in);
			String line = "";
			// Only the first line of output is kept, trimmed; if the command cannot start, "" is
			// returned.
			while (line != null) {
				line = lin.readLine();
				if (line != null) {
					result = line.trim();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (lin != null) {
					lin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
    
    public static String getPlatform()
    {
    	return getSystemProperty("ro.board.platform");
    }
    
    @SuppressWarnings("deprecation")
	public static String getScreenResolution(Context context) {
    	WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The shorter side always comes first, so a portrait 1080x1920 and a landscape 1920x1080
		// display both give "1080x1920"; equal sides take the second branch with the same result.
		return metrics.heightPixels > metrics.widthPixels ? 
				metrics.widthPixels + "x" + metrics.heightPixels : 
					metrics.heightPixels+""+"x" + metrics.widthPixels;
	}

	public static boolean isRooted() {
		String PATH = System.getenv("PATH");

		ArrayList<String> cmds = new ArrayList<String>();
		// Each PATH directory gets its own "ls -l <dir>/su" command, and all of them run in one
		// shell.
		String[] pathlist = PATH.split(":");
		for (int i = 0; i < pathlist.length; i++) {
			cmds.add("ls -l " + pathlist[i] + "/su");
		}

		ArrayList<String> datalist_su = execShellCommands("/system/bin/sh",
				cmds);
		String str = "";
		// All output lines are joined without separators before matching.
		for (int i = 0; i < datalist_su.size(); i++) {
			str = str + datalist_su.get(i);
		}
		// Matches the exact ls -l text for a root-owned su with setuid and setgid bits, including
		// its column spacing; any other owner or mode reads as not rooted.
		return str.contains("-rwsr-sr-x root     root")
				|| str.contains("-rwsr-sr-x root     root");
	}

	private static ArrayList<String> execShellCommands(String shell,
			ArrayList<String> cmds) {
		ArrayList<String> datalist = new ArrayList<String>();

		InputStream dataIn = null;
		BufferedOutputStream dataOut = null;
		BufferedReader dataBR = null;

		Process process = null;

		try {
			// A single shell process receives every command on its stdin rather than one process
			// per command.
			process = Runtime.getRuntime().exec(shell);
			dataIn = process.getInputStream();
			dataOut = new BufferedOutputStream(process.getOutputStream());
			dataBR = new BufferedReader(new InputStreamReader(dataIn));
			String temp = null;

			for (String cmd : cmds) {
				// 2>&1 merges error messages into stdout, so "not found" lines are collected too
				// and the error pipe is never read.
				cmd = cmd + " 2>&1\n";
				dataOut.write(cmd.getBytes());
			}
			// exit makes the shell close its output, which lets the read loop below reach end of
			// stream.
			dataOut.write("exit\n".getBytes());
			dataOut.flush();

			while ((temp = dataBR.readLine()) != null) {
				datalist.add(temp);
			}

			// Output is drained before waitFor; an exception stops collection and the lines read
			// so far are returned.
			process.waitFor();
		} catch (Exception e) {

		} finally {
			if (process != null) {
				// The process is destroyed even after a normal exit so no child is left running.
				process.destroy();
			}
		}
		return datalist;
	}
    
    public static String getNetworkType(Context context) {
		String networkType = "";
		String extraInfo = "";
		int subType = 0;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active or connected network, or a type other than Wi-Fi or mobile, gives "".
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == cm.TYPE_WIFI) {
				networkType = "WIFI";
			} else if (networkInfo.getType() == cm.TYPE_MOBILE) {
				extraInfo = networkInfo.getSubtypeName();
				subType = networkInfo.getSubtype();
				// The numeric mobile subtype is the default result, e.g. subtype 3 gives "3", and
				// is replaced only by the three named subtypes checked below, compared
				// case-insensitively.
				networkType = Integer.valueOf(subType).toString();
				if(extraInfo.equalsIgnoreCase("TD-SCDMA")){
					networkType = "TD-SCDMA";
				}else{
					if(extraInfo.equalsIgnoreCase("WCDMA")){
						networkType = "WCDMA";
					}else{
						if(extraInfo.equalsIgnoreCase("CDMA2000")){
							networkType = "CDMA2000";
						}
					}
				}
			}
		}
		return networkType;
	}
 
	public static boolean isPackageInstalled(Context context,
			String packagename) {
		PackageManager pm = context.getPackageManager();
		// The whole installed list is fetched and copied into names; a null list leaves the name
		// list empty, so the result is false.
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		List<String> packs = new ArrayList<String>();
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo pi = packages.get(i);
				packs.add(pi.packageName);
			}
		}
		return packs.contains(packagename);
	}
	
	/**
	 * 在后台线程获取AdvertisingId,结果通过callback返回
	 */
	public static void getAdvertisingId(Context context,ResultCallback callback){
		// Returns at once; the callback runs on the new thread, not the caller's.
		new Thread(new AdvertisingIdTask(context, callback)).start();
	}
}
