/*
 * Keeps one SQLite table of game download records, one row per game id with its URL, local path,
 * package name, status code and progress. onCreate builds the table and onUpgrade rebuilds it when
 * coming from version 1. The update, delete and find methods all select rows through the gameid
 * column with a bound ? argument. Every method reaches the database through getWritableDatabase,
 * which SQLiteOpenHelper keeps open and reuses between calls, and each query closes its cursor
 * before returning.
 */
package com.calrarex.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrarex.pay.download.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查游戏下载状况的的数据库帮助类
 */

public class WufunDBHelper extends SQLiteOpenHelper{

	public static final String DB_NAME = "wufunpay_database.db";
	public static final String TABLE_NAME = "downloadGameTable";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with a lower number,
	 * and onUpgrade only acts when the old version is 1.
	 */
	public static final int DB_VERSION = 2;

	/**
	 * These column names are shared by the CREATE statement and every query below, so renaming one
	 * changes both the schema and the lookups, while an existing table keeps its old columns
	 * unless onUpgrade rebuilds it.
	 */
	public static final String GAMEID = "gameid";
	public static final String DOWNLOADURL = "downloadurl";
	public static final String STATUS = "status";
	public static final String PROGRESS = "progress";
	public static final String DOWNLOADPATH="downloadpath";
	public static final String PACKAGENAME="packagename";
	/**
	 * Opens the file named by DB_NAME at DB_VERSION; the other constructors let callers choose the
	 * name, cursor factory and version themselves.
	 */
	public WufunDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Create a helper object to create, open, and/or manage a database.
	 * The database is not actually created or opened until one of
	 * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
	 *
	 * @param context to use to open or create the database
	 * @param name    of the database file, or null for an in-memory database
	 * @param factory to use for creating cursor objects, or null for the default
	 * @param version number of the database (starting at 1); if the database is older,
	 *                {@link #onUpgrade} will be used to upgrade the database
	 */
	public WufunDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}


	public WufunDBHelper(Context context, String name,
						 SQLiteDatabase.CursorFactory factory,
						 int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite derives column affinity from the declared type names: varchar gets text affinity,
		// and varint gets integer affinity because it contains INT, so status and progress are
		// stored and compared as numbers. gameid has no unique constraint, so several rows may
		// share one id.
		String sql="create table "+TABLE_NAME+"(_id integer primary key autoincrement, " +
				GAMEID+" varchar, "+
				DOWNLOADURL+" varchar,"+
				DOWNLOADPATH+" varchar,"+
				PACKAGENAME+" varchar,"+
				STATUS+" varint,"+
				PROGRESS+" varint)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a database at version 1 is rebuilt, and dropping the table discards every stored
		// download record; for any other old version the table is kept as it is.
		if(oldVersion == 1){
			db.execSQL("drop table if exists "+TABLE_NAME);
			onCreate(db);
		}
	}
	/**
	 * 更新task的下载状态
	 * @param gameid 游戏id
	 * @param status 更新的下载状态
	 */
	public void updateDownloadTaskStatus(String gameid,int status){
		ContentValues values=new ContentValues();
		values.put(STATUS,status);
		// Rewrites the status of every row whose gameid matches; when none matches, nothing is
		// inserted and the zero row count that update returns is ignored.
		getWritableDatabase().update(TABLE_NAME, values, GAMEID + "= ? ", new String[]{
				gameid
		});

	}
	/**
	 * 更新task的下载进度状态
	 * @param gameid 游戏id
	 * @param progress 更新的下载进度
	 */
	public void updateDownloadTaskProgress(String gameid,int progress){
		ContentValues values=new ContentValues();
		values.put(PROGRESS, progress);
		getWritableDatabase().update(TABLE_NAME, values, GAMEID + "= ? ", new String[]{
				gameid
		});

	}
	/**
	 * 查询数据库中的所有task
	 * @return 数据库中存有task的数据列表
	 */
	public List<DownloadtaskData> findAllTask(){
		// Null columns, selection and ordering return every row in storage order; an empty table
		// yields an empty list, never null.
		Cursor cursor=getWritableDatabase().query(TABLE_NAME,null,null,null,null,null,null);
		List<DownloadtaskData> datas=new ArrayList<DownloadtaskData>();
		DownloadtaskData data=null;
		int downloadGameIDindex = cursor.getColumnIndex(GAMEID);
		int downloadurlindex=cursor.getColumnIndex(DOWNLOADURL);
		int downloadpathindex=cursor.getColumnIndex(DOWNLOADPATH);

		int downloadpackagenameindex=cursor.getColumnIndex(PACKAGENAME);
		int downloadstatusindex=cursor.getColumnIndex(STATUS);
		int downloadprogressindex=cursor.getColumnIndex(PROGRESS);
		while(cursor.moveToNext()){
			data=new DownloadtaskData();
			data.setDownloadurl(cursor.getString(downloadurlindex));
			data.setDownloadpath(cursor.getString(downloadpathindex));
			data.setStatus(cursor.getInt(downloadstatusindex));
			data.setProgress(cursor.getInt(downloadprogressindex));
			data.setGameid(cursor.getString(downloadGameIDindex));
			data.setPackagename(cursor.getString(downloadpackagenameindex));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 删除数据库中的task
	 * @param gameId 游戏id
	 */
	public void deletTask(String gameId){
		getWritableDatabase().delete(TABLE_NAME,GAMEID+" = ? ",new String[]{gameId});
	}

	/**
	 * 根据gameid找到一款游戏信息
	 * @param gameid 游戏id
	 * @return 找不到时返回null
	 */
	public DownloadtaskData findDownloadData(String gameid){
		SQLiteDatabase database=getWritableDatabase();
		// Only five columns are selected, so the game id is set from the argument rather than the
		// cursor. When several rows share the id only the first one returned is used, and no match
		// leaves data null.
		Cursor cursor=database.query(TABLE_NAME,new String[]{DOWNLOADURL,DOWNLOADPATH,PACKAGENAME,STATUS,PROGRESS},GAMEID+" = ? ",new String[]{gameid},null,null,null);
		int downloadurlindex=cursor.getColumnIndex(DOWNLOADURL);
		int downloadpathindex=cursor.getColumnIndex(DOWNLOADPATH);
		int downloadpackagenameindex=cursor.getColumnIndex(PACKAGENAME);
		int downloadstatusindex=cursor.getColumnIndex(STATUS);
		int downloadprogressindex=cursor.getColumnIndex(PROGRESS);
		DownloadtaskData data=null;
		if(cursor.moveToNext()){
			data=new DownloadtaskData();
			data.setDownloadurl(cursor.getString(downloadurlindex));
			data.setDownloadpath(cursor.getString(downloadpathindex));
			data.setStatus(cursor.getInt(downloadstatusindex));
			data.setProgress(cursor.getInt(downloadprogressindex));
			data.setPackagename(cursor.getString(downloadpackagenameindex));
			data.setGameid(gameid);
		}
		cursor.close();
		return data;
	}

	/**
	 * 找到所有等待安装的游戏
	 * @return 等待安装的游戏数量
	 */
	public int findStayInstallNumber(){
		SQLiteDatabase database=getWritableDatabase();
		// The status is bound as text; because the status column has integer affinity, SQLite
		// converts that text to a number before comparing, so rows holding the STATUS_INSTALAPK
		// code match.
		Cursor cursor=database.query(TABLE_NAME,new String[]{GAMEID,DOWNLOADURL,DOWNLOADPATH,PACKAGENAME,STATUS,PROGRESS},STATUS+" = ? ",new String[]{String.valueOf(DownloadStatus.STATUS_INSTALAPK)},null,null,null);
		int downloadurlindex=cursor.getColumnIndex(DOWNLOADURL);
		int downloadpathindex=cursor.getColumnIndex(DOWNLOADPATH);
		int downloadpackagenameindex=cursor.getColumnIndex(PACKAGENAME);
		int downloadGameIdindex=cursor.getColumnIndex(GAMEID);
		int downloadProgressindex=cursor.getColumnIndex(PROGRESS);
		List<DownloadtaskData> dataList = new ArrayList<>();
		DownloadtaskData data=null;
		while(cursor.moveToNext()){
			data=new DownloadtaskData();
			data.setDownloadurl(cursor.getString(downloadurlindex));
			data.setDownloadpath(cursor.getString(downloadpathindex));
			data.setStatus(DownloadStatus.STATUS_INSTALAPK);
			data.setProgress(cursor.getInt(downloadProgressindex));
			data.setPackagename(cursor.getString(downloadpackagenameindex));
			data.setGameid(cursor.getString(downloadGameIdindex));
			dataList.add(data);
		}
		cursor.close();
		// Only the count of matching rows leaves the method; for three rows waiting to install
		// this returns 3.
		return dataList.size();
	}
}
