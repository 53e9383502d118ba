package com.ZalteZa.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Times of posts and comments as the friend circle shows them. */
public class TimeUtil {

	/**
	 * "yyyy-MM-dd HH:mm:ss" to 刚刚 (under a minute, or later than now), N分钟前, N小时前 (under a
	 * day), 昨天 (the calendar day before), or else the date "yyyy-MM-dd". Text that is no such
	 * time comes back as it is.
	 */
	public static String timeAgo(String dateTime) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
		} catch (ParseException e) {
			return dateTime;
		}
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		}
		if (seconds < 60 * 60) {
			return seconds / 60 + "分钟前";
		}
		if (seconds < 24 * 60 * 60) {
			return seconds / (60 * 60) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String text = day.format(date);
		if (text.equals(day.format(yesterday.getTime()))) {
			return "昨天";
		}
		return text;
	}
}
