/*
 * Lists upcoming memos whose main type is the id DBHelper.getTypeId gives for the localized
 * R.string.birthday label. Memos with top=1 come first, then by alart_time from today's Julian day
 * on. onCreateView resolves that type id, lets checkUp choose the memo id for the adapter, and
 * then has queryDatabase open the list cursor and create the adapter before attaching it. onResume
 * requeries and rebuilds the list when the day has changed. A tap opens SendBlessingActivity for a
 * result with request code 0, which onActivityResult answers by redrawing the list.
 */
package com.zalmevik.remindsms.remind;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.RemindSmsActivity;
import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.DBdata;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;

public class BirthdayRemindFragment extends Fragment implements DBdata {
	private ArrayList<MemoItem> memoList;
	private View mView;
	private ListView listview;
	public RemindCursorAdapter adapter;
	private final String table_memo = "table_memo";
	private final String top = "1";
	private static String TAG = "RemindSms";
	private int birthdayTypeId;
	private int topRemindId;
	private Cursor cursor = null;
	private long julianDay ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "this is in BirthdayRemindFragment onCreateView...");
		mView = inflater.inflate(R.layout.fragment_remind_list, container,
				false);
		listview = (ListView) mView.findViewById(R.id.remind_listview);
		listview.setOnItemClickListener(new ItemClickListener());
		// Order matters: checkUp and queryDatabase both filter on birthdayTypeId, and setAdapter
		// needs the adapter that queryDatabase creates.
		birthdayTypeId = getBirthdayRemindTypeId();
		topRemindId = checkUp(birthdayTypeId);
		queryDatabase(topRemindId);
		listview.setAdapter(adapter);
		return mView;
	}

	/**
	 * Uses the birthdayTypeId field as the type filter and records the day bound in julianDay for
	 * onResume. The earlier list cursor is closed before the field is overwritten.
	 */
	private void queryDatabase(int topRemindId) {
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		String sql = "SELECT * FROM table_memo WHERE main_type=? and alart_time>=? ORDER BY top DESC,alart_time ASC";
		julianDay = Util.getCurrentJulianDay();
		String[] whereValues = { birthdayTypeId + "", julianDay + "" };
		Log.v(TAG, "In BirthdayRemindFragment and sql is:" + sql
				+ "|||and MAINTYPE=" + birthdayTypeId
				+ "|||and getCurrentJulianDay="
				+ Util.getCurrentJulianDay() + "");
		if (cursor != null) {
			cursor.close();
		}
		cursor = dbHelper.getReadableDatabase().rawQuery(sql, whereValues);
		Log.v(TAG, "In BirthdayRemindFragment and cursor.getCount() is:"
				+ cursor.getCount());
		adapter = new RemindCursorAdapter((RemindSmsActivity) getActivity(),
				cursor,topRemindId);
	}
	
	/**
	 * For main type id, returns -1 if any upcoming memo has top=1. Otherwise it returns the _id of
	 * the upcoming memo with the smallest alart_time, or -1 if none exist. For example, with
	 * unpinned birthday memos due on days 30 and 31, the day-30 memo's id is returned. The value
	 * is also stored in topRemindId. The local cursor shadows the list cursor field, so the list's
	 * cursor is not closed here.
	 */
	public int checkUp(int id) {
		Cursor cursor;
		
		topRemindId = -1;
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		String sql = "SELECT * FROM table_memo WHERE main_type=? and alart_time>=? and top=?";
		String[] whereValues = { id + "",
				Util.getCurrentJulianDay() + "",
				"1" };
		cursor = dbHelper.getReadableDatabase().rawQuery(sql, whereValues);
		if (cursor.getCount() == 0) {
			sql = "SELECT * FROM table_memo WHERE main_type=? and alart_time>=? ORDER BY top DESC,alart_time ASC LIMIT 0,1";
			String[] whereVal = { id + "", Util.getCurrentJulianDay() + ""};
			Cursor mcursor = dbHelper.getReadableDatabase().rawQuery(sql,
					whereVal);
			Log.v(TAG, "sql=" + sql + "|||and Util.getCurrentJulianDay()="
					+ Util.getCurrentJulianDay());
			if (mcursor.getCount() == 0) {
				Log.v(TAG, "mcursor.getCount()==0.........");
			}
			if (mcursor.moveToNext()) {
				int id1 = mcursor.getInt(mcursor
						.getColumnIndex("_id"));
				String name = mcursor.getString(mcursor
						.getColumnIndex("title"));
				Log.v(TAG, "update" + " and id=" + id1 + ",and name=" + name);
				topRemindId = id1;
			}
			mcursor.close();
		}
		cursor.close();
		return topRemindId;
	}
	
	/**
	 * Maps the localized birthday label to its type id through DBHelper, so the label text has to
	 * match the stored type name that getTypeId finds.
	 */
	public int getBirthdayRemindTypeId() {
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		int mid = dbHelper.getTypeId(getString(R.string.birthday));
		Log.v(TAG, "getBirthdayRemindTypeId is----------" + mid);
		return mid;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call in the item click listener. On
		// RESULT_OK, notifyDataSetChanged redraws the rows from the current cursor contents but
		// does not requery.
		if(requestCode==0&&resultCode==Activity.RESULT_OK) {
			// refresh listview adapter
			Log.v("zhaona", "this is in BirthdayRemindFragment......");
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adapter.getCursor().requery();
		// The type id is looked up again here for checkUp, while queryDatabase below keeps
		// filtering on the birthdayTypeId field.
		int remindId = checkUp(getBirthdayRemindTypeId());
		adapter.resetId(remindId);
		adapter.notifyDataSetChanged();
		long now_julianday = Util.getCurrentJulianDay();
		// If the list was queried on day N and the fragment resumes on day N+1, the query is rerun
		// with N+1 as the bound, which drops day-N memos, and the new adapter is set.
		if(now_julianday!=julianDay) {
			Log.v("zn", "now_julianday>julianDay,so need to requery database...");
			queryDatabase(remindId);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Builds a MemoItem from the cursor row at the tapped position and sends it as the
	 * serializable extra "memoitem".
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					SendBlessingActivity.class);
			MemoItem memo = new MemoItem((Cursor) adapter.getItem(position));
			Log.v(TAG, "this is in onListItemClick....and get memo getTitle::"
					+ memo.getTitle() + ";memo.getTime()::" + memo.getTime());
			Bundle data = new Bundle();
			data.putSerializable("memoitem", memo);
			intent.putExtras(data);
			// Started for a result so that onActivityResult can refresh the list; it checks for
			// this request code 0.
			startActivityForResult(intent, 0);
		}
	}
}
