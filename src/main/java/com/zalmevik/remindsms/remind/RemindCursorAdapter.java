/*
 * Fills list rows from a reminder cursor with a title, a month-day date, a weekday, the days left
 * and a from-contacts marker. alart_time is read as a Julian day number: Time.setJulianDay turns
 * it back into the date and weekday, and today's Julian day is subtracted from it to get the day
 * count. A row is drawn large and red when its _id equals topRemindId or its top column is 1, and
 * gray otherwise. bindView loads each row's views into shared fields through initView, and the
 * style methods then write to those fields, so initView has to run first.
 */
package com.zalmevik.remindsms.remind;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.RemindSmsActivity;
import com.zalmevik.remindsms.db.DBdata;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RemindCursorAdapter extends CursorAdapter implements DBdata {
	private LayoutInflater inflater;
	private RemindSmsActivity manager;
	private TextView text_title;
	private TextView text_time;
	private TextView text_week;
	private TextView text_duration;
	private RelativeLayout linearlayout;
	/**
	 * Set by the fragment; after resetId the caller must call notifyDataSetChanged for rows to
	 * pick up the new value.
	 */
	private int topRemindId;
	private TextView text_is_import;
	private String TAG="RemindSms";
	public RemindCursorAdapter(RemindSmsActivity context, Cursor c,
			int topRemindId) {
		super(context, c);
		this.inflater = LayoutInflater.from(context);
		this.manager = context;
		this.topRemindId = topRemindId;
		Log.v(TAG,"topRemindId="+this.topRemindId);
	}

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
		notifyDataSetChanged();
	}

	public void resetId(int remindId) {
		topRemindId = remindId;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String title = cursor.getString(cursor.getColumnIndex("title"));
		int type = cursor.getInt(cursor.getColumnIndex("main_type"));
		long alertTime = cursor.getLong(cursor.getColumnIndex("alart_time"));
		int moon = cursor.getInt(cursor.getColumnIndex("moon"));
		int top = cursor.getInt(cursor.getColumnIndex("top"));
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		int isImport = cursor.getInt(cursor.getColumnIndex("birthdayImported"));

		String date = getFormatDate(alertTime);
		String week = getWeekOfDate(alertTime);

		long duration = getDuration(alertTime);
		
		// The view fields are shared by all rows, so they are rebound to this row's views before
		// any text or style is set.
		initView(view);
		text_title.setText(title);
		
		// Both style methods set every attribute they touch, because a recycled view keeps the
		// style of the row it showed before.
		if (id == topRemindId) { // 说明就是置顶的那一项
			Log.v(TAG, "id==this.topRemindId");
			changeTopItemStyle();
		} else if (top == 1) { // 说明当前是置顶了，但是不是排名第一置顶的
			changeTopItemStyle();
		} else {
			changeOriginalItemStyle();
		}
		
		text_time.setText(date);
		
		text_week.setText(week);
		// Example: an alert on day J+5 seen on day J shows "5"; on the day itself it shows "0".
		text_duration.setText(duration+"");
		// Visibility is set on both paths because a reused view may still show the marker from an
		// earlier imported row.
		if(isImport==1){
			text_is_import.setVisibility(View.VISIBLE);
			text_is_import.setText(R.string.from_contacts);
		}else{
			text_is_import.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 变为原来的item样式
	 */
	private void changeOriginalItemStyle(){
		text_title.setTextColor(manager.getResources().getColor(R.color.GimGray));
		text_title.setTextSize(18);
		text_time.setTextSize(12);
		text_time.setTextColor(manager.getResources().getColor(R.color.GimGray));
		text_week.setTextSize(12);
		text_week.setTextColor(manager.getResources().getColor(R.color.GimGray));
		text_duration.setTextSize(18);
		text_duration.setTextColor(manager.getResources().getColor(R.color.GimGray));
		linearlayout.setBackgroundResource(R.drawable.listview_bg);
		text_is_import.setTextSize(12);
		text_is_import.setTextColor(manager.getResources().getColor(R.color.GimGray));
	}
	
	/*
	 * 变为置顶记录的item样式
	 */
	private void changeTopItemStyle(){
		text_title.setTextColor(Color.RED);
		text_title.setTextSize(24);
		text_time.setTextSize(14);
		text_time.setTextColor(Color.RED);
		text_week.setTextSize(14);
		text_week.setTextColor(Color.RED);
		text_duration.setTextSize(28);
		text_duration.setTextColor(manager.getResources().getColor(R.color.steelBlue));
		linearlayout.setBackgroundResource(R.drawable.listview_top_bg);
		text_is_import.setTextSize(14);
		text_is_import.setTextColor(Color.RED);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Log.v(TAG,"in RemindCursorAdapter newView..." );
		// Inflating with a null root ignores the layout params of remind_item's root element.
		View view = inflater.inflate(R.layout.remind_item, null);
		return view;
	}

	private void initView(View view) {
		text_title = (TextView) view.findViewById(R.id.anniversary_name);
		// A TextView must be selected for marquee scrolling to run when its layout asks for
		// marquee ellipsizing.
		text_title.setSelected(true);
		text_time = (TextView) view.findViewById(R.id.anniversary_time);
		text_week = (TextView) view.findViewById(R.id.anniversary_week);
		text_duration=(TextView)view.findViewById(R.id.anniversary_duration);
		linearlayout = (RelativeLayout) view.findViewById(R.id.remind_item);
		text_is_import=(TextView)view.findViewById(R.id.is_import);
	}

	/**
	 * Builds today's local date at midnight from Calendar, turns it into a Julian day using its
	 * offset, and returns alert day minus today; for an alert on J+3 it returns 3.
	 */
	private long getDuration(long time){
		Calendar c = Calendar.getInstance();
		Time startTime = new Time();
		startTime.year = c.get(Calendar.YEAR);
		startTime.month = c.get(Calendar.MONTH);
		startTime.monthDay = c.get(Calendar.DAY_OF_MONTH);
		// normalize fills in derived fields such as gmtoff, which getJulianDay reads on the next
		// line.
		startTime.normalize(true);
		long startJulianday=Time
		.getJulianDay(startTime.toMillis(false), startTime.gmtoff);
		long duration = time-startJulianday;
		return duration;
		
	}
	
	
	private String getFormatDate(long time) {
		Time originalTime = new Time();
		originalTime.setJulianDay((int) time);
		// The pattern joins a two-digit month, the localized month label, a two-digit day and the
		// localized day label.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("MM"
				+ manager.getString(R.string.date_month) + "dd"
				+ manager.getString(R.string.date_day));
		String formatDate = simpledateformat.format(originalTime
				.toMillis(false));
		return formatDate;
	}

	public String getWeekOfDate(long time) {
		Time originalTime = new Time();
		originalTime.setJulianDay((int) time);
		String[] weekDays = manager.getResources().getStringArray(R.array.calendar_week);
		// setJulianDay sets weekDay from 0 (Sunday) to 6, so calendar_week must hold seven names
		// starting with Sunday.
		int w = originalTime.weekDay;
		return weekDays[w];
	}

}
