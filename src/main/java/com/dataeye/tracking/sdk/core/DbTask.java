/*
 * Base for database jobs run as Runnables: run opens a writable database, calls execute, and hands
 * the result and the still-open database to an optional callback. It then always decrements
 * DbExecutor.activeTasks and closes the cursor and database.
 */
package com.dataeye.tracking.sdk.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class DbTask implements Runnable {

    public ResultCallback callback;
    protected SQLiteDatabase db;
    /**
     * A subclass that assigns its query cursor here gets it closed by release.
     */
    protected Cursor cursor;

    @Override
    public void run() {

        try {

            db = LogStore.getHelper().getDatabase();

            if (callback != null) {
                // The callback must finish its database work inside onResult, because the database
                // is closed in the finally block right after.
                callback.onResult(execute(db), db);
            } else {
                execute(db);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            DbExecutor.activeTasks.decrementAndGet();
            release(db, cursor);
        }

    }

    public void release(SQLiteDatabase db, Cursor cursor) {

        try {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                LogStore.getHelper().closeDatabase(db);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public abstract Object execute(SQLiteDatabase db);

}
