package com.calrarex.pay.core;

import android.content.Context;

public class RequestBeanUtil {
    private static RequestBeanUtil instance;
    private static Context context;

    private RequestBeanUtil() {
    }

    public static synchronized RequestBeanUtil getInstance(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
        if (instance == null) {
            instance = new RequestBeanUtil();
        }
        return instance;
    }

    public static String getImei() {
        if (context == null) {
            return "";
        }
        return MetaUtils.getIMEI(context);
    }
}
