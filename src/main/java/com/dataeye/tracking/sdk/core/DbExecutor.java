/*
 * Runs database tasks on one background thread, one at a time in submission order. execSql wraps a
 * statement and its bind arguments as such a task.
 */
package com.dataeye.tracking.sdk.core;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

// 数据库操作都在这一个后台线程上依次执行
class DbExecutor {

    static AtomicInteger activeTasks = new AtomicInteger(0);

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static void execute(DbTask task) {
        activeTasks.incrementAndGet();
        executor.execute(task);
    }

    /**
     * The arguments are bound rather than concatenated into sql, and the statement only runs later
     * on the executor thread.
     */
    static void execSql(final String sql, final Object[] args) {
        execute(new DbTask() {
            @Override
            public Object execute(SQLiteDatabase db) {
                db.execSQL(sql, args);
                return null;
            }
        });
    }
}
