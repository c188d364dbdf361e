package com.zalmevik.remindsms.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

import com.zalmevik.remindsms.R;

/**
 * Converts a solar date of the lunar years 1901-2050 to the lunar date of the official Chinese
 * calendar. A month slot counts a leap month as its own slot right after the month it repeats.
 */
public class ToLunarCalendar {

	/**
	 * One entry per lunar year from 1901. Bit 0x8000 >> (slot - 1) is set when that slot has 30
	 * days, bits 16-19 hold the leap month (0 for none). Lunar 1901 starts on 1901-02-19.
	 */
	public static int[] gLunarMonthDay = new int[] {
			0x04ae0, 0x0a570, 0x55268, 0x0d260, 0x0d950, 0x46aa8, 0x056a0, 0x09ad0, 0x24ae8, 0x04ae0,  // 1901
			0x6a4d8, 0x0a4d0, 0x0d250, 0x5d528, 0x0b540, 0x0d6a0, 0x296d0, 0x095b0, 0x749b8, 0x04970,  // 1911
			0x0a4b0, 0x5b258, 0x06a50, 0x06d40, 0x4ada8, 0x02b60, 0x09570, 0x24978, 0x04970, 0x664b0,  // 1921
			0x0d4a0, 0x0ea50, 0x56d48, 0x05ad0, 0x02b60, 0x39370, 0x092e0, 0x7c968, 0x0c950, 0x0d4a0,  // 1931
			0x6da50, 0x0b550, 0x056a0, 0x4aad8, 0x025d0, 0x092d0, 0x2c958, 0x0a950, 0x7b4a8, 0x06ca0,  // 1941
			0x0b550, 0x555a8, 0x04da0, 0x0a5b0, 0x352b8, 0x052b0, 0x8a950, 0x0e950, 0x06aa0, 0x6ad50,  // 1951
			0x0ab50, 0x04b60, 0x4a570, 0x0a570, 0x05260, 0x3e930, 0x0d950, 0x75aa8, 0x056a0, 0x096d0,  // 1961
			0x54ae8, 0x04ad0, 0x0a4d0, 0x4d268, 0x0d250, 0x8d528, 0x0b540, 0x0b6a0, 0x696d0, 0x095b0,  // 1971
			0x049b0, 0x4a4b8, 0x0a4b0, 0xab258, 0x06a50, 0x06d40, 0x6ada0, 0x0ab60, 0x09570, 0x54978,  // 1981
			0x04970, 0x064b0, 0x36a50, 0x0ea50, 0x86b28, 0x05ac0, 0x0ab60, 0x59368, 0x092e0, 0x0c960,  // 1991
			0x4d4a8, 0x0d4a0, 0x0da50, 0x25aa8, 0x056a0, 0x7aad8, 0x025d0, 0x092d0, 0x5c958, 0x0a950,  // 2001
			0x0b4a0, 0x4b550, 0x0ad50, 0x955a8, 0x04ba0, 0x0a5b0, 0x652b8, 0x052b0, 0x0a930, 0x474a8,  // 2011
			0x06aa0, 0x0ad50, 0x24da8, 0x04b60, 0x6a570, 0x0a4e0, 0x0d260, 0x5e930, 0x0d530, 0x05aa0,  // 2021
			0x36b50, 0x096d0, 0xb4ae8, 0x04ad0, 0x0a4d0, 0x6d258, 0x0d250, 0x0d520, 0x5daa0, 0x0b5a0,  // 2031
			0x056d0, 0x24ad8, 0x049b0, 0x7a4b8, 0x0a4b0, 0x0aa50, 0x5b528, 0x06d20, 0x0ada0, 0x355b0,  // 2041
	};

	private String[] gan;
	private String[] zhi;
	private String[] monthName;
	private String[] dayName;
	private String leap;
	private int lunarYear;
	private int lunarMonth;
	private int lunarDay;
	private boolean isLeap;

	public ToLunarCalendar(Context context) {
		Resources res = context.getResources();
		gan = res.getStringArray(R.array.gan);
		zhi = res.getStringArray(R.array.zhi);
		monthName = res.getStringArray(R.array.chinese_number_month);
		dayName = res.getStringArray(R.array.chinese_number_day);
		leap = res.getString(R.string.leap);
	}

	/**
	 * Converts the solar date year, month (1-12), day; the getters give the result.
	 */
	public void transform(int year, int month, int day) {
		int offset = (int) (epochDay(year, month, day) - epochDay(1901, 2, 19));
		int y = 1901;
		for (int n; offset >= (n = getLunarYearDays(y)); y++) {
			offset -= n;
		}
		int slot = 1;
		for (int n; offset >= (n = getLunarMonthDays(y, slot)); slot++) {
			offset -= n;
		}
		int leapMonth = GetLeapMonth(y);
		lunarYear = y;
		isLeap = leapMonth != 0 && slot == leapMonth + 1;
		lunarMonth = leapMonth != 0 && slot > leapMonth ? slot - 1 : slot;
		lunarDay = offset + 1;
	}

	private static long epochDay(int year, int month, int day) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
	}

	private int getLunarYearDays(int lunarYear) {
		int days = 0;
		for (int slot = 1; slot <= (GetLeapMonth(lunarYear) == 0 ? 12 : 13); slot++) {
			days += getLunarMonthDays(lunarYear, slot);
		}
		return days;
	}

	/** 29 or 30: the length of month slot (1-13) of lunarYear. */
	public int getLunarMonthDays(int lunarYear, int slot) {
		return (gLunarMonthDay[lunarYear - 1901] & (0x8000 >> (slot - 1))) != 0 ? 30 : 29;
	}

	/** The month that lunarYear repeats as a leap month, or 0. */
	public int GetLeapMonth(int lunarYear) {
		return (gLunarMonthDay[lunarYear - 1901] >> 16) & 0xf;
	}

	public int getLunarYear() {
		return lunarYear;
	}

	/** 1-12, the same for a leap month and the month it repeats. */
	public int getLunarMonth() {
		return lunarMonth;
	}

	/** Like getLunarMonth, but negative for a leap month. */
	public int getLunarMonth2() {
		return isLeap ? -lunarMonth : lunarMonth;
	}

	public int getLunarDay() {
		return lunarDay;
	}

	/** The stem-branch name of the lunar year, e.g. 乙巳 for 2025. */
	public String getLunarYearStr() {
		return getYearName(lunarYear);
	}

	/** The stem-branch name of lunar year year; the lunar year wheel names its items with it. */
	public String getYearName(int year) {
		return gan[(year - 4) % 10] + zhi[(year - 4) % 12];
	}

	/** The lunar date as the date button and the blessing screen show it, e.g. 乙巳年闰六月初一. */
	@Override
	public String toString() {
		return getLunarYearStr() + "年" + (isLeap ? leap : "") + monthName[lunarMonth - 1]
				+ dayName[lunarDay - 1];
	}
}
