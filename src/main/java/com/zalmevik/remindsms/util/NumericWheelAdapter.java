package com.zalmevik.remindsms.util;

import android.content.Context;
import android.content.res.Resources;

import com.zalmevik.remindsms.R;

/**
 * Wheel adapter over min..max shown as lunar names: index 0 years, 1 months, 2 days. With a leap
 * month the month wheel has 13 slots, the leap slot right after leapMonth.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** Names of the lunar years min..max of the last year adapter built with load set. */
	public static String[] yearname;
	private static String[] monthName;
	private static String[] dayName;
	private static String leap;

	private int minValue;
	private int maxValue;
	private int index;
	private int leapMonth;

	/**
	 * load true reads the names from the resources (and for a year wheel fills yearname); false
	 * reuses those read by an earlier adapter, as the picker does when a wheel changes.
	 */
	public NumericWheelAdapter(int minValue, int maxValue, int index, Context context,
			boolean load, int leapMonth) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.index = index;
		this.leapMonth = leapMonth;
		if (load) {
			Resources res = context.getResources();
			monthName = res.getStringArray(R.array.chinese_number_month);
			dayName = res.getStringArray(R.array.chinese_number_day);
			leap = res.getString(R.string.leap);
			if (index == 0) {
				ToLunarCalendar names = new ToLunarCalendar(context);
				yearname = new String[getItemsCount()];
				for (int i = 0; i < yearname.length; i++) {
					yearname[i] = names.getYearName(minValue + i);
				}
			}
		}
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int item) {
		if (item < 0 || item >= getItemsCount()) {
			return null;
		}
		int value = minValue + item;
		if (index == 0) {
			return yearname[item];
		} else if (index == 1) {
			if (leapMonth != 0 && value > leapMonth) {
				return value == leapMonth + 1 ? leap + monthName[leapMonth - 1] : monthName[value - 2];
			}
			return monthName[value - 1];
		}
		return dayName[value - 1];
	}

	@Override
	public int getMaximumLength() {
		int length = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			length = Math.max(length, getItem(i).length());
		}
		return length;
	}
}
