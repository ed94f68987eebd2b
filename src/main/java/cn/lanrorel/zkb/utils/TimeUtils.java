/*
 * Static date helpers: getTime turns a past epoch-millisecond value into a relative Chinese label,
 * and the rest convert between String, Date and long through SimpleDateFormat in the default time
 * zone. The conversions chain together, so longToString goes long to Date to String, and
 * stringToLong goes String to Date to long.
 */
package cn.lanrorel.zkb.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/**
	 * 转换成几天前
	 */
	public static String getTime(long incidentTime) {
		String result = null;
		Time now = new Time();
		now.setToNow();
		// Elapsed whole seconds. If incidentTime lies in the future this is negative, no branch
		// above matches, and the last branch labels it with a negative number of seconds.
		long seconds = (now.toMillis(false) - incidentTime) / 1000;
		// Units are fixed lengths: a year is 365 days and a month is 30 days. Example: 90000
		// seconds fails the year and month tests, passes 86400, and gives 90000/86400 = 1, so
		// "1天前".
		if (seconds >= 365 * 24 * 3600) {
			result = String.valueOf(seconds / (365 * 24 * 3600))
					+ "年前";
		} else if (seconds >= 30 * 24 * 3600) {
			result = String.valueOf(seconds / (30 * 24 * 3600))
					+ "月前";
		} else if (seconds >= 24 * 3600) {
			result = String.valueOf(seconds / (24 * 3600))
					+ "天前";
		} else if (seconds >= 3600) {
			result = String.valueOf(seconds / 3600) + "小时前";
		} else if (seconds >= 60) {
			result = String.valueOf(seconds / 60)
					+ "分钟前";
		} else {
			result = String.valueOf(seconds)
					+ "秒前";
		}
		return result;
	}

	/**
	 * Parses the fixed pattern "yyyy/MM/dd HH:mm:ss" to epoch milliseconds; on a parse failure the
	 * stack trace is printed and 0 is returned instead of throwing.
	 */
	public static long changDate(String strTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date currentTime = null;
		try {
			currentTime = formatter.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (currentTime == null) {
			return 0;
		}
		return currentTime.getTime();

	}

	public static String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	public static String longToString(long currentTime, String formatType)
			throws ParseException {
		Date date = longToDate(currentTime, formatType); // long类型转成Date类型
		return dateToString(date, formatType); // date类型转成String
	}

	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		return formatter.parse(strTime);
	}

	/**
	 * Formats and then reparses, so any field missing from formatType is dropped. Example: with
	 * "yyyy-MM-dd" the result is midnight of that day in the default zone.
	 */
	public static Date longToDate(long currentTime, String formatType)
			throws ParseException {
		Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
		String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
		return stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
	}

	public static long stringToLong(String strTime, String formatType)
			throws ParseException {
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		if (date == null) {
			return 0;
		} else {
			return dateToLong(date); // date类型转成long类型
		}
	}

	public static long dateToLong(Date date) {
		return date.getTime();
	}

}
