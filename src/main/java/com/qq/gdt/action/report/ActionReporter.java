/*
 * report returns immediately. ActionSender.post then runs on a single worker thread, so a slow
 * post delays every post queued behind it.
 */
package com.qq.gdt.action.report;

import com.qq.gdt.action.ActionEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 排队依次上报
public class ActionReporter {

    private static final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static void report(final ActionEvent event) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                ActionSender.post(event);
            }
        });
    }
}
