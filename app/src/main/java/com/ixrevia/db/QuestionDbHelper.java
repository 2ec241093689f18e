/*
 * Reads the question bank from ixrevia2015.db: questions, the app config row, subjects, catalogs
 * and the province, city and school lists. Every public method opens the database, runs one or
 * more SELECTs, copies each cursor row into a plain object or string, then closes the cursor and
 * the database, so no connection or state is shared between calls. Question rows all pass through
 * readQuestion. Id lists are spliced into the SQL text, so callers pass them already bracketed,
 * such as "(0,1)", except countQuestions, which adds the brackets itself.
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
 * 应用数据库访问类
 */
public class QuestionDbHelper extends SQLiteOpenHelper
{
	/**
	 * Only records the file name and version; the database itself is opened later by each
	 * getWritableDatabase call.
	 */
	public QuestionDbHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Creates no tables, so every query here depends on question, config, item, catalog, province,
	 * city and school already existing in the database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// empty implement
	}

	/**
	 * Does nothing, so raising DB_VERSION changes no schema or data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// empty implement
	}

	/**
	 * Maps one question row onto a Question; columns item1 to item4 become optionA to optionD and
	 * explain becomes explanation. The cursor must already sit on a row, which each caller's
	 * moveToNext loop ensures.
	 */
	private Question readQuestion(Cursor c)
	{
		Question q = new Question();
		q.id = c.getInt(c.getColumnIndex("id"));
		q.content = c.getString(c.getColumnIndex("question"));
		q.answerKey = c.getInt(c.getColumnIndex("answer"));
		q.imageType = c.getString(c.getColumnIndex("image"));
		q.type = c.getInt(c.getColumnIndex("type"));
		q.optionA = c.getString(c.getColumnIndex("item1"));
		q.optionB = c.getString(c.getColumnIndex("item2"));
		q.optionC = c.getString(c.getColumnIndex("item3"));
		q.optionD = c.getString(c.getColumnIndex("item4"));
		q.carpassid = c.getInt(c.getColumnIndex("carpassid"));
		q.selectid = c.getInt(c.getColumnIndex("selectid"));
		q.chapterid = c.getInt(c.getColumnIndex("chapterid"));
		q.explainId = c.getInt(c.getColumnIndex("explainid"));
		q.explanation = c.getString(c.getColumnIndex("explain"));
		return q;
	}

	/**
	 * 返回题目数量
	 * 
	 * @param carpassid
	 *            车型id组成的列表
	 */
	public int countQuestions(String carpassid)
	{
		// Expects the ids without brackets because they are added here: "0,1" gives SELECT
		// COUNT(id) FROM question WHERE carpassid IN (0,1).
		StringBuilder sb = new StringBuilder("SELECT COUNT(id) FROM question");
		sb.append(" WHERE carpassid IN (");
		sb.append(carpassid);
		sb.append(")");

		SQLiteDatabase db = getWritableDatabase();
		String sql = sb.toString();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		// COUNT returns a single row even when no question matches, so the result is then 0.
		if (c.moveToFirst())
		{
			count = c.getInt(0);
		}

		c.close();
		db.close();
		return count;
	}

	public AppConfig loadConfig()
	{
		// Only the first config row is read; when the table is empty the AppConfig defaults come
		// back unchanged.
		SQLiteDatabase db = getWritableDatabase();

		String sql = "SELECT * FROM config";
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);

		AppConfig cfg = new AppConfig();
		if (c.moveToFirst())
		{
			cfg.title = c.getString(c.getColumnIndex("title"));
			cfg.version = c.getString(c.getColumnIndex("version"));
			// autonext is stored as text: only "1" turns autoNext on, and any other value leaves
			// it off.
			cfg.autoNext = c.getString(c.getColumnIndex("autonext")).equals("1");
			cfg.dataType = c.getString(c.getColumnIndex("datatype"));
		}

		c.close();
		db.close();
		return cfg;
	}

	/**
	 * 随机选取考试题目
	 * 
	 * @param carpassIds
	 *            车型id组成的列表， 比如(0, 1)
	 * @param examType
	 *            0: 取type=0的题40道、type=1的题60道；其他: 取type=0、1、2的题各15、25、10道
	 */
	public List loadRandomQuestions(String carpassIds, int examType)
	{
		// Each type is drawn by its own random query and the groups are appended in turn, so the
		// list is grouped by type, not shuffled across types. The total is at most 100 for exam
		// type 0 and 50 otherwise; a type with fewer matching rows just yields fewer.
		List<Question> qes = new ArrayList<Question>();

		SQLiteDatabase db = getWritableDatabase();

		String sql;
		if (examType == 0)
		{
			sql = "SELECT * FROM question WHERE type=0 AND carpassid IN " + carpassIds
					+ " ORDER BY RANDOM() LIMIT 40";
			Logger.debug(TAG, "excute sql " + sql);
			Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext())
			{
				qes.add(readQuestion(c));
			}
			c.close();

			sql = "SELECT * FROM question WHERE type=1 " + " AND carpassid IN " + carpassIds
					+ " ORDER BY RANDOM() LIMIT 60";
			Logger.debug(TAG, "excute sql " + sql);

			c = db.rawQuery(sql, null);
			while (c.moveToNext())
			{
				qes.add(readQuestion(c));
			}

			c.close();
		}
		else
		{
			//   type = 0      15
			//   type = 1      25
			//   type = 2      10
			sql = "SELECT * FROM question WHERE type=0 " + " AND carpassid IN " + carpassIds
					+ " ORDER BY RANDOM() LIMIT 15";
			Logger.debug(TAG, "excute sql " + sql);
			Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext())
			{
				qes.add(readQuestion(c));
			}
			c.close();

			sql = "SELECT * FROM question WHERE type=1 " + " AND carpassid IN " + carpassIds
					+ " ORDER BY RANDOM() LIMIT 25";
			Logger.debug(TAG, "excute sql " + sql);

			c = db.rawQuery(sql, null);
			while (c.moveToNext())
			{
				qes.add(readQuestion(c));
			}
			
			c.close();
			
			sql = "SELECT * FROM question WHERE type=2 " + " AND carpassid IN " + carpassIds
					+ " ORDER BY RANDOM() LIMIT 10"; 
			Logger.debug(TAG, "excute sql " + sql);

			c = db.rawQuery(sql, null);
			while (c.moveToNext())
			{
				qes.add(readQuestion(c));
			}

			c.close();
		}

		db.close();

		return qes;
	}

	/**
	 * 按章节获取题目
	 * 
	 * @param chapterIds
	 *            章节id列表
	 * @param carpassIds
	 *            车型id列表
	 * @return 题目列表
	 */
	public List loadChapterQuestions(String chapterIds, String carpassIds)
	{
		String sql;
		// Both lists go straight into the SQL text, so each must be bracketed, e.g. "(3)" and
		// "(0,20)"; rows come in SQLite's own order.
		sql = "SELECT * FROM question WHERE chapterid IN " + chapterIds + " AND carpassid IN " + carpassIds;

		List<Question> qes = new ArrayList<Question>();
		SQLiteDatabase db = getWritableDatabase();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			qes.add(readQuestion(c));
		}

		c.close();
		db.close();
		return qes;
	}

	/**
	 * 专项练习
	 * 
	 * @param selectIds
	 * @param carpassIds
	 * @param cmd
	 *            0: 随机排序
	 */
	public List loadSelectQuestions(String selectIds, String carpassIds, int cmd)
	{
		String sql = "SELECT * FROM question WHERE selectid IN " + selectIds + " AND carpassid IN " + carpassIds;
		// With cmd 0 the rows are shuffled; any other value adds no ORDER BY, leaving the order to
		// SQLite.
		if (cmd == 0)
		{
			sql += " ORDER BY RANDOM()";
		}
		List<Question> qes = new ArrayList<Question>();
		SQLiteDatabase db = getWritableDatabase();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			qes.add(readQuestion(c));
		}

		c.close();
		db.close();
		return qes;
	}

	/**
	 * 从数据库获取所有科目
	 * 
	 * @return 科目列表
	 */
	public List<ChapterInfo> loadItems()
	{
		// Reads every item row into a ChapterInfo, including its exam type and carpassids text.
		List<ChapterInfo> items = new ArrayList<ChapterInfo>();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT * FROM item";
		Cursor c = db.rawQuery(sql, null);

		Logger.debug(TAG, "excute sql " + sql);

		while (c.moveToNext())
		{
			ChapterInfo info = new ChapterInfo();
			info.id = c.getInt(c.getColumnIndex("id"));
			info.name = c.getString(c.getColumnIndex("name"));
			info.intro = c.getString(c.getColumnIndex("intro"));
			info.examType = c.getInt(c.getColumnIndex("examtype"));
			info.carpassIds = c.getString(c.getColumnIndex("carpassids"));
			items.add(info);
		}

		c.close();
		db.close();
		return items;
	}

	/**
	 * 获取专项题库列表
	 * 
	 * @param carpassid
	 */
	public List<CatalogEntry> loadSelectCatalogs(String carpassid)
	{
		List<CatalogEntry> catalogs = new ArrayList<CatalogEntry>();

		// Keeps only 'select' catalogs that at least one question for the given carpassid list
		// points to through selectid, so empty categories are hidden; the list must be bracketed.
		String sql = "SELECT * FROM catalog WHERE type='select'";
		sql += " AND id in(SELECT " + "selectid FROM question WHERE carpassid IN " + carpassid
				+ " GROUP BY selectid )";

		SQLiteDatabase db = getWritableDatabase();
		Logger.debug(TAG, "excute sql " + sql);

		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			CatalogEntry ce = new CatalogEntry();
			ce.id = c.getInt(c.getColumnIndex("id"));
			ce.name = c.getString(c.getColumnIndex("name"));
			ce.type = c.getString(c.getColumnIndex("type"));
			ce.rank = c.getInt(c.getColumnIndex("rank"));
			catalogs.add(ce);
		}

		c.close();
		db.close();

		return catalogs;
	}

	/**
	 * 获取省份列表
	 */
	public List loadProvinces()
	{
		List<String> provinces = new ArrayList<String>();

		// Returns one string per province row, in the order SQLite returns them.
		String sql = "select * from province";

		SQLiteDatabase db = getWritableDatabase();
		Logger.debug(TAG, "excute sql " + sql);

		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			String province = c.getString(c.getColumnIndex("province"));
			provinces.add(province);
		}

		c.close();
		db.close();

		return provinces;
	}

	/**
	 * 获取城市列表
	 */
	public List loadCities(String province)
	{
		List<String> cities = new ArrayList<String>();

		String sql = "select * from city where province=?;";

		SQLiteDatabase db = getWritableDatabase();
		Logger.debug(TAG, "excute sql " + sql);

		// The name is bound as a parameter rather than spliced in; String.valueOf turns a null
		// province into the text "null".
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(province) });
		while (c.moveToNext())
		{
			String city = c.getString(c.getColumnIndex("city"));
			cities.add(city);
		}

		c.close();
		db.close();

		return cities;
	}

	/**
	 * 获取学校列表
	 */
	public List loadSchools(String province, String city)
	{
		String sql = "select * from school where province=? AND city=?;";

		List<String> schools = new ArrayList<String>();

		SQLiteDatabase db = getWritableDatabase();
		Logger.debug(TAG, "excute sql " + sql);

		// Both filters must match, so a city name shared by two provinces returns only the schools
		// of the given province.
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(province), String.valueOf(city) });
		while (c.moveToNext())
		{
			String school = c.getString(c.getColumnIndex("school"));
			schools.add(school);
		}

		c.close();
		db.close();

		return schools;
	}

	/**
	 * 获取章节题库列表
	 */
	public List<CatalogEntry> loadChapterCatalogs(String carpassids)
	{
		String sql = "SELECT * FROM catalog WHERE type='chapter'";
		// Same filter as loadSelectCatalogs, but for 'chapter' catalogs matched through chapterid.
		sql += " AND id in(SELECT " + "chapterid FROM question WHERE carpassid IN " + carpassids
				+ " GROUP BY chapterid )";

		List<CatalogEntry> catalogs = new ArrayList<CatalogEntry>();
		SQLiteDatabase db = getWritableDatabase();
		Logger.debug(TAG, "excute sql " + sql);

		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			CatalogEntry ce = new CatalogEntry();
			ce.id = c.getInt(c.getColumnIndex("id"));
			ce.name = c.getString(c.getColumnIndex("name"));
			ce.type = c.getString(c.getColumnIndex("type"));
			ce.rank = c.getInt(c.getColumnIndex("rank"));
			catalogs.add(ce);
		}

		c.close();
		db.close();

		return catalogs;
	}

	/**
	 * 根据id读取题目
	 * 
	 * @param ids
	 *            id的元组，如(1,2,3,4,5)
	 */
	public List loadQuestionsByIds(String ids)
	{
		StringBuilder sb = new StringBuilder("SELECT * FROM question");
		// ids must carry its brackets, e.g. "(1,2,3)"; the result follows SQLite's order, not the
		// order of the ids, a repeated id yields its question once, and "()" matches nothing.
		sb.append(" WHERE id IN ");
		sb.append(ids);

		List<Question> qes = new ArrayList<Question>();

		SQLiteDatabase db = getWritableDatabase();
		String sql = sb.toString();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			qes.add(readQuestion(c));
		}

		c.close();
		db.close();
		return qes;
	}

	/**
	 * 按车型随机读取10道题
	 * 
	 * @param carpassid
	 *            车型id列表
	 */
	public List loadRandomQuestionsByPass(String carpassid) 
	{
		StringBuilder sb = new StringBuilder("SELECT * FROM question");
		sb.append(" WHERE carpassid IN ");
		sb.append(carpassid);
		// Any 10 questions across all types for the given bracketed carpassid list, fewer if fewer
		// exist.
		sb.append(" ORDER BY RANDOM() LIMIT 10"); 

		List<Question> qes = new ArrayList<Question>();

		SQLiteDatabase db = getWritableDatabase();
		String sql = sb.toString();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			qes.add(readQuestion(c));
		}

		c.close();
		db.close();
		return qes;
	}
	
	/**
	 * 按车型读取题目
	 * 
	 * @param carpassid
	 *            车型id列表，比如(0,20)
	 */
	public List loadQuestionsByPass(String carpassid)
	{
		StringBuilder sb = new StringBuilder("SELECT * FROM question");
		sb.append(" WHERE carpassid IN ");
		// Same filter with no limit or ordering, so every matching question is returned.
		sb.append(carpassid);

		List<Question> qes = new ArrayList<Question>();

		SQLiteDatabase db = getWritableDatabase();
		String sql = sb.toString();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			qes.add(readQuestion(c));
		}

		c.close();
		db.close();
		return qes;
	}

	/**
	 * 按车型读取题目，随机排序
	 * 
	 * @param carpassid
	 *            车型id列表，比如(0,20)
	 */
	public List loadShuffledQuestionsByPass(String carpassid)
	{
		StringBuilder sb = new StringBuilder("SELECT * FROM question");
		sb.append(" WHERE carpassid IN ");
		sb.append(carpassid);
		// Same as loadQuestionsByPass with the whole result shuffled.
		sb.append(" ORDER BY RANDOM()");

		List<Question> qes = new ArrayList<Question>();

		SQLiteDatabase db = getWritableDatabase();
		String sql = sb.toString();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			qes.add(readQuestion(c));
		}

		c.close();
		db.close();
		return qes;
	}

	/**
	 * 根据id列表读取题目
	 * 
	 * @param ids
	 *            id列表
	 */
	public List loadQuestionsByIdList(String ids)
	{
		StringBuilder sb = new StringBuilder("SELECT * FROM question");
		// Builds the same query as loadQuestionsByIds; ids must include its brackets.
		sb.append(" WHERE id IN ");
		sb.append(ids);

		List<Question> qes = new ArrayList<Question>();

		SQLiteDatabase db = getWritableDatabase();
		String sql = sb.toString();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			qes.add(readQuestion(c));
		}

		c.close();
		db.close();
		return qes;
	}

	/**
	 * 根据id列表读取题目
	 * 
	 * @param ids
	 *            id列表，比如(0,20)
	 */
	public List loadQuestionsByIdRange(String ids)
	{
		StringBuilder sb = new StringBuilder("SELECT * FROM question");
		// This is an IN list like loadQuestionsByIds, so "(0,20)" selects ids 0 and 20 only, not
		// the ids between them.
		sb.append(" WHERE id IN ");
		sb.append(ids);

		List<Question> qes = new ArrayList<Question>();

		SQLiteDatabase db = getWritableDatabase();
		String sql = sb.toString();
		Logger.debug(TAG, "excute sql " + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
		{
			qes.add(readQuestion(c));
		}

		c.close();
		db.close();
		return qes;
	}

	/**
	 * File name and version handed to SQLiteOpenHelper in the constructor.
	 */
	private static final String DB_NAME = "ixrevia2015.db";

	private static final int DB_VERSION = 1;

	private static final String TAG = "AppDBHelper";
}
