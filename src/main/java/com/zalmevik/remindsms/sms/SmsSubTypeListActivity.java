/*
 * Lists the subtypes of the group chosen on the previous screen and opens FestivalSmsActivity for
 * a tapped subtype. onCreate must run ResolveIntent first, because InitTitle and getDataForSMSType
 * read the main id, unique id and name it stores. Rows come from FestivalAdapter: the memorial-day
 * group gets two anniversary rows first. The memorial and holiday groups then use
 * getSubTypesInMemo, while others use getSubTypes, both looked up by group name. The type ids used
 * for these comparisons come from DBHelper, looked up by string-resource names.
 */
package com.zalmevik.remindsms.sms;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.FestivalAdapter;
import com.zalmevik.remindsms.db.FestivalItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsSubTypeListActivity extends ListActivity {
	private static final String TAG = "*SmsSubTypeListActivity*";
	private static final boolean D = true;

	public static final int SMS_TYPE_HOLIDAY = 0;
	public static final int SMS_TYPE_MEMORIALDAY = 2;

	/**
	 * These keep their defaults of 0 when the starting intent lacks the extras.
	 */
	private int messageType = 0;
	private int messageUniqueTypeId = 0;
	private String messageUniqueTypeName;
	
	private SimpleAdapter adapter = null;
	private List<Map<String, Object>> list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D) Log.d(TAG, "SmsSubTypeListActivity onCreate");
		setContentView(R.layout.activity_sms_sub_type_list);
		ResolveIntent();
		InitTitle();
		ListviewSetAdapter();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (D) Log.d(TAG, "/position = " + position + " /id = " + id);
		if (position < list.size()) {
			Intent intent = new Intent(this, FestivalSmsActivity.class);
			Map<String, Object> item = list.get(position);
			// Every row built in getDataForSMSType carries SubTypeId and SubTypeName, so the
			// unboxing here has a value.
			int subTypeId = (Integer) item.get("SubTypeId");
			String subTypeName = (String) item.get("SubTypeName");
			// The parent group's id from the intent is forwarded, not an id from the row, so the
			// next screen gets group plus subtype.
			intent.putExtra("MainTypeId", messageType);
			intent.putExtra("SubTypeId", subTypeId);
			intent.putExtra("SubTypeName", subTypeName);
			startActivity(intent);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = false;
		switch (item.getItemId()) {
		// The action-bar Up control enabled in InitTitle simply closes this activity, returning to
		// whatever started it.
		case android.R.id.home:
			finish();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
	private void ResolveIntent() {
		Intent intent = getIntent();
		// Missing extras give 0 for the ids and null for the name. A null name leaves the default
		// title and is passed as-is to the subtype queries.
		messageType = intent.getIntExtra("MainTypeId", 0);
		messageUniqueTypeId = intent.getIntExtra("UniqueTypeId", 0);
		messageUniqueTypeName = intent.getStringExtra("UniqueTypeName");
		if (D) Log.d(TAG, "ResolveIntent messageType:" + messageType +
				", messageUniqueTypeName:" + messageUniqueTypeName);
	}
	
	private void InitTitle() {
		if (messageUniqueTypeName != null) {
			setTitle(messageUniqueTypeName);
		}
		ActionBar actionBar = getActionBar();
		// ORs in DISPLAY_HOME_AS_UP so the display options already set are kept.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				| ActionBar.DISPLAY_HOME_AS_UP);
	}
	
	private void ListviewSetAdapter(){
		adapter = new SimpleAdapter(this, getDataForSMSType(), 
				R.layout.sms_type_list_item, 
				new String[]{"SubTypeName"}, 
				new int[]{R.id.sms_type_name});
		getListView();
		setListAdapter(adapter);
	}
	
	private List<Map<String, Object>> getDataForSMSType() {
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		// Unlike the fragment, the list is filled only while empty, so later calls return the rows
		// already built.
		if (list.size() == 0) {
			FestivalAdapter adapter = FestivalAdapter.getInstance(this);
			
			//增加周年纪念
			if (getRemindTypeId(getString(R.string.tab_memorialday)) == messageUniqueTypeId) {
				//结婚周年纪念
				FestivalItem festivalItem = adapter.getFestivalItem(getString(R.string.wddding_anniversary));
				// This row and the next come from two fixed festival names looked up by resource
				// string. They appear only for the memorial-day group and sit above its database
				// subtypes.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("SubTypeName", festivalItem.getName());
				map.put("SubTypeId", Integer.parseInt(String.valueOf(festivalItem.getId()))); 
				list.add(map);
				//情人周年纪念
				festivalItem = adapter.getFestivalItem(getString(R.string.love_anniversary));
				map = new HashMap<String, Object>();
				map.put("SubTypeName", festivalItem.getName());
				map.put("SubTypeId", Integer.parseInt(String.valueOf(festivalItem.getId())));
				list.add(map);
			} 
			//增加周年纪念结束
			
			ArrayList<FestivalItem> items = null;
			// Each getRemindTypeId call is a separate DBHelper lookup. For example, if
			// messageUniqueTypeId equals the memorial-day type id, the list ends up with the two
			// anniversary rows followed by the getSubTypesInMemo rows.
			if (getRemindTypeId(getString(R.string.tab_memorialday)) == messageUniqueTypeId
					|| getRemindTypeId(getString(R.string.tab_holiday)) == messageUniqueTypeId) {
				items = adapter.getSubTypesInMemo(messageUniqueTypeName);
			} else {
				items = adapter.getSubTypes(messageUniqueTypeName);
			}
			
			if (items != null) {
				Map<String, Object> map = null;
				for (FestivalItem item : items) {
					map = new HashMap<String, Object>();
					map.put("SubTypeName", item.getName());
					map.put("SubTypeId", Integer.parseInt(String.valueOf(item.getId())));
					list.add(map);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns whatever DBHelper.getTypeId gives for the name. Callers compare it with
	 * messageUniqueTypeId, which is 0 when the intent had no UniqueTypeId extra.
	 */
	public int getRemindTypeId(String typename) {
		DBHelper dbQuery = DBHelper.getInstance(this);
		int typeId = dbQuery.getTypeId(typename);
		if (D) Log.v(TAG, "typeId is----------" + typeId);
		return typeId;
	}
}
