/*
 * Shows a three-wheel dialog for picking a solar year, month and day between 1920 and 2037, and
 * passes the pick to onSolarDateSetListener. The day wheel is sized from the month: 31 days for
 * months in the big list, 30 for those in the little list, and 28 or 29 for February by the
 * Gregorian leap-year rule. Listeners on the year and month wheels resize the day wheel. The month
 * is zero-based both as given to the constructor and as reported to the listener.
 */
package com.zalmevik.remindsms.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zalmevik.remindsms.R;

import java.util.Arrays;
import java.util.List;

public class SolarDatePickerDialog {

	private static int START_YEAR = 1920; 
	private static int END_YEAR = 2037; 
	private onSolarDateSetListener mCallback;
	private Context mContext;
    private Dialog dialog;  
    private int year;
    private int month;
    private int day;
	
	/**
	 * month is zero-based, since it is used directly as the month wheel item.
	 */
	public SolarDatePickerDialog(Context mContext, onSolarDateSetListener mCallback, int year, int month, int day){
		super();
		this.mContext = mContext;
		this.mCallback = mCallback;
		this.year = year;
		this.month = month;
		this.day = day;
	}
	public interface onSolarDateSetListener{
		 void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}
	public void showDateTimePicker(){
		
		Log.v("Add", "[showDateTimePicker()]" + "the year is:" + year +";" +
								  				"the month is:" + month +";" +
								  				"the day is:" +day);
		// Month numbers are stored as strings, so they are matched against String.valueOf of the
		// one-based month.
		String[] months_big = {"1","3","5","7","8","10","12"};      
		String[] months_little = {"4","6","9","11"};     
		final List<String> list_big = Arrays.asList(months_big);      
		final List<String> list_little = Arrays.asList(months_little);     
        dialog = new Dialog(mContext);  
        dialog.setTitle("请选择日期与时间");  
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.time_layout, null);     

		// 年
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new SolarNumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");	
		// Year y is item y - START_YEAR, so the year must lie in 1920 to 2037.
		wv_year.setCurrentItem(year - START_YEAR);
		
		// 月

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new SolarNumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");	
		wv_month.setCurrentItem(month);
		
		// 日
	    final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
	    wv_day.setCyclic(true);
	    // month + 1 is the one-based month; a month in neither list is February. February has 29
	    // days when the year is divisible by 4 but not by 100, or divisible by 400: 2024 and 2000
	    // get 29 days, 2023 gets 28.
	    if(list_big.contains(String.valueOf(month+1))){     
	    	wv_day.setAdapter(new SolarNumericWheelAdapter(1, 31));   
	     }else if(list_little.contains(String.valueOf(month + 1))){     
	    	 wv_day.setAdapter(new SolarNumericWheelAdapter(1, 30));      
	     }else{     
	                // 闰年     
	              if((year % 4 == 0 && year % 100 != 0) || year % 400 ==0)     
	            	  wv_day.setAdapter(new SolarNumericWheelAdapter(1, 29));     
	              else     
	            	  wv_day.setAdapter(new SolarNumericWheelAdapter(1, 28));      
	     }     
	    wv_day.setLabel("日");     
	    // Day d is item d - 1.
	    wv_day.setCurrentItem(day - 1);

	    OnWheelChangedListener wheelListener_year =new OnWheelChangedListener(){  
            public void onChanged(WheelView wheel, int oldValue, int newValue) {  
            // Rebuilds the day wheel for the month currently shown, applying the leap-year rule to
            // the newly selected year when that month is February.
            int year_num = newValue+START_YEAR;  
            if(list_big.contains(String.valueOf(wv_month.getCurrentItem()+1))){     
	    	  wv_day.setAdapter(new SolarNumericWheelAdapter(1, 31));   
		      }else if(list_little.contains(String.valueOf(wv_month.getCurrentItem()+1))){     
		    	  wv_day.setAdapter(new SolarNumericWheelAdapter(1, 30));      
		      }else{     
		                // 闰年     
		                 if((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 ==0)     
		                 wv_day.setAdapter(new SolarNumericWheelAdapter(1, 29));     
		                 else     
		                 wv_day.setAdapter(new SolarNumericWheelAdapter(1, 28));      
		      }     
		 	}
		 };
		 OnWheelChangedListener wheelListener_month =new OnWheelChangedListener(){  
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {  
	                  // newValue is the new month item, so adding one gives the month number.
	                  int month_num =newValue+1;     
	                  if(list_big.contains(String.valueOf(month_num))){     
	                        wv_day.setAdapter(new SolarNumericWheelAdapter(1, 31));     
	                  }else if(list_little.contains(String.valueOf(month_num))){   
	                       // Before a shorter adapter is set, a selected day past its end is moved
	                       // to the last day: item 29 for a 30-day month, 28 for leap February, 27
	                       // otherwise. So day 31 becomes day 30 when moving to April, and day 30
	                       // becomes day 28 when moving to February of 2023.
	                       if (wv_day.getCurrentItem() > 29){
		                        wv_day.setCurrentItem(29);
		                        wv_day.setAdapter(new SolarNumericWheelAdapter(1, 30));  
	                       }
	                       wv_day.setAdapter(new SolarNumericWheelAdapter(1, 30));  
	                  }else{     
	                       // 闰年     
	                       if(((wv_year.getCurrentItem()+START_YEAR)% 4 == 0 && (wv_year.getCurrentItem()+START_YEAR)% 100 != 0) ||((wv_year.getCurrentItem()+START_YEAR)% 400 ==0)){
	                    	   if (wv_day.getCurrentItem() > 28){
	  	                        wv_day.setCurrentItem(28);
	  	                        wv_day.setAdapter(new SolarNumericWheelAdapter(1, 29));
	  	                       }
	  	                       wv_day.setAdapter(new SolarNumericWheelAdapter(1, 29));  
	                       }
	                      else{
	                    	  if (wv_day.getCurrentItem() > 27){
	    	                        wv_day.setCurrentItem(27);
	    	                        wv_day.setAdapter(new SolarNumericWheelAdapter(1, 28));
	    	                       }
	    	                        wv_day.setAdapter(new SolarNumericWheelAdapter(1, 28));  
	                      }   
	                  }     
	              	}
	      };          
	   wv_year.addChangingListener(wheelListener_year);
	   wv_month.addChangingListener(wheelListener_month);
       // TEXT_SIZE is a field set directly on each wheel.
       int textSize = 12;
       wv_day.TEXT_SIZE = textSize;
       wv_month.TEXT_SIZE = textSize;
       wv_year.TEXT_SIZE = textSize;
       Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
       Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);

       // 确定  
       btn_sure.setOnClickListener(new View.OnClickListener() {
    	   @Override
    	   public void onClick(View v) {
				int solaryear = wv_year.getCurrentItem() + START_YEAR;
				int solarmonth = wv_month.getCurrentItem() + 1;
				int solarday = wv_day.getCurrentItem() + 1;
				Log.d("zjzjzj","solaryear-->" + solaryear);
				Log.d("zjzjzj","solarmonth-->" + solarmonth);
				Log.d("zjzjzj","solarday-->" + solarday);
				// The month is handed back zero-based, one less than the wheel's month number,
				// while the day stays one-based.
				mCallback.onDateSet(solaryear, solarmonth-1, solarday);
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
}
