/*
 * One exam result, stored as a user_score row by saveScore and rebuilt by loadScores; the -1 and 0
 * defaults mark fields not yet set.
 */
package com.ixrevia.db;

/**
 * 考试成绩记录
 */
public class ScoreRecord {
	// id
	public int id = -1;

	// int item_id
	public int itemId = -1;

	// int type
	public int type = -1;

	// int score
	public int score = -1;

	// int date
	public long date = 0;

	// int elapse
	public long elapse = 0;

	// string wrongs
	public String wrongs = "";

	/**
	 * Any unset marker makes the record invalid: a new record given only score=90 still fails
	 * because itemId is -1; id and wrongs are not checked.
	 */
	public boolean isInvalid() {
		if (itemId < 0 || type < 0 || score < 0 || date == 0 || elapse == 0) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("score");
		sb.append(" [id] ");
		sb.append(id);
		sb.append(" [item_id] ");
		sb.append(itemId);
		sb.append(" [type] ");
		sb.append(type);
		sb.append(" [score] ");
		sb.append(score);
		sb.append(" [date] ");
		sb.append(date);
		sb.append(" [elapse] ");
		sb.append(elapse);
		sb.append(" [wrongs] ");
		sb.append(wrongs);
		return sb.toString();
	}
}
