/*
 * Database task that uploads cached data and, only when that succeeds, history data. Its result is
 * true only if every upload step it ran succeeded.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class UploadTask extends DbTask {

    private final Context context;

    UploadTask(Context context) {
        this.context = context;
    }

    @Override
    public Object execute(SQLiteDatabase db) {
        boolean result = DataUploader.uploadCachedData(context, db);
        // 上报成功说明服务器可达, 再补报之前失败留下的历史数据
        if (result) {
            result = DataUploader.uploadHistoryData(context, db);
        }
        return result;
    }
}
