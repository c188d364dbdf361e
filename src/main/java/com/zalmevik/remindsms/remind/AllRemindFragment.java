/*
 * Shows every memo whose alart_time is today's Julian day or later, with top memos first and then
 * by alart_time, and opens SendBlessingActivity for the tapped memo. checkUp picks the memo id
 * handed to the adapter. queryDatabase opens the list cursor and wraps it in a new
 * RemindCursorAdapter, and onCreateView runs the two in that order before attaching the adapter.
 * onResume requeries and rebuilds everything if the day has changed, because the date bound is
 * fixed inside the query. The list cursor lives in a field and is closed when it is replaced or on
 * destroy.
 */
package com.zalmevik.remindsms.remind;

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

public class AllRemindFragment extends Fragment implements DBdata {
	private ArrayList<MemoItem> memoList;
	private View mView;
	private ListView listview;
	public RemindCursorAdapter adapter;
	private final String table_memo = "table_memo";
	private final String top = "1";
	private static String TAG = "RemindSms";
	private int topRemindId;
	private Cursor cursor = null;
	private long julianDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "this is in AllRemindFragment onCreateView...");
		mView = inflater.inflate(R.layout.fragment_remind_list, container,
				false);
		listview = (ListView) mView.findViewById(R.id.remind_listview);
		listview.setOnItemClickListener(new ItemClickListener());
		// checkUp must run first because its result is passed to the adapter that queryDatabase
		// creates, and that adapter must exist before setAdapter is called.
		topRemindId = checkUp();
		queryDatabase(topRemindId);
		listview.setAdapter(adapter);
		return mView;
	}

	/**
	 * The day used as the lower bound is kept in julianDay so onResume can tell when it is stale.
	 * The previous list cursor is closed before the field is overwritten, so it is not leaked.
	 */
	private void queryDatabase(int topRemindId) {
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		String sql = "SELECT * FROM table_memo where alart_time>=? ORDER BY top DESC,alart_time ASC";
		julianDay = Util.getCurrentJulianDay();
		String[] whereValues = { julianDay + "" };
		if (cursor != null) {
			cursor.close();
		}
		cursor = dbHelper.getReadableDatabase().rawQuery(sql, whereValues);
		adapter = new RemindCursorAdapter((RemindSmsActivity) getActivity(),
				cursor, topRemindId);
		Log.v(TAG, "In AllRemindFragment and cursor.getCount() is:"
				+ cursor.getCount());
	}
	
	/**
	 * Returns -1 when at least one upcoming memo has top=1. Otherwise it returns the _id of the
	 * earliest upcoming memo, or -1 if there is none. For example, with no top memos and upcoming
	 * memos on days 10 and 12, the day-10 memo's id comes back. The result is also stored in
	 * topRemindId. The local cursor shadows the list cursor field, so closing it leaves the list
	 * alone.
	 */
	public int checkUp() {
		Cursor cursor;
		int id;
		topRemindId = -1;
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		String sql = "SELECT * FROM table_memo where alart_time>=? and top=?";
		String[] whereValues = { Util.getCurrentJulianDay() + "", "1" };
		cursor = dbHelper.getReadableDatabase().rawQuery(sql, whereValues);
		if (cursor.getCount() == 0) {
			sql = "SELECT * FROM table_memo WHERE alart_time>=? ORDER BY top DESC,alart_time ASC LIMIT 0,1";
			String[] whereVal = { Util.getCurrentJulianDay() + "" };
			Cursor mcursor = dbHelper.getReadableDatabase().rawQuery(sql,
					whereVal);
			Log.v(TAG, "sql=" + sql + "|||and Util.getCurrentJulianDay()="
					+ Util.getCurrentJulianDay());
			if (mcursor.getCount() == 0) {
				Log.v(TAG, "mcursor.getCount()==0.........");
			}
			if (mcursor.moveToNext()) {
				id = mcursor.getInt(mcursor.getColumnIndex("_id"));
				String name = mcursor.getString(mcursor
						.getColumnIndex("title"));
				Log.v(TAG, "update" + " and id=" + id + ",and name=" + name);
				topRemindId = id;
			}
			mcursor.close();
		}
		cursor.close();
		return topRemindId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the current cursor and recomputes the top id before redrawing, so changes made
		// while the fragment was hidden appear on return.
		adapter.getCursor().requery();
		int remindId = checkUp();
		adapter.resetId(remindId);
		adapter.notifyDataSetChanged();
		long now_julianday = Util.getCurrentJulianDay();
		// If the list was queried on day N and the fragment resumes on day N+1, julianDay still
		// holds N. The query is then rerun with N+1 as the bound, and the new adapter is set on
		// the list view.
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
	 * Builds a MemoItem from the adapter's cursor row at the tapped position and passes it to
	 * SendBlessingActivity as the serializable extra "memoitem".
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
			startActivity(intent);
		}
	}
}
