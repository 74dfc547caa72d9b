/*
 * Saves and reloads small string values in two places: SpManager under a key, and the first line
 * of a file under external storage or the app's internal files directory. loadValue checks
 * preferences first, then the external file, then the internal file, and copies any value it finds
 * back into preferences. saveInfoToStorage writes to preferences and to a single file location and
 * reports which writes succeeded as bit flags.
 */
package com.dataeye.tracking.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.core.Logger;
import com.dataeye.tracking.sdk.core.SpManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

	public static void createDir(String dir) {
		File floder = new File(dir);
		try {
			if (!floder.exists()) {
				// mkdirs also creates missing parent directories; its result is not checked.
				floder.mkdirs();
			}
		} catch (Exception e) {
			Logger.debug("createFloder is failure!");
		}
	}

	public static boolean isStorageReady(Context context) {
		boolean ret = isExternalStorageMounted();
		// For an Activity, the ActivityUtils answer replaces the mount check instead of being
		// combined with it.
		if (context instanceof Activity)
			ret = ActivityUtils.isStorageAvailable((Activity) context);
		return ret;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getExternalStoragePath() {
		File sdDir = null;
		if (FileUtils.isExternalStorageMounted()) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// Returns "" when storage is not mounted, so a filename appended to it becomes a bare
		// relative path.
		return (sdDir != null) ? sdDir.toString() : "";
	}

	public static String getInternalFilesPath(Context context) {
		return (context != null) ? context.getFilesDir().getAbsolutePath() : "";
	}

	private static boolean writeFile(String filepath, String content) {
		FileWriter writer = null;
		try {
			// false means overwrite, so the file holds only content afterwards.
			writer = new FileWriter(filepath, false);
			writer.append(content);
			writer.flush();
			return true;
		} catch (Exception e) {

		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e2) {
				return false;
			}
		}
		return false;
	}

	public static String readFirstLine(String filename) {
		String line = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filename));
			// Only the first line is read; a missing, unreadable or empty file gives null.
			line = reader.readLine();
		} catch (Exception e) {

		}finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return line;
	}

	public static String loadValue(Context context, String keyname,
			String filename) {
		if(TextUtils.isEmpty(keyname))
			return null;
		String value = "";
		if(!TextUtils.isEmpty(keyname))
			value = SpManager.getString(context, keyname, "");
		if(value!=null&&!TextUtils.isEmpty(value))//检测到非空,返回
			return value;
		if(!TextUtils.isEmpty(filename)){
			if(FileUtils.isStorageReady(context))
				value = FileUtils.readFirstLine(FileUtils.getExternalStoragePath()+filename);
			if(value==null||TextUtils.isEmpty(value))//未读到,读取内部存储
				value = FileUtils.readFirstLine(FileUtils.getInternalFilesPath(context)+filename);
			if(value!=null&&!TextUtils.isEmpty(value))//检测到非空,保存
				if(keyname!=null&&!keyname.equals(""))
					SpManager.putString(context, keyname, value);
		}
		return  value;
	}

	public static int saveInfoToStorage(Context context, String value,
			String keyname, String filename) {
		// Result bits: 1 means the preferences write succeeded and 2 means the file write
		// succeeded, so 3 is both, and 0 covers an empty key, both writes failing, or an
		// exception.
		if(TextUtils.isEmpty(keyname))
			return 0;
		int result = 0;
		try {
			
			if (keyname!=null && !keyname.equals("")){
				boolean putresult = SpManager.putString(context, keyname, value);
				if (putresult)
					result |= 1;
			}
			if (filename!=null && !filename.equals("")){
				boolean filewriteresult = false;
				// Only one file location is written, external when ready and otherwise internal,
				// while loadValue may read from both.
				if (FileUtils.isStorageReady(context)) {
					String path = FileUtils.getExternalStoragePath() + filename;
					filewriteresult = FileUtils.writeFile(path, value);
				}else{
					String path = FileUtils.getInternalFilesPath(context) + filename;
					filewriteresult = FileUtils.writeFile(path,value);
				}
				if (filewriteresult)
					result |= 2;
			}
		} catch (Exception e) {
			Logger.error("write info to sdcard failure!");
		}
		return result;
	}
}
