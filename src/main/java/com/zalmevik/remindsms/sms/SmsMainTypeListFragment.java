/*
 * Shows the top-level message groups loaded from FestivalAdapter, followed by one favorites entry,
 * and opens the next screen when a row is tapped. Once the activity exists, ListviewSetAdapter
 * builds the rows through getDataForSMSType and binds only each row's name to the item layout.
 * onListItemClick reads that same list field by position. A favorites row (id -2) goes straight to
 * FestivalSmsActivity with both main and sub id set to -2. Any other row goes to
 * SmsSubTypeListActivity with its main id, unique id and name.
 */
package com.zalmevik.remindsms.sms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.db.FestivalAdapter;
import com.zalmevik.remindsms.db.FestivalItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsMainTypeListFragment extends ListFragment{
	
	/**
	 * These strings are used both as intent extra names and as keys of the row maps.
	 * onListItemClick and getDataForSMSType also use literals with the same text, so renaming a
	 * constant alone would break those lookups.
	 */
	public static final String SMS_MAIN_TYPE_ID = "MainTypeId";
	public static final String SMS_MAIN_TYPE_NAME = "MainTypeName";
	public static final String SMS_UNIQUE_TYPE_ID = "UniqueTypeId";
	public static final String SMS_UNIQUE_TYPE_NAME = "UniqueTypeName";
	public static final String SMS_SUB_TYPE_ID = "SubTypeId";
	public static final String SMS_SUB_TYPE_NAME = "SubTypeName";
	
	//收藏的短信分组
	public static final int SMS_TYPE_COLLECT = -2;
	
	
	private SimpleAdapter adapter = null;
	/**
	 * Holds the row data behind the adapter. Rows are appended in display order, so a click
	 * position indexes straight into this list.
	 */
	private  List<Map<String, Object>> list = null;
	private static final boolean D = true;
	private static final String TAG = "*SmsMainTypeListFragment*";
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (D) Log.d(TAG, "SmsMainTypeListFragment onCreate");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D) Log.d(TAG, "SmsFragment onCreateView");
		View mView = inflater.inflate(R.layout.activity_sms_sub_type_list,container, false);
		return mView;	
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListviewSetAdapter();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (D) Log.d(TAG, "/position = " + position + " /id = " + id);
		// Positions at or past the end of the data are ignored.
		if (position < list.size()) {
			Map<String, Object> item = list.get(position);
			// The favorites row holds only MainTypeName and MainTypeId. UniqueTypeId is therefore
			// read only in the else branch, because unboxing a missing key would throw a
			// NullPointerException.
			int smsTypeId = (Integer) item.get("MainTypeId");
			if (smsTypeId == SMS_TYPE_COLLECT) {
				Intent intent = new Intent(this.getActivity(), FestivalSmsActivity.class);
				intent.putExtra(SMS_MAIN_TYPE_ID, smsTypeId);
				intent.putExtra(SMS_SUB_TYPE_ID, smsTypeId);
				startActivity(intent);

			} else {
				int uniqueTypeId = (Integer) item.get("UniqueTypeId");
				String uniqueTypeName = (String) item.get("UniqueTypeName");
				Intent intent = new Intent(this.getActivity(), SmsSubTypeListActivity.class);
				intent.putExtra(SMS_MAIN_TYPE_ID, smsTypeId);
				intent.putExtra(SMS_UNIQUE_TYPE_ID, uniqueTypeId);
				intent.putExtra(SMS_UNIQUE_TYPE_NAME, uniqueTypeName);
				startActivity(intent);
			}
			
		}
	}
	private void ListviewSetAdapter() {
		
		adapter = new SimpleAdapter(getActivity(), getDataForSMSType(), 
				R.layout.sms_type_list_item, 
				new String[]{"MainTypeName"}, 
				new int[]{R.id.sms_type_name});
		getListView();
		setListAdapter(adapter);
	} 
	
	private List<Map<String, Object>> getDataForSMSType() {
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		// Clearing makes every call rebuild from the database instead of appending duplicates, so
		// the size check below always passes.
		if (list.size() > 0) { 
			list.clear();
		}
		if (list.size() == 0) {
			FestivalAdapter adapter = FestivalAdapter.getInstance(this.getActivity());
			
			ArrayList<FestivalItem> items = adapter.getMainTypes();
			if (items != null) {
				Map<String, Object> map = null;
				Log.d(TAG, "SmsMainTypeListFragment getDataForSMSType mainTypes-size=="+items.size());
				for (FestivalItem item : items) {
					map = new HashMap<String, Object>();
					map.put("MainTypeName", item.getName());
					// The id goes through its text form to become an int, so a value outside int
					// range would make parseInt throw.
					int intID = Integer.parseInt(String.valueOf(item.getId()));
					// For top-level rows the main id and the unique id carry the same value.
					map.put(SMS_MAIN_TYPE_ID, intID);
					map.put(SMS_UNIQUE_TYPE_ID, intID);
					map.put(SMS_UNIQUE_TYPE_NAME, item.getName());
					list.add(map);
				}
			}
			//显示收藏夹分组
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("MainTypeName", getResources().getString(R.string.sms_type_collect));
			// Added after the loop, so favorites is always the last row and is present even when
			// getMainTypes returns null.
			map.put("MainTypeId", SMS_TYPE_COLLECT);
			list.add(map);
		}
		return list;
		
	}
}
