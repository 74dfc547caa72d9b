/*
 * TelephonyIds calls this once per entry of its service list to get the manager it queries for
 * ids. Every failure, whether in reflection or in the lookup, comes back as null rather than an
 * exception.
 */
package com.dataeye.tracking.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dataeye.tracking.sdk.core.Logger;

import java.lang.reflect.Method;

// 按服务名获取 TelephonyManager；"SpreadDoubleSim" 时通过反射 PhoneFactory.getServiceName 取得实际服务名
class TelephonyManagerFactory {

    public static TelephonyManager createTelephonyManager(Context context, String serviceName) {
        TelephonyManager telephonyManager = null;
        try {
            // Because the comparison is serviceName.equals, a null name throws
            // NullPointerException, which the catch turns into a null return.
            if (serviceName.equals("SpreadDoubleSim")) {

                Class phoneClass = Class.forName("com.android.internal.telephony.PhoneFactory");
                Method m = phoneClass.getMethod("getServiceName", String.class, int.class);
                // Calls getServiceName("phone", 1) with the class as the receiver. The returned
                // name is then looked up like any other service, so a name with no
                // TelephonyManager behind it still gives null.
                String SPREAD_DOUBLE_SIM_SERVICE_NAME = (String) m.invoke(phoneClass, "phone", Integer.valueOf(1));
                telephonyManager = TelephonyIds.getTelephonyManagerByService(context, SPREAD_DOUBLE_SIM_SERVICE_NAME);

                Logger.debug("SPREAD_DOUBLE_SIM_SERVICE_NAME : " + SPREAD_DOUBLE_SIM_SERVICE_NAME);
            } else {
                telephonyManager = TelephonyIds.getTelephonyManagerByService(context, serviceName);
            }
            return telephonyManager;
        } catch (Exception e) {
            Logger.debug("Invoke TelephonyManagerFactory factory fail");
            return null;
        }
    }
}
