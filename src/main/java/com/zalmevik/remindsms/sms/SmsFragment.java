/*
 * Lists holidays that fall within one year from today, with their dates and sorted by day, and
 * opens FestivalSmsActivity when one is tapped. onCreate builds the comparator first, because
 * onActivityCreated later calls getData, which sorts with it. getData reads the shared
 * RemindSms.mHolidaylist and keeps the entries whose Julian day lies in the window. It formats
 * each date and stores the day as a Long for sorting.
 */
package com.zalmevik.remindsms.sms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.RemindSms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SmsFragment extends ListFragment 
{
	private static final String TAG = "*SmsFragment*";
	private static final boolean D = true;//local debug flag
	private SimpleAdapter adapter = null;
	private List <Map<String, Object>>list = null;
	private ArrayList<FestivalList> festivalListArray = new ArrayList<FestivalList>();
	/**
	 * Ordering for getData's sort; initComponent must set it before getData runs.
	 */
	private Comparator<Object> comp;  
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		initComponent();
	}


	@Override
    public View onCreateView
    (
		LayoutInflater inflater, 
		ViewGroup container, 
		Bundle savedInstanceState
	) 
	{
		if(D) Log.d(TAG, "SmsFragment onCreateView");

		//attach the activity_sms.xml to the view
        View mView = inflater.inflate(R.layout.activity_sms, container, false);
		
		return mView;	
	}

	@Override
	public void onDestroyView() {
		if(D) Log.d(TAG, "SmsFragment onDestroyView");
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() 
	{
		if(D) Log.d(TAG, "SmsFragment onDestroy");
		
		super.onDestroy();
	}

	@Override
	public void onPause() 
	{
		if(D) Log.d(TAG, "SmsFragment onPause");
		
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		if(D) Log.d(TAG, "SmsFragment onResume");
		
		super.onResume();
	}

	@Override
	public void onDetach() 
	{
		if(D) Log.d(TAG, "SmsFragment onDetach");
		
		super.onDetach();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		// The tapped row's map holds the holiday name under "festival", so the log shows that
		// name.
		if(D) Log.d(TAG, list.get(position).get("festival")+" /position = "+position+" /id = "+id);		
		
		Intent intent = new Intent(getActivity(),FestivalSmsActivity.class);
		startActivity(intent);
	}
	
	 @Override
    public void onActivityCreated(Bundle savedInstanceState)
	 {
		super.onActivityCreated(savedInstanceState);
		
		// Deferred to here because the list view exists only after onCreateView.
		ListviewSetAdapter();
	 }
	 
	private void ListviewSetAdapter()
	{
		festivalListArray.clear();
		
		adapter = new SimpleAdapter(this.getActivity(),getData(),R.layout.festival_item,new String[]{"festival","festivaltime"},new int[]{R.id.festival_name,R.id.festival_time});
		getListView();
		setListAdapter(adapter);

	}

	 private List<Map<String, Object>> getData()
		{
		    // A fresh list is built on every call, so rebinding reflects the current holiday list.
		    list = new ArrayList<Map<String,Object>>();

		    Map<String, Object> map = null;

		    Calendar c = Calendar.getInstance();
		    Time time = new Time();
		    time.year = c.get(Calendar.YEAR);
		    time.month = c.get(Calendar.MONTH);
		    time.monthDay = c.get(Calendar.DAY_OF_MONTH);
			// Normalizing with true ignores daylight saving when resolving the fields; the start
			// of the day in millis then gives today's Julian day.
			time.normalize(true);
			long dayStart = time.toMillis(false);
			long startJulianday = time.getJulianDay(dayStart, time.gmtoff);
			
			time = new Time();
			// The same month and day one year later sets the exclusive upper bound, for example a
			// window from Julian day 2460000 up to but not including 2460365, or 2460366 when it
			// spans a leap day.
			time.year = c.get(Calendar.YEAR)+1;
			time.month = c.get(Calendar.MONTH);
			time.monthDay = c.get(Calendar.DAY_OF_MONTH);
			time.normalize(true);
			long dayEnd = time.toMillis(false);
			long endJulianday = time.getJulianDay(dayEnd, time.gmtoff);

			// With no holiday data an empty list is returned, and the list shows no rows.
			if (null == RemindSms.mHolidaylist || RemindSms.mHolidaylist.isEmpty())
		    {
		        return list;
		    }
			//keep the festivals within one year from today
			for (HashMap<String,String> fListInfo: RemindSms.mHolidaylist)
			{
				map = new HashMap<String, Object>();
				String sFestival = fListInfo.get("name");
				String sJulianday = fListInfo.get("julianday");
				// Each entry must carry a numeric "julianday" string, because parseLong throws on
				// null or on non-digits.
				long julianday = Long.parseLong(sJulianday);
				if(D) Log.d(TAG, sFestival+":"+julianday+"["+startJulianday+"|"+endJulianday+"]");
				// The inclusive start keeps a holiday that falls today; the exclusive end drops
				// one on the same date next year.
				if(julianday >= startJulianday && julianday < endJulianday){
					Time t = new Time();
					// Rebuilds a date from the Julian day alone, then formats it as year-month-day
					// in that Time's zone.
					t.setJulianDay((int)julianday);
					SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
					TimeZone zone = TimeZone.getTimeZone(t.timezone);
					simpledateformat.setTimeZone(zone);
					String date = simpledateformat.format(t.toMillis(false));
					
					map.put("festival", sFestival);
					// Stored as a Long so the comparator can unbox it.
					map.put("festivaljuliantime", julianday);
					map.put("festivaltime", date);
					list.add(map);
				}
			}
			Collections.sort(list,comp);
		    return list;
		}
		private void initComponent() 
		{
			//order the festivals by julian day
			comp = new Comparator<Object>() 
			{
				
				public int compare(Object obj1, Object obj2)
				{
					HashMap<String, Object> festivalInfo1 = (HashMap<String, Object>) obj1;
					
					HashMap<String, Object> festivalInfo2 = (HashMap<String, Object>) obj2;
					
					long day1 = (Long)festivalInfo1.get("festivaljuliantime");
					long day2 = (Long)festivalInfo2.get("festivaljuliantime");
					// Ascending order: earlier Julian days come first, and equal days compare as
					// 0.
					return day1 < day2?-1:(day1 == day2?0:(day1 > day2?1:0));
				}
			};
		}

}
