/*
 * Lists upcoming memos of one main type: the type id that DBHelper.getTypeId returns for the
 * localized R.string.memorialday text. Memos with top=1 come first, then the rest by alart_time
 * from today's Julian day on. checkUp chooses the memo id given to the adapter, and queryDatabase
 * opens the list cursor and builds a new RemindCursorAdapter over it. onCreateView resolves the
 * type id, then runs checkUp and queryDatabase, in that order. onResume requeries and rebuilds
 * when the day has changed since the last query. A tap opens SendBlessingActivity with the chosen
 * memo.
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

public class AnniversaryRemindFragment extends Fragment implements DBdata {
	private ArrayList<MemoItem> memoList;
	private View mView;
	private ListView listview;
	public RemindCursorAdapter adapter;
	private final String table_memo = "table_memo";
	private final String top = "1";
	private static String TAG = "RemindSms";
	private int anniversaryTypeId;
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
		Log.v(TAG, "this is in AnniversaryRemindFragment onCreateView...");
		View mView = inflater.inflate(R.layout.fragment_remind_list, container,
				false);
		listview = (ListView) mView.findViewById(R.id.remind_listview);
		listview.setOnItemClickListener(new ItemClickListener());
		// The type id must be resolved first, because both checkUp and queryDatabase filter on it.
		anniversaryTypeId = getAnniversaryRemindTypeId();
		topRemindId = checkUp(anniversaryTypeId);
		queryDatabase(topRemindId);
		listview.setAdapter(adapter);
		return mView;
	}

	/**
	 * Filters on the anniversaryTypeId field rather than on a parameter, so that field must
	 * already be set. It stores the day bound in julianDay and closes any earlier list cursor
	 * before replacing it.
	 */
	private void queryDatabase(int topRemindId) {
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		String sql = "SELECT * FROM table_memo WHERE main_type=? and alart_time>=? ORDER BY top DESC,alart_time ASC";
		julianDay = Util.getCurrentJulianDay();
		String[] whereValues = { anniversaryTypeId + "", julianDay + "" };
		if (cursor != null) {
			cursor.close();
		}
		cursor = dbHelper.getReadableDatabase().rawQuery(sql, whereValues);
		Log.v(TAG, "In AnniversaryRemindFragment and sql is:" + sql
				+ "|||and MAINTYPE=" + anniversaryTypeId
				+ "|||and getCurrentJulianDay="
				+ Util.getCurrentJulianDay() + "");
		Log.v(TAG, "In AnniversaryRemindFragment and cursor.getCount() is:"
				+ cursor.getCount());
		adapter = new RemindCursorAdapter((RemindSmsActivity) getActivity(),
				cursor,topRemindId);
	}

	/**
	 * Maps the localized memorial-day label to its type id through DBHelper. The result therefore
	 * depends on the label text matching what getTypeId looks up.
	 */
	public int getAnniversaryRemindTypeId() {
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		int mid = dbHelper.getTypeId(getString(R.string.memorialday));
		Log.v(TAG, "getAnniversaryRemindTypeId is----------" + mid);
		return mid;
	}
	
	/**
	 * Within main type id: returns -1 if any upcoming memo has top=1. Otherwise it returns the _id
	 * of the upcoming memo with the smallest alart_time, or -1 when there are none. For example,
	 * with unpinned memos of this type due on days 20 and 25, the day-20 memo's id is returned.
	 * The result is also written to topRemindId, and the local cursor shadows the list cursor
	 * field.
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

	@Override
	public void onResume() {
		super.onResume();
		adapter.getCursor().requery();
		// Looks up the type id again for checkUp, but queryDatabase below still filters on the
		// anniversaryTypeId field.
		int remindId = checkUp(getAnniversaryRemindTypeId());
		adapter.resetId(remindId);
		adapter.notifyDataSetChanged();
		long now_julianday = Util.getCurrentJulianDay();
		// If the list was queried on day N and the fragment resumes on day N+1, the list is
		// rebuilt with N+1 as its lower bound and the new adapter is attached.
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
	 * Passes the memo at the tapped row, read from the adapter's cursor, to SendBlessingActivity
	 * under the key "memoitem".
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
