/*
 * Installs a process-wide uncaught exception handler that can record the crash as an event and
 * start an upload, then passes the throwable on to whichever default handler was installed
 * earlier. install keeps the context on every call but builds the handler only once, and only from
 * an Activity context. When the reporting branch runs, it stores the report through EventReporter,
 * calls DataUploader and pauses before handing off.
 */
package com.dataeye.tracking.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dataeye.tracking.sdk.util.CommonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private static Context context;

    public static void install(Context appCtx) {

        context = appCtx;

        // A non-Activity context is stored but installs nothing; a later call with an Activity
        // still installs the handler.
        if (instance == null && context instanceof Activity) {

            Activity ctx = ((Activity) context);
            instance = new CrashHandler(ctx.getApplication());

        }

    }

    public CrashHandler(Application app) {

        // Field initializers run before this body, so defaultHandler already holds the earlier
        // handler and not this one.
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();  //系统默认的UncaughtException处理类

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        try {

            final String channel = "ADT";

            if ("APP".equals(channel)) {

                reportError(throwable);

                DataUploader.uploadAsync(context);  //把未上报的崩溃数据也上报

                Thread.sleep(3000); //等待上报信息的写入，再将该异常抛出给系统

            }

        } catch (Throwable e) {
            // Reporting failures, including an interrupted sleep, are only logged, so the
            // throwable still reaches the earlier handler below.
            Logger.log("Invoke UnCaughtException error，reason:" + e.getMessage(), e);
        }


        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }

    }
    
    private static void reportError(Throwable ex) {
        String eventName = "_DESelf_ErrorReport";
        Map<String, String> eventInfo = new HashMap<String, String>();
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        StringBuffer buffer = ((StringWriter) result).getBuffer();
        // Example: a trace beginning "java.lang.IllegalStateException: boom" followed by a newline
        // gives that first line as the title; with no newline past position 0 the exception
        // message is used instead.
        int index = buffer.toString().indexOf("\n");
        eventInfo.put("errorTime", CommonUtils.getTimestamp() + "");
        if (index > 0)
            eventInfo.put("title", CommonUtils.urlEncode(buffer.toString().substring(0, index)));
        else
            eventInfo.put("title", CommonUtils.urlEncode(ex.getMessage()));
        eventInfo.put("content", CommonUtils.urlEncode(buffer.toString()));

        EventReporter.onEvent(eventName, eventInfo);

        Logger.log("Invoke ErrorHandler.fetchErrorReport success!");
    }

}
