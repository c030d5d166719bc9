package com.lantebex.app.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具. "php" 时间为 unix 秒数的字符串.
 */
public class DateUtils {

	/** 年月, 列表按月分组的标题 */
	public static final String DATE_FORMAT_TEAR_MONTH = "yyyy年MM月";
	/** 以 yyyyMMdd 开头 */
	public static final String DATE_FORMAT_DB = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT_DAY = "yyyy-MM-dd";

	private static final String DATE_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

	/** php 时间 -> "yyyy-MM-dd HH:mm:ss" */
	public static String phpToTimeString(String phpTime) {
		return phpToString(phpTime, DATE_FORMAT_TIME);
	}

	/** php 时间按 format 格式化 */
	public static String phpToString(String phpTime, String format) {
		return getStringDate(new Date(Long.parseLong(phpTime) * 1000), format);
	}

	/** 按 format 解析日期, format 为 null 时为 "yyyy-MM-dd HH:mm:ss"; 解析不了时为 null */
	public static Date getDateString(String dateString, String format) {
		if (format == null) {
			format = DATE_FORMAT_TIME;
		}
		try {
			return new SimpleDateFormat(format).parse(dateString);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getStringDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** 当前时间, 秒 */
	public static long getCurrentDate() {
		return System.currentTimeMillis() / 1000;
	}
}
