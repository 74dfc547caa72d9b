/*
 * Installs nothing itself. An instance is built to be set as the default handler: it logs the
 * crash with the thread and package names, then passes the same thread and throwable on to the
 * handler that was the default when it was constructed.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was set before.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public DefaultExceptionHandler(Context context) {
        this.context = context;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // If an instance of this class is already the default, its saved predecessor is taken
        // instead. This way, building a second instance does not log each crash twice.
        if (previous instanceof DefaultExceptionHandler) {
            previous = ((DefaultExceptionHandler) previous).previous;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("PapaSdk", "uncaught exception in " + t.getName() + " (" + context.getPackageName() + ")", e);
        // When there was no earlier handler, the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
