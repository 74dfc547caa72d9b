package com.calrarex.pay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static ToastUtils instance;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    private ToastUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtils(context);
        }
        return instance;
    }

    public void showToastSystem(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
