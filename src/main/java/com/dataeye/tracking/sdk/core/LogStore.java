/*
 * Stores analytics payloads in the two SQLite log tables and reads them back. A single instance,
 * created by init, owns the DatabaseHelper that DbTask also uses. Agenda writes go through
 * DbExecutor, while history writes, loads and deletes run on a database the caller supplies. Every
 * payload passes through Codec.convert when it is saved and again when it is loaded. Loading
 * agenda rows also records their ids in the shared pendingIds list, which clearPendingIds empties.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dataeye.tracking.event.AgendaEvent;
import com.dataeye.tracking.event.HistoryEvent;
import com.dataeye.tracking.codec.Codec;
import com.dataeye.tracking.data.ContentWrapper;
import com.dataeye.tracking.data.EventPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogStore {

    private static LogStore instance = null;

    private static DatabaseHelper helper = null;

    /**
     * Static and shared across loads; each loadAgenda call appends to it, so ids repeat unless
     * clearPendingIds runs between loads.
     */
    public static ArrayList pendingIds = new ArrayList<Integer>();  // 待上报数据ids

    public static LogStore getInstance() {
        return instance;
    }

    public static void clearPendingIds() {
        pendingIds.clear();
    }

    public static void init(Context context) {

        if (instance == null) {
            instance = new LogStore(context);
        }

    }

    /**
     * Null until init has created the instance.
     */
    public static DatabaseHelper getHelper() {
        return LogStore.helper;
    }

    private LogStore(Context context) {

        helper = new DatabaseHelper(context);
    }

    // 保存Agenda事件
    public void saveAgenda(Context context, EventPayload payload) {

        if (instance == null) {
            init(context);
        }

        String sqlAgenda = "insert  or replace into dataeye_agenda_log(agenda_data)  values(?)";

        String content = payload.getContent();
        String convertContent = Codec.convert(content);

        // The insert is handed to DbExecutor instead of running on a database here, unlike
        // saveHistory, which writes on the caller's handle at once.
        DbExecutor.execSql(sqlAgenda, new Object[]{convertContent});
    }

    // 保存StartHistory
    public void saveHistory(Context context, SQLiteDatabase db, EventPayload payload) {

        if (instance == null) {
            init(context);
        }

        String sqlHistory = "insert  or replace into dataeye_history_log( history_data )  values( ? )";
        String content = payload.getContent();
        String convertContent = Codec.convert(content);
        db.execSQL(sqlHistory, new Object[]{convertContent});
    }

    // 加载Agenda数据
    public ArrayList loadAgenda(Context context, SQLiteDatabase db) {

        // Sorted by _id descending, so the newest rows come first in the returned list.
        Cursor agendaCursor = db.query("dataeye_agenda_log", null, null, null, null, null, " _id desc ", null);

        ArrayList<AgendaEvent> agendas = new ArrayList<AgendaEvent>();

        try {

            if (agendaCursor.getCount() != 0) {

                agendaCursor.moveToFirst();

                do {

                    // The id is added to pendingIds before the row is decoded, so a row that fails
                    // to decode still has its id recorded.
                    int id = agendaCursor.getInt(agendaCursor.getColumnIndex("_id"));
                    pendingIds.add(id);
                    String agendaDataStr = agendaCursor.getString(agendaCursor.getColumnIndex("agenda_data"));

                    AgendaEvent agenda = new AgendaEvent();
                    agenda.setPayload(new ContentWrapper(Codec.convert(agendaDataStr)));

                    agendas.add(agenda);

                } while (agendaCursor.moveToNext());
            }

        } catch (Throwable err) {
            // 读取失败时返回已加载的数据
        } finally {
            // The cursor is closed on every path, including the early exit after a read error.
            agendaCursor.close();
        }

        return agendas;
    }

    // 加载StartHistory
    public HashMap loadHistory(Context context, SQLiteDatabase db) {

        if (instance == null) {
            init(context);
        }

        Cursor historyCursor = db.query("dataeye_history_log", new String[]{"*"}, null, null, null, null, " _id desc ", null);

        HashMap<Integer, HistoryEvent> historys = new HashMap<Integer, HistoryEvent>();

        try {

            if (historyCursor.getCount() != 0) {

                historyCursor.moveToFirst();

                do {

                    int id = historyCursor.getInt(historyCursor.getColumnIndex("_id"));
                    String historyDataStr = historyCursor.getString(historyCursor.getColumnIndex("history_data"));
                    HistoryEvent history = new HistoryEvent();
                    history.setPayload(new ContentWrapper(Codec.convert(historyDataStr)));
                    // Keyed by row id, the same value that deleteHistory takes.
                    historys.put(id, history);

                } while (historyCursor.moveToNext());
            }

        } catch (Throwable err) {
            // 读取失败时返回已加载的数据
        } finally {
            historyCursor.close();
        }

        return historys;
    }

    // 删除Agenda数据
    public void deleteAgenda(Context context, SQLiteDatabase db, List agendaIds) {

        if (instance == null) {
            init(context);
        }

        // Example: ids [3, 5, 9] produce "DELETE FROM dataeye_agenda_log WHERE _id IN (3,5,9)".
        String ids = TextUtils.join(",", agendaIds.toArray());
        String sql = String.format("DELETE FROM dataeye_agenda_log WHERE _id IN (%s)", ids);
        db.execSQL(sql);

    }

    // 删除StartHistory数据
    public void deleteHistory(Context context, SQLiteDatabase db, Integer id) {

        if (instance == null) {
            init(context);
        }

        // Example: id 7 gives "DELETE FROM dataeye_history_log WHERE _id = 7".
        String sql = String.format("DELETE FROM dataeye_history_log WHERE _id = %s", id + "");
        db.execSQL(sql);
    }


}
