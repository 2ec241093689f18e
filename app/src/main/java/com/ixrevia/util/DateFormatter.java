/*
 * Formats epoch milliseconds with the given pattern, using a new formatter on each call in the
 * default locale and time zone.
 */
package com.ixrevia.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatter {
	public static String format(long time, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(time));
	}
}
