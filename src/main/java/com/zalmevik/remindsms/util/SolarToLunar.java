/*
 * Converts between solar and lunar dates by delegating to one ToLunarCalendar. Each query first
 * calls transform with a solar year, one-based month and day, then reads one result, so every
 * result belongs to the latest transform on that shared converter. For the reverse direction,
 * lunarTosolar scans solar days near a first guess until one converts to the requested lunar date.
 * The anniversary helpers are built on lunarTosolar.
 */
package com.zalmevik.remindsms.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;

public class SolarToLunar {
	private int solarYear;
	private int solarMonth;
	private int solarDay;
	private Context mContext;
	private ToLunarCalendar mToLunarCalendar;
	
	public SolarToLunar(Context mContext){
		super();
		this.mContext = mContext;
		mToLunarCalendar = new ToLunarCalendar(mContext);
	}
	public void setSolarYear(int sYear){
		solarYear = sYear;
	}
	
	public void setSolarMonth(int sMonth){
		solarMonth = sMonth;
	}

	public void setSolarDay(int sDay){
		solarDay = sDay;
	}
	
	public int getSolarYear(){
		return solarYear;
	}
	
	public int getSolarMonth(){
		return solarMonth;
	}

	public int getSolarDay(){
		return solarDay;
	}
	
	public String getLunarYearString(int year, int month, int day){
		Log.d("change10",year + " " + month + " " + day);
		mToLunarCalendar.transform(year, month, day);
		return mToLunarCalendar.getLunarYearStr();
	}

	public int getLunarYear(int year, int month, int day){
				
		mToLunarCalendar.transform(year, month, day);
		return mToLunarCalendar.getLunarYear();
	}
	public int getLunarDay(int year, int month, int day){
		
		mToLunarCalendar.transform(year, month, day);
		return mToLunarCalendar.getLunarDay();		
	}

	public int howMuchLunarMonthDays(int lunaryear,int lunarmonth){
		return mToLunarCalendar.getLunarMonthDays(lunaryear, lunarmonth);
	}
	
	public int getLeapMonth(int lunarYear){
		return mToLunarCalendar.GetLeapMonth(lunarYear);
	}
	
	public int getLunarMonth(int year, int month, int day){
		mToLunarCalendar.transform(year, month, day);
		return mToLunarCalendar.getLunarMonth();
	}
	
	/**
	 * lunarTosolar compares against this value when searching, so a month passed to it must use
	 * the same encoding.
	 */
	public int getLunarMonth2(int year, int month, int day){
		mToLunarCalendar.transform(year, month, day);
		return mToLunarCalendar.getLunarMonth2();
	}
	
	public String getLunarYearStr(int year, int month, int day){
		mToLunarCalendar.transform(year, month, day);
		return mToLunarCalendar.getLunarYearStr();
	}
	public String test (int year, int month, int day){
		String yearstr  = getLunarYear(year, month, day)+"";
		String monthstr = getLunarMonth2(year, month, day)+"";
		String daystr = getLunarDay(year, month, day)+"";
		Log.d("test","year--->" + yearstr);
		Log.d("test","month--->" + monthstr);
		Log.d("test","day--->" + daystr);
		return yearstr + monthstr + daystr;
	}
	
	/**
	 * Time.month is zero-based, so one is added before transform; the text is what
	 * ToLunarCalendar.toString gives for that date.
	 */
	public String getLunarDate(int julianday){
		Time time = new Time();
		time.setJulianDay(julianday);
		mToLunarCalendar.transform(time.year, time.month + 1,time.monthDay);

		return mToLunarCalendar.toString();
		
	}
	
	/**
	 * Builds the lookup key for lunarTosolar: the lunar year, month and day of a solar Time joined
	 * as text, so 2023, 5, 12 gives "2023512".
	 */
	public String lunarTosolar2(Time time){
		String yearstr2 = getLunarYear(time.year, time.month + 1, time.monthDay)+"";
		String monthstr2 = getLunarMonth2(time.year , time.month + 1, time.monthDay)+"";
		String daystr2 = getLunarDay(time.year, time.month + 1, time.monthDay)+"";
		return yearstr2 + monthstr2 + daystr2;
	}
	    /*use for change solar date*/
		public Time lunarTosolar(int lunaryear,int lunarmonth,int lunarday){
			// The target key is built the same way and keeps a minus sign: 2023, -2, 15 gives
			// "2023-215".
			String temp = lunaryear+""+lunarmonth+""+lunarday;
			Time firstTestDay = new Time();
			int tmp_month;
			if (lunarmonth < 0){
				tmp_month = -lunarmonth;
			}
			else{
				tmp_month = lunarmonth;
			}
			// The first guess is the solar date with the same numbers, using the month's absolute
			// value. Time.set takes day, zero-based month and year, and normalize rolls an
			// out-of-range day into the next month.
			firstTestDay.set(lunarday  , tmp_month -1,  lunaryear);
			firstTestDay.normalize(true);
			String str2 = null;
			Time tmp_forward = new Time();
			// Up to 90 days forward and then up to 90 back are each converted to a key and
			// compared, so a match after the guess wins over one before it. With no match in
			// either window the method returns null. A match returns the loop's own Time object.
			for(int i = 0;i < 90 ; i ++){
				tmp_forward.set(firstTestDay.toMillis(true) + (DateUtils.DAY_IN_MILLIS*i));
				str2 = lunarTosolar2(tmp_forward);
				if(str2.equals(temp)){
					return tmp_forward;
				}
			}
			Time tmp_back = new Time();
			for(int i = 0;i < 90 ; i ++){
				tmp_back.set(firstTestDay.toMillis(true) - (DateUtils.DAY_IN_MILLIS*i));
				str2 = lunarTosolar2(tmp_back);
				if(str2.equals(temp)){
					return tmp_back;
				}
			}
			return null;
		}

	/**
	 * One entry per successive lunar year, starting at the lunar year of julianday. A year that
	 * lacks the leap month takes the day in the ordinary month, and one that lacks day 30 takes
	 * day 29. howMuchYear of zero or less gives an empty list.
	 */
	public ArrayList<Time> getSolarDateList(int julianday ,  int howMuchYear){
		Time time = new Time();
		time.setJulianDay(julianday);

		int lunaryear = getLunarYear(time.year, time.month + 1, time.monthDay);
		int lunarmonth = getLunarMonth2(time.year, time.month + 1, time.monthDay);
		int lunarday = getLunarDay(time.year, time.month + 1, time.monthDay);
		
		ArrayList<Time> tmp = new ArrayList<Time>();
		// Only the lunar year advances, and the month and day of julianday stay fixed. If all
		// three conversions fail, null is added for that year.
		for (int i = 0; i < howMuchYear; i ++){
			Time solartime = lunarTosolar(lunaryear, lunarmonth, lunarday);
			if (solartime == null) solartime = lunarTosolar(lunaryear, Math.abs(lunarmonth), lunarday);
			if (solartime == null) solartime = lunarTosolar(lunaryear, Math.abs(lunarmonth), 29);
			tmp.add(solartime);
			lunaryear ++;
		}
		return tmp;
		
	}
	
	public Time getSameLunarDayInNextYear(int julianday ,int compareday){
		Time answer = null;
		// When julianday is before compareday, the lunar month and day of julianday are placed in
		// the lunar year of compareday and moved one lunar year on if that falls before
		// compareday. For example, lunar 3-10 with compareday later in that lunar year gives 3-10
		// of the next lunar year. Otherwise julianday's own date is returned. A failed first
		// conversion gives null.
		if (julianday < compareday){// if this anniversary reminder is before  
			Time time = new Time();
			time.setJulianDay(julianday);

			int lunarMonth = getLunarMonth2(time.year, time.month + 1, time.monthDay);
			int lunarDay = getLunarDay(time.year, time.month + 1, time.monthDay);
			Log.d("zhaona123","lunarMonth" + lunarMonth);
			Log.d("zhaona123","lunarDay" + lunarDay);
			
			Time time2 = new Time();
			time2.setJulianDay(compareday);
			Log.v("zhaona123", "time2:" + time2);

			int lunarYear = getLunarYear(time2.year, time2.month+1, time2.monthDay);
			Time time3 = lunarTosolar(lunarYear,lunarMonth,lunarDay);
			Log.d("zhaona123", "time3------->" + time3);
			if (time3 == null){
				answer = null;
			}
			else{
				if(time3.before(time2)){
					answer = lunarTosolar(lunarYear+1,lunarMonth,lunarDay);
				}
				else{
					answer = lunarTosolar(lunarYear,lunarMonth,lunarDay);
				}
				Log.d("zhaona123","yearstr2" + lunarYear);												    
				Log.v("zhaona123", "answer:" + answer);

			 
			}
		}
		else{
			 answer = new Time();
			 answer.setJulianDay(julianday);
		}
		return answer;
	}
	

	
	public String getSameLunarDayInNextYear_String (int julianday ,int compareday){
		String answer;
		Time time = getSameLunarDayInNextYear(julianday,compareday);
		// A null Time stays null; otherwise it goes back to a Julian day using its own gmtoff and
		// is formatted through getLunarDate.
		answer = time == null ? null : getLunarDate(Time.getJulianDay(time.toMillis(true),time.gmtoff));
		return answer;
	}
}
