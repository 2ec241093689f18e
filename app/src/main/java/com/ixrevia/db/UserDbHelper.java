/*
 * Stores the user's own progress in userdata.db: per-question flags and counts in user_data, and
 * exam results in user_score. saveUserData and saveScore write rows built from UserData and
 * ScoreRecord, the load methods rebuild those objects, and getFavoriteIds and getWrongIds turn
 * flagged rows into a bracketed id list for the question queries in QuestionDbHelper. Every method
 * opens the database, runs one statement or query and closes it again, so calls need no particular
 * order.
 */
package com.ixrevia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrevia.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户配置及成绩数据库访问
 */
public class UserDbHelper extends SQLiteOpenHelper {
	public UserDbHelper(Context context) {
		// The context is kept but not used.
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created on first open; flags are TEXT '0'/'1', and the user_data column
		// order is what the positional VALUES in saveUserData relies on.
		String sql = "CREATE TABLE IF NOT EXISTS user_data"
				+ "(id INTEGER PRIMARY KEY UNIQUE, user_answer TEXT NOT NULL,"
				+ " user_wrong TEXT NOT NULL, wrong_time INTEGER,"
				+ " user_favorite TEXT NOT NULL, favorite_time INTEGER,"
				+ " total_times INTEGER," + " right_times INTEGER);";

		db.execSQL(sql);

		// Because id is INTEGER PRIMARY KEY, SQLite assigns it when saveScore leaves it out.
		sql = "CREATE TABLE IF NOT EXISTS user_score"
				+ "(id INTEGER PRIMARY KEY UNIQUE, item_id INTEGER, type INTEGER,"
				+ " score INTEGER, date INTEGER, elapse INTEGET, wrongs wrongs TEXT);";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// empty implement
	}

	/**
	 * 清除收藏的试题
	 */
	public void clearFavorites() {
		SQLiteDatabase db = getWritableDatabase();
		// Only the flag is reset; rows, times and counts stay, and rows with id 0 or below are
		// left alone.
		String sql = "UPDATE user_data SET user_favorite='0' WHERE id>0";
		Logger.debug(TAG, "excute sql " + sql);
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 清除错误的试题
	 */
	public void clearWrongs() {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "UPDATE user_data SET user_wrong='0' WHERE id>0";
		Logger.debug(TAG, "excute sql " + sql);
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 清除考试记录
	 */
	public void clearScores() {
		SQLiteDatabase db = getWritableDatabase();
		// Unlike the two flag resets, this removes every score row outright.
		String sql = "DELETE FROM user_score";
		Logger.debug(TAG, "excute sql " + sql);
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 获取收藏的题目id
	 * 
	 * @return id的列表字符串，形如(0,1,2,3,4)
	 */
	public String getFavoriteIds() {
		SQLiteDatabase db = getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		// Newest favorites come first, e.g. ids 7 then 3 give "(7,3)"; with no favorites the
		// result is "()".
		String sql = "SELECT id FROM user_data WHERE user_favorite='1'"
				+ " ORDER BY favorite_time DESC";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			int id = c.getInt(0);
			if (sb.length() == 0) {
				sb.append(id);
			} else {
				sb.append(",").append(id);
			}
		}

		// The brackets are added after the loop so the join only has to separate ids with commas.
		sb.insert(0, "(");
		sb.append(")");
		String ids = sb.toString();
		c.close();

		db.close();
		return ids;
	}

	/**
	 * 获取错误的题目id
	 * 
	 * @return id的列表字符串，形如(0,1,2,3,4)
	 */
	public String getWrongIds() {
		SQLiteDatabase db = getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		// Same list format as getFavoriteIds, ordered by wrong_time, newest first.
		String sql = "SELECT id FROM user_data WHERE user_wrong='1'"
				+ " ORDER BY wrong_time DESC";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			int id = c.getInt(0);
			if (sb.length() == 0) {
				sb.append(id);
			} else
				sb.append(",").append(id);
		}

		sb.insert(0, "(");
		sb.append(")");
		String ids = sb.toString();
		c.close();

		db.close();
		return ids;
	}

	/**
	 * 保存用户数据
	 * 
	 * @param data
	 */
	public boolean saveUserData(UserData data) {
		// A record without a question id is rejected and false returned; nothing is written.
		if (data == null || data.isNew()) {
			return false;
		}

		SQLiteDatabase db = getWritableDatabase();

		// Booleans are written as "1"/"0" so loadUserData's equals("1") reads them back; the order
		// must match the user_data columns.
		Object[] bindArgs = new Object[] { data.id, data.answer,
				data.wrong ? "1" : "0", data.wrongTime,
				data.favorite ? "1" : "0", data.favoriteTime, data.totalTimes,
				data.rightTimes, };

		// INSERT OR REPLACE on the id key overwrites any earlier row for the same question.
		db.execSQL("INSERT OR REPLACE INTO user_data VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
				bindArgs);

		db.close();

		return true;
	}

	/**
	 * 保存考试数据
	 * 
	 * @param score
	 */
	public boolean saveScore(ScoreRecord score) {
		if (score == null || score.isInvalid()) {
			return false;
		}

		SQLiteDatabase db = getWritableDatabase();

		// id is left out, so SQLite assigns a fresh one and each save appends a new row rather
		// than replacing one.
		Object[] bindArgs = new Object[] { score.itemId, score.type,
				score.score, score.date, score.elapse, score.wrongs, };

		String sql = "INSERT OR REPLACE INTO user_score"
				+ "(item_id,type,score,date,elapse,wrongs) VALUES"
				+ "( ?, ?, ?, ?, ?, ?)";

		db.execSQL(sql, bindArgs);

		db.close();

		return true;
	}

	private static final String TAG = "UserDBHelper";

	/**
	 * 读取考试记录
	 * 
	 * @return ScoreRecord的列表
	 */
	public List loadScores() {
		List<ScoreRecord> scores = new ArrayList<ScoreRecord>();
		SQLiteDatabase db = getWritableDatabase();
		// Latest exams first, by the stored date value.
		String sql = "SELECT * FROM user_score ORDER BY date DESC";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			ScoreRecord sr = new ScoreRecord();
			sr.id = c.getInt(c.getColumnIndex("id"));
			sr.itemId = c.getInt(c.getColumnIndex("item_id"));
			sr.type = c.getInt(c.getColumnIndex("type"));
			sr.score = c.getInt(c.getColumnIndex("score"));
			sr.date = c.getLong(c.getColumnIndex("date"));
			sr.elapse = c.getLong(c.getColumnIndex("elapse"));
			sr.wrongs = c.getString(c.getColumnIndex("wrongs"));
			scores.add(sr);
		}

		c.close();
		db.close();
		return scores;
	}

	/**
	 * 读取用户数据
	 * 
	 * @return UserData的列表
	 */
	public List loadUserData() {
		List<UserData> datas = new ArrayList<UserData>();
		SQLiteDatabase db = getWritableDatabase();
		// Returns every stored row, flagged or not; a flag reads true only when its text is
		// exactly "1".
		String sql = "SELECT * FROM user_data";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			UserData ud = new UserData();
			ud.id = c.getInt(c.getColumnIndex("id"));
			ud.answer = c.getString(c.getColumnIndex("user_answer"));
			ud.wrong = c.getString(c.getColumnIndex("user_wrong")).equals("1");
			ud.wrongTime = c.getLong(c.getColumnIndex("wrong_time"));
			ud.favorite = c.getString(c.getColumnIndex("user_favorite"))
					.equals("1");
			ud.favoriteTime = c.getLong(c.getColumnIndex("favorite_time"));
			ud.totalTimes = c.getInt(c.getColumnIndex("total_times"));
			ud.rightTimes = c.getInt(c.getColumnIndex("right_times"));
			datas.add(ud);
		}

		c.close();
		db.close();
		return datas;
	}

	private static final String DB_NAME = "userdata.db";

	private static final int DB_VERSION = 1;

	@SuppressWarnings("unused")
	private Context context;
}
