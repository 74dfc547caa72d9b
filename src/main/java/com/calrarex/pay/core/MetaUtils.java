/*
 * Reads integration settings from the app's own manifest meta-data and derives a device
 * identifier, plus a shared click throttle. Each meta-data getter fetches the package's
 * ApplicationInfo with GET_META_DATA, reads one key, and keeps a default (0, an empty string, a
 * placeholder or an empty array) when any step throws. Device identity runs as a cascade: getIMEI
 * falls back to getLocalMacAddress, which falls back to getIDFinal, each step used when the one
 * before fails or yields an empty value. The only shared state is the last click time and the
 * cached DataEyeID string.
 */
package com.calrarex.pay.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class MetaUtils {

    /**
     * Time in milliseconds of the last accepted click, shared by every caller and updated only
     * inside the synchronized isFastClick.
     */
    private static long lastClickTime;

    /**
     * Returns true for a call within 500 ms of the last accepted one without moving the stamp, so
     * a burst stays rejected until 500 ms after its first tap; e.g. accepted at 1000, calls at
     * 1300 and 1499 return true, a call at 1500 returns false and becomes the new stamp.
     */
    public static synchronized boolean isFastClick() {

        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;

    }

    //Get渠道号
    public static String getQdCode(Context context) {
        // A missing key, a missing meta-data bundle (the resulting exception is caught) or a
        // failed lookup all leave 0, so the caller then gets the string "0".
        int key = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getInt("PA_AD_ID");
        } catch (Exception e) {

        }
        return key + "";
    }

    //Get一键安装ID
    public static int getInstallCode(Context context) {
        int key = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getInt("PA_INSTALL_ID");
        } catch (Exception e) {

        }
        return key;
    }

    //Get下载APP地址
    public static String getDownAppUrl(Context context) {
        // Stays "" only when the lookup throws; for an absent key Bundle.getString returns null,
        // so callers can receive either "" or null.
        String key = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("PA_APP_URL");
        } catch (Exception e) {

        }
        return key;
    }

    //Get服务器地址
    public static String getServerUrl(Context context) {
        String key = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("PA_SERVER_URL");
        } catch (Exception e) {

        }
        return key;
    }

    //Get游戏Id
    public static int getGameId(Context context) {
        int key = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getInt("PA_GAME_ID");
        } catch (Exception e) {

        }
        return key;
    }


    //Get游戏Key
    public static String getAppKey(Context context) {
        // appInfo is kept outside the try so the final check can reuse the bundle loaded by
        // whichever branch succeeded.
        String key = "";
        ApplicationInfo appInfo = null;

        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The platform stores numeric-looking manifest values as integers, so an integer read
            // is tried first; e.g. a value of 12345 yields "12345".
            key = appInfo.metaData.getInt("PA_APP_KEY") + "";
        } catch (ClassCastException ex) {
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                key = appInfo.metaData.getString("PA_APP_KEY");
            } catch (PackageManager.NameNotFoundException e) {

            }
        } catch (Exception e) {

        }

        // A textual value makes getInt return its default 0, which arrives here as "0", so the
        // value is read again as a string; e.g. "abc" ends as "abc".
        if ("0".equals(key)) {
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                key = appInfo.metaData.getString("PA_APP_KEY");
            } catch (Exception e) {

            }
        }
        // Covers a genuine integer 0: the string read above gave null, so the key is present but
        // the text is empty, and the integer is read back, giving "0".
        if (StringUtils.isEmpty(key) && appInfo.metaData != null && appInfo.metaData.get("PA_APP_KEY") != null) {
            key = appInfo.metaData.getInt("PA_APP_KEY") + "";
        }
        return key;
    }

    //Get游戏私钥Key
    public static String getAppPrivateKey(Context context) {
        String key = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The cast only accepts a string value; any other stored type throws
            // ClassCastException, which is caught and leaves "".
            key = (String) appInfo.metaData.get("PA_APP_PRIVATE_KEY");
        } catch (Exception e) {

        }
        return key;
    }

    /**
     * Cache for getDataEyeID; only a non-empty value short-circuits later calls.
     */
    private static String DataEyeID = "";

    public static String getDataEyeID(Context context) {
        if (DataEyeID != null && !DataEyeID.equals("")) {
            return DataEyeID;
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String key = appInfo.metaData.getString("DataEyeID");
            DataEyeID = key + "";
            return DataEyeID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup returns "-1" without caching it, so the next call tries the manifest
        // again.
        return "-1";
    }

    public static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Without READ_PHONE_STATE the telephony id is not requested at all and the MAC-based
            // id is returned directly.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return getLocalMacAddress(context);
            }
            imei = tm.getDeviceId();
        } catch (Exception e) {
            imei = getLocalMacAddress(context);
        }
        // An empty result or "0" from the telephony service also falls back to the MAC-based id.
        if (StringUtils.isEmpty(imei) || "0".equals(imei)) {
            imei = getLocalMacAddress(context);
        }
        return imei;
    }

    public static String getLocalMacAddress(Context context) {
        String mac = "";
        try {
            // Every interface with a hardware address overwrites mac, so the last such interface
            // in enumeration order supplies the result.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface iF = en.nextElement();
                byte[] addr = iF.getHardwareAddress();
                if (addr == null || addr.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    // Each byte becomes two uppercase hex digits plus a colon, and Formatter maps
                    // negative bytes into 0..255; e.g. bytes 0x0A and 0xFF give "0A:FF:", trimmed
                    // to "0A:FF" below.
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                mac = buf.toString();
                Log.d("---mac", "interfaceName=" + iF.getName() + ", mac=" + mac);
            }
            // Separators are removed after the loop, so "0A:FF" is returned as "0AFF".
            mac = mac.replaceAll(":", "");
        } catch (Exception e) {
            mac = getIDFinal();
        }
        if (StringUtils.isEmpty(mac)) {
            mac = getIDFinal();
        }
        return mac;
    }

    /**
     * Builds "35" followed by 13 digits, each the length modulo 10 of one Build field, so the
     * result is 15 characters; e.g. a BOARD value 12 characters long contributes 2. If any step
     * throws, only "35" is returned.
     */
    public static String getIDFinal() {
        String m_szDevIDShort = "35";
        try {
            m_szDevIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                    Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                    Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                    Build.USER.length() % 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_szDevIDShort;
    }

    /**
     * The value may be numeric or textual: getInt is read first, and 0 (absent or non-integer)
     * switches to the string form, which is null when the key is absent; the placeholder survives
     * only if the lookup throws.
     */
    public static String getBaiduCountID(Context context) {
        String key = "YOUR_BAIDU_APP_ID";
        int id = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            id = appInfo.metaData.getInt("PA_BAIDU_SDK");
            if (id == 0) {
                key = appInfo.metaData.getString("PA_BAIDU_SDK");
            } else {
                key = id + "";
            }
        } catch (Exception e) {

        }
        Log.e("TAG", "PA_BAIDU_SDK:" + key);
        return key;
    }

    /**
     * Splits the configured value on colons, e.g. "111:222" gives ["111", "222"]; a missing, empty
     * or unreadable value gives a zero-length array.
     */
    public static String[] getTodayAid(Context context) {
        String aid = "";
        String[] ids = new String[0];
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            aid = appInfo.metaData.getString("PA_TOUTIAO_SDK");
            if (aid != null && !aid.equals("")) {
                ids = aid.split(":");
            }
        } catch (Exception e) {

        }
        return ids;
    }

    /**
     * Same parsing as getTodayAid, applied to a different meta-data key.
     */
    public static String[] getGuangAid(Context context) {
        String aid = "";
        String[] ids = new String[0];
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            aid = appInfo.metaData.getString("PA_GUANGTOU_SDK");
            if (aid != null && !aid.equals("")) {
                ids = aid.split(":");
            }
        } catch (Exception e) {

        }
        return ids;
    }

    /**
     * Returns null when the key is absent and "" when the lookup throws.
     */
    public static String getAppName(Context context) {
        String app_name = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            app_name = appInfo.metaData.getString("PA_TODAY_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app_name;
    }


}
