/*
 * Per-question user state (last answer, wrong and favorite flags, attempt counts) that
 * saveUserData writes and loadUserData reads back from user_data.
 */
package com.ixrevia.db;

/**
 * 用户数据
 */
public class UserData {
	public int id = -1;

	public String answer = "";

	public boolean wrong = false;

	public boolean favorite = false;

	public int totalTimes = 0;

	public int rightTimes = 0;

	/**
	 * Defaults to the creation time, so a newly flagged question sorts first in the newest-first
	 * id lists.
	 */
	public long wrongTime = System.currentTimeMillis();

	public long favoriteTime = System.currentTimeMillis();

	public boolean isNew() {
		// An id below zero marks a record with no question id, which saveUserData refuses to
		// store.
		if (id < 0) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("user_data");
		sb.append(" [id] ");
		sb.append(id);
		sb.append(" [answer] ");
		sb.append(answer);
		sb.append(" [wrong] ");
		sb.append(wrong);
		sb.append(" [wrong_time] ");
		sb.append(wrongTime);
		sb.append(" [favorite] ");
		sb.append(favorite);
		sb.append(" [favorite_time] ");
		sb.append(favoriteTime);
		sb.append(" [total_times] ");
		sb.append(totalTimes);
		sb.append(" [wrong_times] ");
		sb.append(rightTimes);
		return sb.toString();
	}
}
