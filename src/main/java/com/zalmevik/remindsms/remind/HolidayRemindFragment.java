/*
 * Lists the holiday-type reminders that fall on today or later, highlights one of them, and opens
 * a blessing screen when a row is tapped. When the view is created, it finds the type id from the
 * localized holiday label, and checkUp chooses the id to highlight. queryDatabase then opens a
 * cursor over that type's reminders whose alart_time is at least today's Julian day, and wraps the
 * cursor in a RemindCursorAdapter. The fragment holds that cursor in a field and closes it before
 * each new query and on destroy. onResume refreshes the rows and the highlighted id, and runs the
 * query again when the day has changed.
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

public class HolidayRemindFragment extends Fragment implements DBdata {

	public RemindCursorAdapter adapter;
	private ListView listview;
	private View mView;
	/**
	 * Id of the row drawn with the highlighted style, or -1 for none; every checkUp call
	 * overwrites it.
	 */
	private int topRemindId;
	private final String table_memo = "table_memo";
	private Cursor cursor=null;
	private static String TAG = "RemindSms";
	private int festivalTypeId;
	private final String top = "1";
	private ArrayList<MemoItem> memoList;
	/**
	 * Julian day used as the lower bound of the last query; onResume compares it with today to
	 * tell whether the bound is stale.
	 */
	private long julianDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "this is in HolidayRemindFragment onCreateView...");
		mView = inflater.inflate(R.layout.fragment_remind_list, container, false);
		listview = (ListView) mView.findViewById(R.id.remind_listview);
		listview.setOnItemClickListener(new ItemClickListener());

		// The order matters: the type id must exist before checkUp, and checkUp's result is passed
		// into the adapter that queryDatabase builds.
		festivalTypeId = getHolidayRemindTypeId();
		topRemindId = checkUp(festivalTypeId);
		queryDatabase(topRemindId);
		listview.setAdapter(adapter);
		return mView;
	}

	private void queryDatabase(int topRemindId) {
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		String sql = "SELECT * FROM " + table_memo
				+ " WHERE main_type=? and alart_time>=? ORDER BY top DESC,alart_time ASC";
		Log.v(TAG, "In HolidayRemindFragment and sql is:" + sql
				+ "|||and MAINTYPE=" + festivalTypeId);
		// Kept in a field because the day bound is fixed in the query arguments, so onResume needs
		// it to spot a date change.
		julianDay = Util.getCurrentJulianDay();
		String[] whereValues = { String.valueOf(festivalTypeId),
				String.valueOf(julianDay) };
		// Closing the old cursor before replacing it keeps a re-query from onResume from leaving
		// the previous cursor open.
		if (cursor != null) {
			cursor.close();
		}
		cursor = dbHelper.getReadableDatabase().rawQuery(sql, whereValues);
		if(cursor==null)
			Log.v(TAG,"In HolidayRemindFragment and cursor is null!");
		Log.v(TAG,"In HolidayRemindFragment and cursor.getCount() is:"+cursor.getCount());	
		adapter = new RemindCursorAdapter((RemindSmsActivity) getActivity(),
				cursor, topRemindId);
	}

	/**
	 * 查找要置顶显示的提醒：若该类型下未过期的提醒中没有置顶记录，
	 * 返回最近一条未过期提醒的_id，否则返回-1
	 */
	public int checkUp(int typeId) {
		// Also sets the field, so calling this method changes the fragment's stored highlight id
		// as a side effect.
		topRemindId = -1;
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		String sql = "SELECT * FROM " + table_memo
				+ " WHERE main_type=? and alart_time>=? and top=?";
		String[] whereValues = { "" + typeId,
				"" + Util.getCurrentJulianDay(), "1" };
		Cursor cursor = dbHelper.getReadableDatabase()
				.rawQuery(sql, whereValues);
		// If any pinned row exists, the result stays -1; the adapter already draws those rows
		// highlighted through their top flag.
		if (cursor.getCount() == 0) { // 说明改纪念日种类下没有指定置顶提醒内容
			Log.v(TAG,"cursor.getCount()==0 it means it has  no  top record.....");
			// In this branch no row has top=1, so only alart_time ordering matters: with reminders
			// on days J+3 and J+10, the id of the J+3 one is returned.
			sql = "SELECT * FROM " + table_memo + " WHERE main_type=? and alart_time>=? ORDER BY top DESC,"
					+ "alart_time ASC LIMIT 0,1";
			String[] whereVal = { "" + typeId,""+Util.getCurrentJulianDay() };
			Cursor mcursor = dbHelper.getReadableDatabase()
					.rawQuery(sql, whereVal);
			Log.v(TAG,"sql="+sql+"|||and Util.getCurrentJulianDay()="+Util.getCurrentJulianDay());
			if(mcursor.getCount() == 0){
				Log.v(TAG,"mcursor.getCount()==0.........");
			}
			// An empty result leaves the id at -1, so no row gets the extra highlight.
			if (mcursor.moveToNext()) {
				int id = mcursor.getInt(mcursor.getColumnIndex("_id"));
				String name = mcursor.getString(mcursor.getColumnIndex("title"));
				Log.v(TAG, "update and id=" + id + ",and name=" + name);
				topRemindId = id;
			}
			mcursor.close();
		}

		// The first cursor is closed on both paths; the second one is closed inside the branch.
		cursor.close();
		return topRemindId;
	}

	public int getHolidayRemindTypeId() {
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		// The type is looked up by its localized name, so it only matches when the stored type
		// name equals this string resource.
		int typeId = dbHelper.getTypeId(getString(R.string.holiday));
		Log.v(TAG, "getHolidayRemindTypeId is----------" + typeId);
		return typeId;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG,"------------this is in HolidayRemindFragment on Resume() and notifyDataSetChanged-----------------------");
		// The requery keeps the old day bound; the highlight id is then recomputed and the rows
		// are redrawn.
		adapter.getCursor().requery();
		int remindId = checkUp(getHolidayRemindTypeId());
		adapter.resetId(remindId);
		adapter.notifyDataSetChanged();
		
		long now_julianday = Util.getCurrentJulianDay();
		// Example: a query made on day J and resumed on J+1 would still list a reminder dated J,
		// so the query is rebuilt with the new bound.
		if (now_julianday != julianDay) {// 说明已经过了一天了，需要重新查询数据
			Log.v("zn","now_julianday>julianDay,so need to requery database...");
			// queryDatabase creates a new adapter, so the list must be pointed at it again.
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

	public class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					SendBlessingActivity.class);
			// The adapter returns its cursor moved to this position, and the MemoItem is read from
			// that current row.
			MemoItem memo = new MemoItem((Cursor) adapter.getItem(position));
			Log.v(TAG,"this is in onListItemClick....and get memo getTitle::"+memo.getTitle()+";memo.getTime()::"+memo.getTime());
			Bundle data = new Bundle();
			// The memo is passed under the key "memoitem" for SendBlessingActivity to read.
			data.putSerializable("memoitem", memo);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
}
