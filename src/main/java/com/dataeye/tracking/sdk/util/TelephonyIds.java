/*
 * Gathers device ids and subscriber ids from one or more TelephonyManager instances, and reads
 * operator strings. getImeis and getImsis first query each entry of serviceNames through
 * TelephonyManagerFactory. They then add the results of four reflective helpers, each of which
 * reads two slots of a multi-SIM API, and finally remove duplicates by using the keys of a
 * HashMap. The helpers share a type code, 0 for device ids and 1 for subscriber ids, and each one
 * turns any exception into a null return, so the callers just skip that source. Validity comes
 * down to length, all-digit and repeated-character checks.
 */
package com.dataeye.tracking.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dataeye.tracking.sdk.core.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelephonyIds {

    /**
     * getImeis and getImsis try these names in this order. The last entry is never looked up
     * directly; TelephonyManagerFactory first resolves it into another service name.
     */
    private static String[] serviceNames = new String[] { "phone", "phone1", "phone2", "SpreadDoubleSim" };

    /**
     * Looks up Context.TELEPHONY_SERVICE. It returns null for a null context, or when the service
     * object is not a TelephonyManager, so callers only need a null check.
     */
    private static TelephonyManager getDefaultTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = null;
        Object precheckTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (precheckTelephonyManager instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) precheckTelephonyManager;
        }
        return telephonyManager;
    }

    /**
     * Kept package-visible so TelephonyManagerFactory can call it. It follows the same null rules
     * as the default lookup, but takes any service name.
     */
    static TelephonyManager getTelephonyManagerByService(Context context, String serviceName) {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = null;
        Object precheckTelephonyManager = context.getSystemService(serviceName);
        if (precheckTelephonyManager instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) precheckTelephonyManager;
        }
        return telephonyManager;
    }

    /**
     * Returns the distinct device ids from all sources, or null when none pass validation or the
     * Activity is no longer valid. The order follows the HashMap keys, not the order in which the
     * ids were found.
     */
    public static List getImeis(Context context) {
        if (context instanceof Activity && !ActivityUtils.isActivityValid((Activity) context)) {
            return null;
        }

        Map distinctMap = new HashMap();
        List imeis = new ArrayList();
        List imeiArrs = new ArrayList();

        try {
            for (String serviceName : serviceNames) {
                // If any lookup or getDeviceId throws, control jumps to the catch, so the
                // remaining names in serviceNames are skipped for this call. The vendor helpers
                // below still run.
                TelephonyManager telephonyManager = TelephonyManagerFactory.createTelephonyManager(context, serviceName);
                if (telephonyManager != null) {
                    String imei = telephonyManager.getDeviceId();
                    // The trimmed value is validated, but the untrimmed string is the one stored.
                    if (imei != null && isValidImei(imei.trim())) {
                        imeis.add(imei);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Get Imeis exception!");
        }

        // 获取双卡switch卡的imei
        List<String> mQualcommIds = getQualcommIds(context, 0);
        // Each helper returns null on failure, or otherwise a list already filtered by
        // isValidImei, so only non-empty results are merged.
        if (mQualcommIds != null && mQualcommIds.size() > 0) {
            imeis.addAll(mQualcommIds);
        }

        List<String> mGeminiIds = getGeminiIds(context, 0);
        if (mGeminiIds != null && mGeminiIds.size() > 0) {
            imeis.addAll(mGeminiIds);
        }

        List<String> mMtkIds = getMtkIds(context, 0);
        if (mMtkIds != null && mMtkIds.size() > 0) {
            imeis.addAll(mMtkIds);
        }

        List<String> mDSimIds = getDoubleSimIds(context, 0);
        if (mDSimIds != null && mDSimIds.size() > 0) {
            imeis.addAll(mDSimIds);
        }

        // distinct
        if (imeis != null && imeis.size() > 0) {
            // The keys of distinctMap act as a set and collapse the same id when several sources
            // report it.
            for (String imei : (List<String>) imeis) {
                distinctMap.put(imei, "");
            }
        }

        List correctImeiArr = new ArrayList();
        List wrongImeiArr = new ArrayList();

        // When there are two or more distinct ids, ids of exactly 15 characters win. For example,
        // {"123456789012345", "12345678901"} returns only the first. A single id skips the length
        // test and is returned whatever its length.
        if (distinctMap.size() > 1) {
            for (String imei : ((Map<String, String>) distinctMap).keySet()) {
                if (imei.length() == 15) {
                    correctImeiArr.add(imei);
                } else {
                    wrongImeiArr.add(imei);
                }
            }
        } else {
            for (String imei : ((Map<String, String>) distinctMap).keySet()) {
                wrongImeiArr.add(imei);
            }
        }

        // The non-15-character ids are used only when no 15-character id exists, and null is
        // returned when nothing was found at all.
        if (correctImeiArr.size() > 0) {
            imeiArrs = correctImeiArr;
        } else if (wrongImeiArr.size() > 0) {
            imeiArrs = wrongImeiArr;
        } else {
            imeiArrs = null;
        }

        return imeiArrs;
    }

    /**
     * Gathers ids the same way as getImeis, but with type 1. Unlike getImeis, it returns an empty
     * list instead of null when nothing is found, it applies no 15-character preference, and it
     * swallows exceptions from the service loop without logging.
     */
    public static List getImsis(Context context) {
        if (context instanceof Activity && !ActivityUtils.isActivityValid((Activity) context)) {
            return null;
        }

        Map correctRealImsiSet = new HashMap();
        List imsis = new ArrayList();
        List imsiArrs = new ArrayList();

        try {
            for (String serviceName : serviceNames) {
                TelephonyManager telephonyManager = TelephonyManagerFactory.createTelephonyManager(context, serviceName);
                if (telephonyManager != null) {
                    String imsi = telephonyManager.getSubscriberId();
                    if (imsi != null && isPlausibleSubscriberId(imsi.trim())) {
                        imsis.add(imsi);
                    }
                }
            }
        } catch (Exception e) {
        }

        List<String> mQualcommIds = getQualcommIds(context, 1); // 1 imsi
        if (mQualcommIds != null && mQualcommIds.size() > 0) {
            imsis.addAll(mQualcommIds);
        }

        List<String> mGeminiIds = getGeminiIds(context, 1);
        if (mGeminiIds != null && mGeminiIds.size() > 0) {
            imsis.addAll(mGeminiIds);
        }

        List<String> mMtkIds = getMtkIds(context, 1);
        if (mMtkIds != null && mMtkIds.size() > 0) {
            imsis.addAll(mMtkIds);
        }

        List<String> mDSimIds = getDoubleSimIds(context, 1);
        if (mDSimIds != null && mDSimIds.size() > 0) {
            imsis.addAll(mDSimIds);
        }

        // Every entry is checked again with isPlausibleSubscriberId before duplicates are removed.
        // Vendor results have already passed the stricter isValidImei, which also requires all
        // digits.
        for (String imsi : (List<String>) imsis) {
            if (imsi != null && isPlausibleSubscriberId(imsi.trim())) {
                correctRealImsiSet.put(imsi, "");
            }
        }

        for (String imsi : ((Map<String, String>) correctRealImsiSet).keySet()) {
            imsiArrs.add(imsi);
        }

        return imsiArrs;
    }

    /**
     * Returns true when every character equals the first one. An empty string also gives true
     * because the loop never runs; null gives false.
     */
    private static Boolean isRepeatedDigits(String sourceImei) {
        if (sourceImei == null) {
            return false;
        }

        char firstWord = '0';
        if (sourceImei.length() > 0) {
            firstWord = sourceImei.charAt(0);
        }
        Boolean isRepeated = true;
        for (int i = 0; i < sourceImei.length(); i++) {
            if (firstWord != sourceImei.charAt(i)) {
                isRepeated = false;
                break;
            }
        }
        return isRepeated;
    }

    /**
     * Returns true only if every character is between 0 and 9. An empty string counts as all
     * digits.
     */
    private static Boolean isDigits(String imsi) {
        Boolean isDigit = true;
        for (int i = 0; i < imsi.length(); i++) {
            char tmpChar = imsi.charAt(i);
            if (tmpChar < '0' || tmpChar > '9') {
                isDigit = false;
                break;
            }
        }
        return isDigit;
    }

    /**
     * Accepts 11 to 19 characters that are all digits and not one digit repeated.
     * "123456789012345" passes; "000000000000000" and "12345678901234A" fail. The vendor helpers
     * apply this same test to subscriber ids as well.
     */
    private static Boolean isValidImei(String imei) {
        Boolean flag = false;
        Integer imeiLength = imei.length();
        if (imeiLength > 10 && imeiLength < 20) {
            if ((!isRepeatedDigits(imei.trim())) && isDigits(imei)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Looser than isValidImei: it needs 11 to 19 characters, not all the same character, but
     * letters are allowed.
     */
    private static Boolean isPlausibleSubscriberId(String subscriberId) {
        if (subscriberId == null) {
            return false;
        }

        Boolean flag = false;
        Integer subscriberLength = subscriberId.length();
        if (subscriberLength > 10 && subscriberLength < 20 && (!isRepeatedDigits(subscriberId.trim()))) {
            flag = true;
        }

        return flag;
    }

    /**
     * Calls getDeviceIdGemini(int) or getSubscriberIdGemini(int), declared on TelephonyManager,
     * for two slots. The slot numbers come from Phone.GEMINI_SIM_1 and GEMINI_SIM_2 when those
     * fields exist.
     */
    private static List getGeminiIds(Context context, int type) {
        try {
            TelephonyManager telephonyManager = getDefaultTelephonyManager(context);
            if (telephonyManager == null) {
                return null;
            }

            Integer gemini_sim_1 = Integer.valueOf(0);
            Integer gemini_sim_2 = Integer.valueOf(1);
            String deviceId_1 = "";
            String deviceId_2 = "";

            Class phoneClass = Class.forName("com.android.internal.telephony.Phone");

            try {
                Field field = phoneClass.getField("GEMINI_SIM_1");
                field.setAccessible(true);
                gemini_sim_1 = (Integer) field.get(null);

                field = phoneClass.getField("GEMINI_SIM_2");
                field.setAccessible(true);
                gemini_sim_2 = (Integer) field.get(null);
            } catch (Exception e) {
                // If either field cannot be read, both slot numbers reset to 0 and 1, so a
                // half-read pair is never used.
                gemini_sim_1 = Integer.valueOf(0);
                gemini_sim_2 = Integer.valueOf(1);
            }

            // Any type other than 0 or 1 leaves the method name empty. getDeclaredMethod then
            // throws, and the helper returns null.
            String methodName = "";
            if (type == 0) { // imei
                methodName = "getDeviceIdGemini";
            } else if (type == 1) { // imsi
                methodName = "getSubscriberIdGemini";
            }

            Method method = TelephonyManager.class.getDeclaredMethod(methodName, new Class[] { Integer.TYPE });

            // If either slot returns null, trim throws. The whole helper then returns null instead
            // of dropping just that slot.
            deviceId_1 = ((String) method.invoke(telephonyManager, new Object[] { gemini_sim_1 })).trim();
            deviceId_2 = ((String) method.invoke(telephonyManager, new Object[] { gemini_sim_2 })).trim();

            List imeiArr = new ArrayList();
            if (isValidImei(deviceId_1)) {
                imeiArr.add(deviceId_1);
            }
            if (isValidImei(deviceId_2)) {
                imeiArr.add(deviceId_2);
            }
            return imeiArr;
        } catch (Exception e) {
            Logger.debug("get imei list fail on mtk!");
        }
        return null;
    }

    /**
     * Gets one TelephonyManager per slot through getDefault(int) and asks each one for its id.
     * Slot numbers and the fallback work as in getGeminiIds.
     */
    private static List getMtkIds(Context context, int type) {
        try {
            TelephonyManager telephonyManager = getDefaultTelephonyManager(context);

            if (telephonyManager == null) {
                return null;
            }

            Integer gemini_sim_1 = Integer.valueOf(0);
            Integer gemini_sim_2 = Integer.valueOf(1);

            Class phoneClass = Class.forName("com.android.internal.telephony.Phone");

            try {
                Field field = phoneClass.getField("GEMINI_SIM_1");
                field.setAccessible(true);
                gemini_sim_1 = (Integer) field.get(null);

                field = phoneClass.getField("GEMINI_SIM_2");
                field.setAccessible(true);
                gemini_sim_2 = (Integer) field.get(null);
            } catch (Exception e) {
                gemini_sim_1 = Integer.valueOf(0);
                gemini_sim_2 = Integer.valueOf(1);
            }

            Method method = TelephonyManager.class.getMethod("getDefault", new Class[] { Integer.TYPE });
            TelephonyManager telephonyManager1 = (TelephonyManager) method.invoke(telephonyManager,
                    new Object[] { gemini_sim_1 });
            TelephonyManager telephonyManager2 = (TelephonyManager) method.invoke(telephonyManager,
                    new Object[] { gemini_sim_2 });

            String result_1 = "";
            String result_2 = "";
            // For any other type, both results stay empty and fail isValidImei, so an empty list
            // is returned rather than null.
            if (type == 0) {
                result_1 = telephonyManager1.getDeviceId().trim();
                result_2 = telephonyManager2.getDeviceId().trim();
            } else if (type == 1) {
                result_1 = telephonyManager1.getSubscriberId().trim();
                result_2 = telephonyManager2.getSubscriberId().trim();
            }

            List imeiArr = new ArrayList();
            if (isValidImei(result_1)) {
                imeiArr.add(result_1);
            }
            if (isValidImei(result_2)) {
                imeiArr.add(result_2);
            }
            return imeiArr;
        } catch (Exception e) {
            Logger.debug("get imei list fail on mtk!");
        }
        return null;
    }

    private static List getDoubleSimIds(Context context, int type) {
        try {
            TelephonyManager telephonyManager = getDefaultTelephonyManager(context);

            if (telephonyManager == null) {
                return null;
            }

            Integer gemini_sim_1 = Integer.valueOf(0);
            Integer gemini_sim_2 = Integer.valueOf(1);

            // Here the slot numbers come from PhoneConstants.SIM_ID_1 and SIM_ID_2 instead of
            // Phone, with the same 0 and 1 fallback.
            Class phoneClass = Class.forName("com.android.internal.telephony.PhoneConstants");
            try {
                Field field = phoneClass.getField("SIM_ID_1");
                field.setAccessible(true);
                gemini_sim_1 = (Integer) field.get(null);

                field = phoneClass.getField("SIM_ID_2");
                field.setAccessible(true);
                gemini_sim_2 = (Integer) field.get(null);
            } catch (Exception e) {
                gemini_sim_1 = Integer.valueOf(0);
                gemini_sim_2 = Integer.valueOf(1);
            }

            String result_1 = "";
            String result_2 = "";

            if (type == 0) {
                // getDeclaredMethod finds only a getDeviceId(int) declared on TelephonyManager
                // itself; inherited methods are ignored.
                Method method = TelephonyManager.class.getDeclaredMethod("getDeviceId", new Class[] { Integer.TYPE });
                result_1 = ((String) method.invoke(telephonyManager, new Object[] { gemini_sim_1 })).trim();
                result_2 = ((String) method.invoke(telephonyManager, new Object[] { gemini_sim_2 })).trim();
            } else if (type == 1) {
                Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberId", new Class[] { Integer.TYPE });
                result_1 = ((String) method.invoke(telephonyManager, new Object[] { gemini_sim_1 })).trim();
                result_2 = ((String) method.invoke(telephonyManager, new Object[] { gemini_sim_2 })).trim();
            }

            List imeiArr = new ArrayList();

            if (isValidImei(result_1)) {
                imeiArr.add(result_1);
            }
            if (isValidImei(result_2)) {
                imeiArr.add(result_2);
            }
            return imeiArr;
        } catch (Exception e) {
            Logger.debug("get imei list fail on Android Double Simcard!");
        }
        return null;
    }

    /**
     * Public, unlike the other helpers. It uses the MSimTelephonyManager class and the
     * "phone_msim" service with fixed slots 0 and 1. A missing class, a null context or a missing
     * service all give null.
     */
    public static List getQualcommIds(Context context, int type) {
        try {
            Class msimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");

            Object msimTelephonyManager = context.getSystemService("phone_msim");

            if (msimTelephonyManager == null) {
                return null;
            }

            String simNo_0 = "";
            String simNo_1 = "";
            Integer subscriberId_0 = 0;
            Integer subscriberId_1 = 1;

            if (type == 0) {
                Method method = msimTelephonyManagerClass.getMethod("getDeviceId", new Class[] { Integer.TYPE });

                simNo_0 = ((String) method.invoke(msimTelephonyManager, new Object[] { subscriberId_0 })).trim();
                simNo_1 = ((String) method.invoke(msimTelephonyManager, new Object[] { subscriberId_1 })).trim();
            } else if (type == 1) {
                Method method = msimTelephonyManagerClass.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
                simNo_0 = ((String) method.invoke(msimTelephonyManager, new Object[] { subscriberId_0 })).trim();
                simNo_1 = ((String) method.invoke(msimTelephonyManager, new Object[] { subscriberId_1 })).trim();
            }

            List imeiArr = new ArrayList();
            if (isValidImei(simNo_0)) {
                imeiArr.add(simNo_0);
            }
            if (isValidImei(simNo_1)) {
                imeiArr.add(simNo_1);
            }
            return imeiArr;
        } catch (Exception e) {
            Logger.debug("get imei list fail on Qualcomm Double Simcard!");
        }
        return null;
    }

    /**
     * Both operator getters return "" when no TelephonyManager is available; otherwise they return
     * whatever the manager reports.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = getDefaultTelephonyManager(context);
        if (telephonyManager == null) {
            return "";
        } else {
            return telephonyManager.getSimOperator();
        }
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = getDefaultTelephonyManager(context);
        if (telephonyManager == null) {
            return "";
        } else {
            return telephonyManager.getNetworkOperatorName();
        }
    }
}
