/*
 * Receives a result object together with the open database it came from.
 */
package com.dataeye.tracking.sdk.core;

import android.database.sqlite.SQLiteDatabase;

public interface ResultCallback {

    void onResult(Object result, SQLiteDatabase db);
}
