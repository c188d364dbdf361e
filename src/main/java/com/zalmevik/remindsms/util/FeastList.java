/*
 * Builds lists of feast days, each a map whose "name" key holds the feast name and whose
 * "julianday" key holds its Julian day as a decimal string. Solar feasts come from
 * Feast.solarfeast, a month.day value that is placed in every requested year. Lunar feasts come
 * from Feast.lunarfestsolar, which holds LUNARFEASTCOUNT precomputed solar dates per year from
 * STARTYEAR on. getFeastListInDuration turns a start Julian day and a day count into a year range
 * and a half-open Julian day window, then passes both to getFeastListTmp, which keeps only feasts
 * inside the window. getFeastList returns every feast of a year range unfiltered, and both
 * builders return null for unsupported years.
 */
package com.zalmevik.remindsms.util;

import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class FeastList {
	/**
	 * Size of each year's block in Feast.lunarfestsolar, used as the stride to find a year's first
	 * index.
	 */
	private static int LUNARFEASTCOUNT = 18;// 每年阴历节日数
	/**
	 * Year whose lunar block starts at index 0; also the smallest start year either builder
	 * accepts.
	 */
	private static int STARTYEAR = 2012;// 阴历节日数据起始年份
	/**
	 * Largest end year the builders accept; since end is exclusive, the last year built is ENDYEAR
	 * - 1.
	 */
	private static int ENDYEAR = 2037;// 阴历节日数据结束年份

	/*
	 * 函数功能：给出startjulianday与天数howmuchday，返回这些天数里的节日。
	 */
	public static ArrayList<HashMap<String, String>> getFeastListInDuration(
			int startjulianday, int howmuchday) {
		// Two Julian days get explicit calendar dates instead of setJulianDay. For 2455928 the
		// start day is also moved to 2455929, so feasts on that first day fall outside the window.
		Time starttime = new Time();
		// 以下两个儒略日直接指定日期，不使用setJulianDay
		if (startjulianday == 2456293) {
			starttime.year = 2013;
			starttime.month = 0;
			starttime.monthDay = 1;
		} else if (startjulianday == 2455928) {
			Log.d("zn",
					"[getFeastListInDuration]----------------startjulianday=2455928,so change it 2012.1.2");
			starttime.year = 2012;
			starttime.month = 0;
			starttime.monthDay = 2;
			startjulianday = 2455929;
		} else {
			starttime.setJulianDay(startjulianday);
		}

		Time endtime = new Time();
		// End is start plus howmuchday whole days in milliseconds; e.g. start 2013-01-01 with
		// howmuchday 30 gives 2013-01-31, a day the < test in getFeastListTmp excludes.
		long endtime_mills = starttime.toMillis(false) + DateUtils.DAY_IN_MILLIS
				* howmuchday;// howmuchday天后的时间
		endtime.set(endtime_mills);
		long endjulianday = Time.getJulianDay(endtime_mills, endtime.gmtoff);

		// Adds one to endtime.year because getFeastListTmp treats its end year as exclusive, so
		// the end date's own year is still scanned.
		return getFeastListTmp(starttime.year, endtime.year + 1, startjulianday,
				endjulianday);
	}

	/**
	 * Solar and lunar feasts are built for years start through end - 1. Every entry is added
	 * without filtering.
	 */
	public static ArrayList<HashMap<String, String>> getFeastList(int start,
			int end) {
		// Returns null for a reversed or unsupported range; start == end passes and yields an
		// empty list.
		if (start > end || start < STARTYEAR || end > ENDYEAR)
			return null;

		Time time = new Time();
		ArrayList<HashMap<String, String>> answer = new ArrayList<HashMap<String, String>>();

		int j;
		HashMap<String, String> name_and_julianday;
		// get all the solarfeast;
		for (j = start; j < end; j++)
			for (int i = 0; i < Feast.solarfeast.length; i++) {
				name_and_julianday = new HashMap<String, String>();

				// Each value encodes month.day: for 10.01, month = 10 - 1 = 9 (zero-based) and day
				// = round(1001.0) - 1000 = 1. Rounding before subtracting stops float error such
				// as 1000.9999 from truncating the day.
				int month = (int) (Feast.solarfeast[i]) - 1;
				int tmp = (int) Feast.solarfeast[i];
				int day = Math.round(Feast.solarfeast[i] * 100) - tmp * 100;
				time.year = j;
				time.month = month;
				time.monthDay = day;
				// normalize(true) recomputes the derived fields, ignoring the current DST flag,
				// before the date is converted to millis.
				time.normalize(true);

				long julianday = Time.getJulianDay(time.toMillis(false),
						time.gmtoff);

				name_and_julianday.put("name", Feast.solarfeastname[i]);
				name_and_julianday.put("julianday", julianday + "");
				answer.add(name_and_julianday);
			}

		// get all the lunarfeast;
		for (j = start; j < end; j++) {
			// For example, 2014 starts at 18 * (2014 - 2012) = 36.
			int starttmp = LUNARFEASTCOUNT * (j - STARTYEAR);// 该年在lunarfestsolar中的起始下标
			for (int i = starttmp; i < starttmp + LUNARFEASTCOUNT; i++) {
				HashMap<String, String> lunarname_and_julianday = new HashMap<String, String>();

				int month = (int) (Feast.lunarfestsolar[i] - 1);
				int tmp = (int) Feast.lunarfestsolar[i];
				// Decoded like the solar values; offsets 14 to 17 within a block are the entries
				// moved to year j + 1 below.
				int day = Math.round(Feast.lunarfestsolar[i] * 100) - tmp * 100;

				// 每年最后几个阴历节日落在下一年
				if (i - starttmp > 13)
					time.year = j + 1;
				else
					time.year = j;
				time.month = month;
				time.monthDay = day;
				time.normalize(true);

				long julianday = Time.getJulianDay(time.toMillis(false),
						time.gmtoff);

				// Names are indexed by offset within the block, so one year's LUNARFEASTCOUNT
				// names are reused for every year.
				lunarname_and_julianday.put("name", Feast.lunarfeastname[i - starttmp]);
				lunarname_and_julianday.put("julianday", julianday + "");
				answer.add(lunarname_and_julianday);
			}
		}
		// Only logs each entry; the list is returned unchanged.
		if (answer != null && answer.size() > 0) {

			for (HashMap<String, String> i : answer) {

				Log.w("Holidaydayinfo", "---------------------------->");
				Log.w("Birthdayinfo", "name-->" + i.get("name"));
				Log.w("Birthdayinfo", "number-->" + i.get("julianday"));
				Log.w("Holidaydayinfo", "--------------------------->");

			}
		}
		return answer;
	}

	public static ArrayList<HashMap<String, String>> getFeastListTmp(int start,
			int end, long startjulianday, long endjulianday) {
		if (start > end || start < STARTYEAR || end > ENDYEAR)
			return null;

		Time time = new Time();
		ArrayList<HashMap<String, String>> answer = new ArrayList<HashMap<String, String>>();

		// ////////////////////公历以及阴历 日记生成
		int i = 0;
		int j = 0;
		HashMap<String, String> name_and_julianday = null;
		// get all the solarfeast;
		for (j = start; j < end; j++)
			for (i = 0; i < Feast.solarfeast.length; i++) {
				name_and_julianday = new HashMap<String, String>();
				int month = (int) (Feast.solarfeast[i]) - 1;
				int tmp = (int) Feast.solarfeast[i];
				int day = Math.round(Feast.solarfeast[i] * 100) - tmp * 100;
				time.year = j;
				time.month = month;
				time.monthDay = day;
				time.normalize(true);

				long julianday = Time.getJulianDay(time.toMillis(false),
						time.gmtoff);
				// 只取区间内的节日
				if (julianday >= startjulianday && julianday < endjulianday) {
					name_and_julianday.put("name", Feast.solarfeastname[i]);
					name_and_julianday.put("julianday", julianday + "");
					answer.add(name_and_julianday);
				}

			}

		// get all the lunarfeast;
		for (j = start - 1; j < end + 1; j++) {// 开始的时候，如果开始是2011年年底，而阴历要到2012年初，需要去计算2011年阴历的节日时间
			int starttmp = LUNARFEASTCOUNT * (j - STARTYEAR);// 该年在lunarfestsolar中的起始下标
			// Years before STARTYEAR have no block, so j = start - 1 is skipped when start equals
			// STARTYEAR.
			if (starttmp < 0)
				continue;

			for (i = starttmp; i < starttmp + LUNARFEASTCOUNT; i++) {
				HashMap<String, String> lunarname_and_julianday = new HashMap<String, String>();
				int month = (int) (Feast.lunarfestsolar[i] - 1);
				int tmp = (int) Feast.lunarfestsolar[i];
				int day = Math.round(Feast.lunarfestsolar[i] * 100) - tmp * 100;

				// 每年最后几个阴历节日落在下一年
				if (i - starttmp > 13) {
					time.year = j + 1;
				} else {
					time.year = j;
				}

				time.month = month;
				time.monthDay = day;
				time.normalize(true);
				long julianday = Time.getJulianDay(time.toMillis(false),
						time.gmtoff);

				// Same half-open window as the solar feasts: the start day is kept and the end day
				// is dropped.
				if (julianday >= startjulianday && julianday < endjulianday) {
					lunarname_and_julianday.put("name",
							Feast.lunarfeastname[i - starttmp]);
					lunarname_and_julianday.put("julianday", julianday + "");
					answer.add(lunarname_and_julianday);
				}
			}
		}

		// Logging only; answer is returned as built.
		Log.e("FeastList", "festivalList start--------");
		for (HashMap<String, String> festivalListInfo : answer) {
			String strFestivalName = festivalListInfo.get("name");
			String strFestivalDate = festivalListInfo.get("julianday");
			Log.v("FeastList", "strFestivalName: " + strFestivalName
					+ " strFestivalDate: " + strFestivalDate);
		}
		Log.e("FeastList", "festivalList end--------");
		return answer;
	}
}
