/*
 * Shows a three-wheel dialog for picking a lunar date and reports the pick back as a solar date.
 * showDateTimePicker converts the stored solar date through SolarToLunar to place the wheels. It
 * rebuilds the month and day wheels whenever the year or month wheel moves. On confirm it converts
 * the selected lunar date back with lunarTosolar before calling onLunarDateSetListener. In a year
 * with a leap month the month wheel has thirteen items, with the leap month right after its
 * ordinary month, and LeapMonthNum carries that month number from the wheel listeners to the
 * confirm handler.
 */
package com.zalmevik.remindsms.util;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zalmevik.remindsms.R;

public class LunarDatePickerDialog {

	private int yearIndex = 0; 
	private int monthIndex = 1; 
	private int dayIndex = 2;
	/**
	 * Item i on the year wheel is year START_YEAR + i, so 1920 is item 0 and 2037 is item 117.
	 */
	private static int START_YEAR = 1920; 
	private static int END_YEAR = 2037; 
	private int year;
	private int month;
	private int day; 
	/**
	 * Leap month of the lunar year on the year wheel, 0 when that year has none. It is set when
	 * the dialog opens and on each year change, and is read by the confirm handler to decode the
	 * month item.
	 */
	private int LeapMonthNum;
	private onLunarDateSetListener mCallBack;
	private Context mContext;
    private Dialog dialog;  
    private SolarToLunar mSolarToLunar;
	
	public LunarDatePickerDialog(Context mContext) {
		super();
		this.mContext = mContext;
		mSolarToLunar = new SolarToLunar(mContext);
	}
	public LunarDatePickerDialog(Context mContext, onLunarDateSetListener li, int year, int month, int day){
		super();
		this.mContext = mContext;
		this.mCallBack = li;
		this.year = year;
		this.month = month;
		this.day = day;
		mSolarToLunar = new SolarToLunar(mContext);
	}

	
	public interface onLunarDateSetListener{
		
		 void onDateSet(int year, int monthOfYear, int dayOfMonth);

	}
	public void show(){
	}
	public void showDateTimePicker(){
		// The stored zero-based month becomes the one-based month that SolarToLunar expects; the
		// field itself changes, so the rest of this method sees the one-based value.
		month++;
		mSolarToLunar.setSolarYear(year);
		mSolarToLunar.setSolarMonth(month);
		mSolarToLunar.setSolarDay(day);
		
        dialog = new Dialog(mContext);  
        dialog.setTitle(mContext.getResources().getString(R.string.datepicker_title));  
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);

		// 年
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, yearIndex, mContext, true, 0));
		wv_year.setCyclic(false);
		int yearindex = 0;
        // The same year name can sit at several indexes of yearname. A match more than two years
        // from the solar year is skipped, the last match within two years wins, and with none item
        // 0 stays. For solar year 2000, a match at index 80 gives 1920 + 80 = 2000 and is kept,
        // while one at index 20 gives 1940 and is dropped.
        String tmp = mSolarToLunar.getLunarYearStr(year, month, day);
        for(int i = 0; i < NumericWheelAdapter.yearname.length; i ++){
        	if(tmp.equals(NumericWheelAdapter.yearname[i])){
        		if(Math.abs(START_YEAR + i - year) > 2){
        			int dropyear = START_YEAR + i;
        			Log.d("checkyear", "drop year-->" + dropyear);
        			continue;
        		}
        		else{
        			yearindex = i;
        		}
        	}
        }
		wv_year.setCurrentItem(yearindex);	
		
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		// lunaryearindex holds the lunar year number itself, the argument getLeapMonth takes.
		int lunaryearindex = mSolarToLunar.getLunarYear(year,month,day);
		LeapMonthNum = mSolarToLunar.getLeapMonth(lunaryearindex);
		if(LeapMonthNum != 0){
			wv_month.setAdapter(new NumericWheelAdapter(1, 13,monthIndex,mContext,true,LeapMonthNum));
			int leapmonth = mSolarToLunar.getLeapMonth(lunaryearindex);
			int lunar_monthnum2 = mSolarToLunar.getLunarMonth2(year,month,day);
			int index = 0;
			// A month equal to minus the leap month marks the leap month, the same encoding the
			// confirm handler builds. Items run 1..leap, then the leap month, then the rest. With
			// leap 4, the leap month goes to item 4 and month 6 goes to item 6.
			if(lunar_monthnum2 + leapmonth == 0){
				index = leapmonth;
			}
			else{
				if(lunar_monthnum2 > leapmonth){
					index = lunar_monthnum2;
				}
				else if(lunar_monthnum2 >= leapmonth){
					index  = lunar_monthnum2 - 1;
				}
				else if (lunar_monthnum2 < leapmonth){
					index  = lunar_monthnum2 - 1;
				}
			}
			wv_month.setCurrentItem(index);
			
		}
		else{
			wv_month.setAdapter(new NumericWheelAdapter(1, 12,monthIndex,mContext,true,LeapMonthNum));
			int index = mSolarToLunar.getLunarMonth2(year,month,day) - 1;

			wv_month.setCurrentItem(index);
		}
		wv_month.setCyclic(true);
		
	    final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
	    wv_day.setCyclic(true);
	    
	    //获取当前月天数
		int lunaryear = mSolarToLunar.getLunarYear(year,month,day);
		int leapmonth2 = mSolarToLunar.getLeapMonth(lunaryearindex);
		int lunar_monthnum22 = mSolarToLunar.getLunarMonth2(year,month,day);
		// index_index is the month's position in the year with the leap month counted as its own
		// slot, the form howMuchLunarMonthDays takes. With leap 4, the leap month is position 5
		// and month 6 is position 7.
		int index_index = 0;
		if(leapmonth2 != 0){
			if(lunar_monthnum22 + leapmonth2 == 0){
				index_index = leapmonth2 + 1;
			}
			else{
				if(lunar_monthnum22 > leapmonth2){
					index_index = lunar_monthnum22 + 1;
				}
				else if (lunar_monthnum22 >= leapmonth2){
					index_index  = lunar_monthnum22;
				}
				else if (lunar_monthnum22 < leapmonth2){
					index_index  = lunar_monthnum22;
				}
		}
			
		}
		else{
			index_index = lunar_monthnum22;
		}
		if(mSolarToLunar.howMuchLunarMonthDays(lunaryear, index_index) == 30){
	    	wv_day.setAdapter(new NumericWheelAdapter(1, 30,dayIndex,mContext,true,leapmonth2));

		}
		else if(mSolarToLunar.howMuchLunarMonthDays(lunaryear, index_index) == 29){
	    	wv_day.setAdapter(new NumericWheelAdapter(1, 29,dayIndex,mContext,true,leapmonth2));

		}
	    wv_day.setCurrentItem(mSolarToLunar.getLunarDay(year,month,day) - 1);
	    
	    OnWheelChangedListener wheelListener_year =new OnWheelChangedListener(){  
            public void onChanged(WheelView wheel, int oldValue, int newValue) {  
				int year_num = newValue+START_YEAR;  
				LeapMonthNum = mSolarToLunar.getLeapMonth(year_num);
				if(LeapMonthNum != 0){
					wv_month.setAdapter(new NumericWheelAdapter(1, 13,monthIndex,mContext,false,LeapMonthNum));

				}
				else{
					// When the new year has no leap month, a thirteenth item is pulled back to
					// item 11 before the twelve-item adapter is set, so the selection stays in
					// range.
					if(wv_month.getCurrentItem() > 11){
						wv_month.setCurrentItem(11,false);
						wv_month.setAdapter(new NumericWheelAdapter(1, 12,monthIndex,mContext,false,LeapMonthNum));
					}
					wv_month.setAdapter(new NumericWheelAdapter(1, 12,monthIndex,mContext,false,LeapMonthNum));

				}
				// Month item + 1 is the position with the leap month counted, which is what
				// getLunarMonthDays reads.
				setDayAdapter(wv_day,wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1);

			}
		};
		
		OnWheelChangedListener wheelListener_month =new OnWheelChangedListener(){  
            public void onChanged(WheelView wheel, int oldValue, int newValue) {  
				setDayAdapter(wv_day,wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1);
            }  
        };  
		
		wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        int textSize = 25;
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        
        Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
        // 确定  
        btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				int lunaryear = wv_year.getCurrentItem() + START_YEAR;
				int lunarmonth;
				// Decodes the item into the month encoding lunarTosolar takes. With leap 4, items
				// 0 to 3 give 1 to 4, item 4 gives -4, and item 6 gives 7 - 1 = 6.
				if(LeapMonthNum != 0){
					int tmp = wv_month.getCurrentItem() + 1;
					if (tmp >= LeapMonthNum){
						if (tmp == LeapMonthNum){
							lunarmonth = tmp;
						}
						else if (tmp == LeapMonthNum + 1){
							lunarmonth = -LeapMonthNum;
						}
						else{
							lunarmonth = tmp -1;
						}
					}
					else{
						lunarmonth = tmp;
					}
				}
				else{
					lunarmonth = wv_month.getCurrentItem() + 1;
				}
				int lunarday = wv_day.getCurrentItem() + 1;
				Time solarTime = mSolarToLunar.lunarTosolar(lunaryear,lunarmonth,lunarday);
				// Time.month is zero-based, so the listener receives a one-based month.
				mCallBack.onDateSet(solarTime.year, solarTime.month + 1, solarTime.monthDay);
				dialog.dismiss();
			}  
        });
          
        // 取消  
        btn_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override  
			public void onClick(View v) {  
				dialog.dismiss();  
			}  
        });  		
		dialog.setContentView(view);  
		dialog.show();
		
	}

	/**
	 * A selected day past the new month's end is moved to the last day before the adapter is
	 * replaced, so day 30 (item 29) becomes item 28 in a 29-day month.
	 */
	public void setDayAdapter(WheelView wv_day, int lunarYear, int lunarMonth){
		int days = getLunarMonthDays(lunarYear,lunarMonth);
		if (wv_day.getCurrentItem() > (days - 1)){
			wv_day.setCurrentItem(days - 1);
			wv_day.setAdapter(new NumericWheelAdapter(1, days,dayIndex,mContext,false,0));
		}
		wv_day.setAdapter(new NumericWheelAdapter(1 , days,dayIndex,mContext,false,0));
	}
	
	/**
	 * Each year's gLunarMonthDay entry is read from bit 15 downward. Position 1 tests bit 15 and
	 * position 13 tests bit 3, and a set bit means 30 days. With an entry of 0x8000, position 1
	 * gives 30 and position 2 gives 29. The index is lunaryear - 1901, so the year must be 1901 or
	 * later and inside the table.
	 */
	public int getLunarMonthDays(int lunaryear,int lunarmonth){
    	int index = lunaryear - 1901;
    	int tmp = ToLunarCalendar.gLunarMonthDay[index];

    	return ((tmp << (lunarmonth - 1)) & 0x8000) != 0 ? 30 : 29;
    }
}
