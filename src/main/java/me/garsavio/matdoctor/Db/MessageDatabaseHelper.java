/*
 * Keeps the message list in a local SQLite database with two tables: one for message rows, and one
 * for a last-sync time per user. Most reads and writes filter or stamp rows with the current
 * user's id, or a fixed default name when nobody is logged in, so several accounts share one file.
 * During a sync, MessageDataManager inserts the fetched messages, reads the maximum message time
 * and saves it as that user's sync time, which the next request starts from. Reads return messages
 * newest first, optionally bounded by a time for paging.
 */
package me.garsavio.matdoctor.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.model.data.usercenter.MessageInfo;
import me.garsavio.model.user.User;

public class MessageDatabaseHelper extends SQLiteOpenHelper {

	/**************************************
	 * Database Info.
	 *************************************/

	//db version
	private static final int dbVersion = 1;
	//dbname
	private static final String dbName = "me.garsavio.message.db";
	//table name
	private static final String mMessageTableName = "message_list";
	//last message time table name
	private static final String mTimeList = "message_time_list";
	//default user name
	public static final String DEFAULT_USER_NAME = "default_user_name";

	//context
	private Context mContext;

	/**
	 * The context is kept for getUserId, which looks up the logged-in user on every call.
	 */
	public MessageDatabaseHelper(Context context) {
		super(context, dbName, null, dbVersion);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: cursor2Message reads id, hash_key, content, type, time and viewed
		// by position 0 to 5. Defaults apply only when a column is left out of the insert.
		String sqlStr = String.format("create table %s (" +
						"id integer primary key autoincrement, " +
						"hash_key varchar(100)," +
						"content text," +
						"type varchar(20)," +
						"time timestamp not null default(datetime('now','localtime'))," +
						"viewed integer," +
						"problemid varchar(50)," +
						"newsid varchar(50)," +
						"registerid varchar(50)," +
						"topicid varchar(50)," +
						"url text," +
						"userid varchar(50)," +
						"doctorid varchar(50)," +
						"clinicno integer," +
						"doctorname varchar(50)," +
						"extrainfo text" + ")",
					mMessageTableName);
		// Meant to hold one row per userid; updateLastTime keeps it that way by updating an
		// existing row instead of inserting another.
		String sqlStr1 = String.format("create table %s (" +
						"id integer primary key autoincrement," +
						"userid varchar(50)," +
						"time timestamp not null default(datetime('now','localtime'))" + ")",
					mTimeList);
		db.execSQL(sqlStr);
		db.execSQL(sqlStr1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * update last message's time
	 * */
	public int updateLastTime(String time) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Checks whether this user already has a row, so the time is updated in place rather than
		// added as a second row.
		String sqlStr = String.format("select * from %s where userid = ?", mTimeList);
		Cursor cursor = db.rawQuery(sqlStr, new String[]{getUserId()});
		boolean hasHis = false;
		if (cursor.moveToNext()) {
			hasHis = true;
		}
		
		ContentValues values = new ContentValues();
		values.put("userid", getUserId());
		values.put("time", time);
		// Returns the number of rows updated on the update path, or 1 or 0 for insert success or
		// failure.
		int res = 1;
		if (hasHis) {
			res = db.update(mTimeList, values, "userid = ?", new String[]{getUserId()});
		} else {
			if (db.insert(mTimeList, null, values) < 0) {
				res = 0;
			}
		}
		cursor.close();
		db.close();
		return res;
	}

	/**
	 * update all messages which has read
	 * if viewd value is 1, it has read
	 * */
	public int updateAllRead() {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("viewed", 1);
		// Marks all of the current user's messages as viewed and returns the number of rows
		// changed.
		int res = db.update(mMessageTableName, values, "userid = ?", new String[]{getUserId()});
		db.close();
		return res;
	}

	public int updateNotRead(String[] problemIds) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("viewed", 0);
		int res = 0;
		// res is overwritten on each pass, so it holds the row count for the last id only; an
		// empty array returns 0.
		for (int i = 0; i < problemIds.length; ++i) {
			res = db.update(mMessageTableName, values, "userid = ? and problemid = ?", new String[]{getUserId(), problemIds[i]});
		}
		return res;
	}

	/**
	 * insert a message's info to database
	 * */
	private int insertItem(SQLiteDatabase db, MessageInfo item) {
		ContentValues values = new ContentValues();
		values.put("hash_key", item.hash_key);
		values.put("content", item.content);
		values.put("type", item.type);
		values.put("time", item.time);
		// Stored as given; getNewCount treats 0 as unread.
		values.put("viewed", item.isViewed);
		// extraInfo must be non-null for every item, because each of these lines dereferences it.
		values.put("problemid", item.extraInfo.problemId);
		values.put("newsid", item.extraInfo.newsId);
		values.put("registerid", item.extraInfo.registerId);
		values.put("topicid", item.extraInfo.topicId);
		values.put("url", item.extraInfo.url);
		values.put("userid", getUserId());
		values.put("doctorid", item.extraInfo.doctorId);
		values.put("clinicno", item.extraInfo.clinicNo);
		values.put("doctorname", item.extraInfo.doctorName);
		// The whole extra info is also kept as text; cursor2Message rebuilds extraInfo from this
		// column alone, while the separate id columns serve the where clauses.
		values.put("extrainfo", item.extraInfo.toString());
		int res = 0;
		// insert returns the new row id, or -1 on error; autoincrement ids start at 1, so a
		// positive value means success.
		if (db.insert(mMessageTableName, null, values) > 0) {
			res = 1;
		} else {
			res = 0;
		}
		return res;
	}

	/**
	 * insert a list to database
	 * */
	public int insertGroup(List<MessageInfo> list) {
		SQLiteDatabase db = this.getWritableDatabase();
		int res = 0;
		if (db.isOpen()) {
			for (MessageInfo item : list) {
				// Each inserted row adds 1 and a failed row adds 0 without stopping the loop, so a
				// partial insert still returns a positive count.
				res += insertItem(db, item);
			}
		}
		db.close();
		return res;
	}

	/**
	 * check doctor's problem whether exists.
	 * True: exists
	 * False: not exists
	 * */
	public boolean checkProblemId(String problemid) {
		boolean res = false;
		// A null id counts as not stored and returns false before any query runs.
		if (problemid == null) {
			return res;
		}
		String sqlStr = String.format("select problemid from %s where userid = ? and problemid = ?", mMessageTableName);
		Cursor cursor = this.getReadableDatabase().rawQuery(sqlStr, new String[]{getUserId(), problemid});
		if (cursor.moveToNext()) {
			res = true;
		}
		cursor.close();
		return res;
	}

	/**
	 * get stored message's latest time
	 * */
	public String getTime() {
		String time = null;
		// max over the text column compares strings, so it matches time order only while every
		// stored time uses the same sortable format. With no rows, max still returns one row
		// holding NULL, so time ends up null.
		String sqlStr = String.format("select max(time) from %s where userid = ?", mMessageTableName);
		Log.e("DEBUG, getLasttime sqlstr", sqlStr);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sqlStr, new String[]{getUserId()});
		while (cursor.moveToNext()) {
			time = cursor.getString(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * get last time that updates users(message list)'s messages
	 * */
	public String getLastTime() {
		String res = null;
		// Only the first matching row is read; with no row the result is null, and buildUrl then
		// asks for the full list.
		String sqlStr = String.format("select time from %s where userid = ?", mTimeList);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sqlStr, new String[]{getUserId()});
		if (cursor.moveToNext()) {
			res = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return res;
	}

	/**
	 * @return	count which message viewed is 0 (i.e. newmessage)
	 * */
	public int getNewCount() {
		int res = 0;
		String sqlStr = String.format("select count(*) from %s where viewed = 0 and userid = ?", mMessageTableName);
		// count(*) always returns exactly one row, so res is 0 when the user has no unread
		// messages.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sqlStr, new String[]{getUserId()});
		while (cursor.moveToNext()) {
			res = cursor.getInt(0);
		}
		cursor.close();
		return res;
	}

	/**
	 * get num messages from localStorage
	 * */
	public ArrayList<MessageInfo> getItems(int num) {
		// An empty lastTime selects the newest num messages with no time bound.
		return getItems("", num);
	}

	public ArrayList<MessageInfo> getItems(String lastTime, int num) {
		String sqlStr = null;
		String[] args = null;
		if (TextUtils.isEmpty(lastTime)) {
			sqlStr = String.format("select * from %s where userid = ? order by time desc limit %d", mMessageTableName, num);
			args = new String[]{getUserId()};
		} else {
			// The <= includes messages at lastTime itself, so paging with the last shown item's
			// time returns that item again as the first row.
			sqlStr = String.format("select * from %s where time <= ? and userid = ? order by time desc limit %d", mMessageTableName, num);
			args = new String[]{lastTime, getUserId()};
		}
		Log.e("DEBUG, getItems sqlstr", sqlStr);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sqlStr, args);

		ArrayList<MessageInfo> array = cursor2Message(cursor);
		cursor.close();
		db.close();
		return array;
	}

	/**
	 * delete all messages of the current user
	 * @return	number of deleted messages, 0 if none
	 * */
	public int deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.delete(mMessageTableName, "userid = ?", new String[] {getUserId()});
		db.close();
		return result;
	}

	/**
	 * delete a problem by problem id
	 * @return	number of deleted messages, 0 if none
	 * */
	public int deleteItemByProblemId(String problemid) {
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.delete(mMessageTableName, "userid = ? and problemid = ?", new String[] {getUserId(), problemid});
		db.close();
		return result;
	}

	/**
	 * set this message to be read
	 * @return	1 update success
	 * 			0 no message has been read
	 * */
	public int updateViewState(int msgId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("viewed", 1);
		// Matches by row id alone, without the user filter that the other updates apply.
		int result = db.update(mMessageTableName, values, "id = ?", new String[] {"" + msgId});
		db.close();
		return result;
	}

	/**
	 * transfer cursor to messageinfo
	 * */
	private ArrayList<MessageInfo> cursor2Message(Cursor cursor) {
		ArrayList<MessageInfo> res = new ArrayList<MessageInfo>();
		while (cursor.moveToNext()) {
			MessageInfo item = new MessageInfo();
			// Select * returns columns in table order, so these positions depend on the column
			// order in onCreate.
			item.id = cursor.getInt(0);
			item.hash_key = cursor.getString(1);
			item.content = cursor.getString(2);
			item.type = cursor.getString(3);
			item.time = cursor.getString(4);
			item.isViewed = cursor.getInt(5);
			// extraInfo is rebuilt from the text insertItem stored with toString; this column is
			// found by name rather than by position.
			item.extraInfo = (MessageInfo.MessageExtraInfo) new MessageInfo.MessageExtraInfo().fromJSONString(cursor.getString(cursor.getColumnIndex("extrainfo")));
			res.add(item);
		}
		return res;
	}

	//userid, if not login, default_user_name
	private String getUserId() {
		// Resolved on every call, so rows follow whoever is logged in at that moment; all
		// logged-out use shares DEFAULT_USER_NAME.
		return User.getUser(mContext).isLoggedIn() ? User.getUser(mContext).getUsername() : DEFAULT_USER_NAME;
	}
}
