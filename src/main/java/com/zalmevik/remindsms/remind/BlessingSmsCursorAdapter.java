/*
 * Cursor adapter that shows the message column of each row in a view inflated from sms_item, for
 * SendBlessingActivity. newView only creates the row layout. bindView fills it for the row the
 * cursor is on, including when a row view is reused, so all per-row data must be set in bindView.
 */
package com.zalmevik.remindsms.remind;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.db.DBdata;

public class BlessingSmsCursorAdapter extends CursorAdapter implements DBdata {
	private LayoutInflater inflater;
	private TextView text_title;
	private TextView text_week;
	private TextView text_time;
	private LinearLayout linearlayout;
	private TextView text_duration;
	private SendBlessingActivity manager;
	private String TAG = "zhaona";

	public BlessingSmsCursorAdapter(SendBlessingActivity manager, Cursor cursor) {
		super(manager, cursor);
		inflater = LayoutInflater.from(manager);
		this.manager = manager;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.v(TAG, "this is in BlessingSmsCursorAdapter,method bindView.....");
		// get data from cursor
		String message = cursor.getString(cursor
				.getColumnIndex("message"));
		Log.v(TAG, "message is:::" + message);
		TextView text = (TextView) view.findViewById(R.id.message);
		text.setText(message);
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Log.v(TAG, "this is in cursorAdapter newView...");
		// Inflates without a parent view, so the row is built only from the sms_item layout, and
		// bindView supplies its text.
		View view = inflater.inflate(R.layout.sms_item, null);
		return view;
	}
}
