/*
 * Static helpers for formatting epoch milliseconds in the default time zone, matching the local
 * offset against a device's time zone list, hex SHA-256 digests, today's range in seconds, weekday
 * names, duration text and hiding the soft keyboard. Each formatting call builds its own
 * SimpleDateFormat, so no formatter is shared between calls. The time zone path runs from
 * getTimeZoneIndex or getClosestTimeZoneIndex into findClosestTimeZoneIndex, which compares
 * getTimeZoneOffsetMinutes with each entry read by parseTimeZoneOffset.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import debuglog.DebugLogger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

	/**
	 * Formats the instant in the default zone as eight digits, year then month then day, and logs
	 * the result.
	 */
	public static String formatDateCompact(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(time);
		curDate.setTime(time);
		String showTime = simpleDateFormat.format(curDate);
		DebugLogger.log("IntTransToDatetr: after format time:"+showTime);
		 return showTime;
	}
	
	public static String formatDate(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(time);
		String showTime = simpleDateFormat.format(curDate);
		 return showTime;
	}
	
	public static String formatTime(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(time);
		String showTime = simpleDateFormat.format(curDate);
		 return showTime;
	}

	/**
	 * Writes two lowercase hex digits per byte: negative bytes are lifted by 256 and values below
	 * 16 get a leading zero, so -1 becomes "ff" and 10 becomes "0a".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0"); 
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString();
	}

	/** 获得与当前时区最接近的时区列记中的索引号*/
	public static int getClosestTimeZoneIndex(String[] tm_zone_list) {
		if (tm_zone_list == null || tm_zone_list.length == 0)
			return(-1);
		// DST counts as in effect when the default Calendar reports a positive DST offset at this
		// moment.
		boolean isApplyDST = Calendar.getInstance().get(Calendar.DST_OFFSET) > 0;
		return findClosestTimeZoneIndex(tm_zone_list, isApplyDST);
	}

	/**
	 * 根据设备里的时区列表，找到最接近设置时区的索引
	 * @param tm_zone_list 时区列表
	 * @param isApplyDST 是否使用夏令时
	 * @return 时区的索引
	 */
	public static int findClosestTimeZoneIndex(String[] tm_zone_list, boolean isApplyDST) {
		// tz_prev starts at 100, so only entries within 99 minutes of the local offset can win,
		// and with none that close the result is -1; the strict comparison keeps the first entry
		// on ties. Example: local offset 480 against entries giving 420 and 480 yields differences
		// 60 and 0, so index 1.
		int tz_prev = 100, tz_cur, tz_index = -1;
		if (tm_zone_list == null || tm_zone_list.length == 0)
			return (tz_index);
		// 获得时区值
		int tzMinute = getTimeZoneOffsetMinutes(isApplyDST);
		// 遍历时区数组，找到最接近当前时区的
		for (int i = 0; i < tm_zone_list.length; i++) {
			tz_cur = parseTimeZoneOffset(tm_zone_list[i]);
			tz_cur = Math.abs(tz_cur - tzMinute);
			if (tz_cur < tz_prev) {
				tz_index = i;
				tz_prev = tz_cur;
			}
		}
		return (tz_index);
	}

	// 获得时区值（东区为正，西区为负）
	public static int parseTimeZoneOffset(String tzStr) {
		// Expects the sign at index 3, hours at 4-5 and minutes at 7-8, as in a string shaped like
		// "UTC+05:30", which gives 5*60+30 = 330; any sign other than '+' negates, so "UTC-05:30"
		// gives -330. Shorter strings throw StringIndexOutOfBoundsException and non-digits
		// NumberFormatException.
		int tz = Integer.valueOf(tzStr.substring(4, 6));
		tz *= 60;
		tz += Integer.valueOf(tzStr.substring(7, 9));
		if (!tzStr.substring(3, 4).equals("+")) tz = -tz;
		return(tz);
	}

	public static int getTimeZoneIndex(String[] zoneList){
		return getClosestTimeZoneIndex(zoneList);
	}
	/**
	 * Raw offset of the default zone, plus its DST savings when asked, converted from milliseconds
	 * to minutes, e.g. 28800000 ms becomes 480.
	 */
	public static int getTimeZoneOffsetMinutes(boolean isApplyDST)  {
		int offset = TimeZone.getDefault().getRawOffset();
		if (isApplyDST)
			offset += TimeZone.getDefault().getDSTSavings();
		return(offset / 60000);
	}
	/**
	 * Hashes the UTF-8 bytes into 64 hex characters via bytesToHex; if either checked exception is
	 * caught the empty string is returned.
	 */
	public static String sha256(String str) {
		MessageDigest messageDigest;
		String encodestr = "";
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(str.getBytes("UTF-8"));
			encodestr = bytesToHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodestr;
	}
	/**
	 * Parses today's midnight and 23:59:59 in the default zone, then adds zone and DST offsets, so
	 * the seconds returned are that wall-clock time read as UTC; at UTC+8 local midnight is 16:00
	 * UTC the day before, and adding 8 hours lands on 00:00 UTC of today's date.
	 */
	public static long[] getTodayRangeSeconds() throws ParseException {
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		// Time.month counts from 0, so one is added for the MM field.
		int month = t.month + 1;
		int day = t.monthDay;
		int year = t.year;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");//大小写区分
		String start = String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(year) + " 00:00:00";
		String end = String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(year) + " 23:59:59";
		Calendar calendar = Calendar.getInstance();
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		int offset = zoneOffset + dstOffset;
		return new long[]{
				(simpleDateFormat.parse(start).getTime() + offset)/1000,
				(simpleDateFormat.parse(end).getTime() + offset)/1000
		};
	}

	public static String getDayOfWeekName() {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers days from 1 for Sunday to 7 for Saturday; names are fixed English
		// whatever the locale, and isMonday relies on the exact "Monday" text.
		switch (day) {
		case 1:
			return "Sunday";
		case 2:
			return "Monday";
		case 3:
			return "Tuesday";
		case 4:
			return "Wednesday";
		case 5:
			return "Thursday";
		case 6:
			return "Friday";
		case 7:
			return "Saturday";
		}
		return "";
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no input method service available nothing is done.
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Renders whole seconds as hours and minutes, each padded to two digits, dropping leftover
	 * seconds: 3725 gives "01:02" and 36000 gives "10:00"; hours above 99 keep all their digits.
	 */
	public static String formatDuration(int second) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;

		hour = second / 3600;
		minute = second / 60 % 60;
		if (hour < 10) {
			timeStr = "0" + hour + ":";
		} else {
			timeStr = "" + hour + ":";
		}
		if (minute < 10) {
			timeStr += "0" + minute;
		} else {
			timeStr += "" + minute;
		}
		return timeStr;
	}

	public static boolean isMonday() {
		boolean tag = false;
		String weekDay = getDayOfWeekName();
		if (weekDay.equals("Monday")) {
			tag = true;
		}
		return tag;
	}

	public static String formatDateTime(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(time);
		String showTime = simpleDateFormat.format(curDate);
		return showTime;
	}

	/**
	 * return second
	 */
	public static long parseDateTimeToSeconds(String time) throws ParseException {
		// Parses in the default zone and truncates to whole epoch seconds; text not matching the
		// pattern throws ParseException.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		return simpleDateFormat.parse(time).getTime()/1000;
	}
}
