/*
 * Opens a per-app SQLite file holding two log tables, each a text payload with an autoincrement
 * id, at schema version 12. Creating and upgrading both drop and rebuild the tables. getDatabase
 * hands out a writable handle, or null on failure, which callers close through closeDatabase.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dataeye.tracking.sdk.internal.AppInfo;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Example: an app id of "abc" gives the file name "dataeye_tracking_database_abc.db", so each
     * app id gets its own database.
     */
    private static String DB_NAME_FORMAT = "dataeye_tracking_database_%1$s.db";

    // 数据库创建和升级操作
    private final String sqlDropAgenda = "DROP TABLE IF EXISTS dataeye_agenda_log";
    private final String sqlDropHistory = "DROP TABLE IF EXISTS dataeye_history_log";

    private final String sqlCreateAgenda = "CREATE TABLE dataeye_agenda_log"
            + "  (_id INTEGER PRIMARY KEY AUTOINCREMENT, agenda_data TEXT not null default '' "
            + "  )";

    private final String sqlCreateHistory = "CREATE TABLE dataeye_history_log"
            + "  (_id INTEGER PRIMARY KEY AUTOINCREMENT, history_data VARCHAR not null default '' "
            + "  )";

    public DatabaseHelper(Context context) {
        super(context, String.format(DB_NAME_FORMAT, AppInfo.getAppId(context)), null, 12);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createAgendaTable(db);

        createHistoryTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any older schema is dropped and recreated, so rows stored before the upgrade are
        // discarded rather than migrated.
        if (oldVersion < 12) {

            createAgendaTable(db);
            createHistoryTable(db);

        }
    }

    private void createAgendaTable(SQLiteDatabase db){
        db.execSQL(sqlDropAgenda);
        db.execSQL(sqlCreateAgenda);
    }

    private void createHistoryTable(SQLiteDatabase db){
        db.execSQL(sqlDropHistory);
        db.execSQL(sqlCreateHistory);
    }

    // 获取SQLiteDatabase对象
    public SQLiteDatabase getDatabase() {
        // Stays null when opening fails, so every caller must check the result before use.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            Logger.log("Invoke getSQLiteDatabase error, reason:" + e.getMessage(), e);
        }
        return db;
    }

    // 关闭SQLiteDatabase
    public void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
}
