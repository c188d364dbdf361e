/*
 * Shows one saved reminder and lets the user send it as a preset SMS blessing. The reminder
 * arrives as a serialized item in the launching intent. refreshUI reloads it by id, fills the
 * header views from its Julian-day time, and binds a list of preset messages chosen by its type.
 * Tapping a message records its position and opens a contact picker. The picker's result is parsed
 * into phone numbers, which are passed to SmsSend together with the text at that position. The
 * edit menu opens AddRemindActivity, and its result either refreshes the view or closes this
 * screen.
 */
package com.zalmevik.remindsms.remind;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.DBdata;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.db.ProvisionAdapter;
import com.zalmevik.remindsms.sms.SmsCursorAdapter;
import com.zalmevik.remindsms.sms.SmsSend;
import com.zalmevik.remindsms.util.SolarToLunar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBlessingActivity extends Activity implements DBdata{
	private static final String TAG = "RemindSms";
	private TextView text_title;
	private TextView text_time;
	private TextView text_week;
	private TextView text_duration;
	/**
	 * Julian day number of the reminder, not milliseconds; every date helper below converts it
	 * with Time.setJulianDay.
	 */
	private long alertTime;
	private long duration;
	private String week;
	private String date;
	private String title;
	private int remindType;
	private String phonenumberArray;
    private ImageView imag_smsempty; // 当对应类型没有短信时
    private ListView listview;
	private TextView text_solar_time;
    /**
     * Kept so refreshUI can reload the reminder from the database after an edit, replacing the
     * possibly stale serialized copy.
     */
    private Long memoId;
	private MenuItem editRemind;
	private static final int MENU_ID_EDIT = Menu.FIRST;
	private static final int REQUEST_CODE_EDIT_REMIND = 0;
	private static final String ACTION_GET_CONTENTS = "com.android.contacts.action.ACTION_GET_CONTENTS";
	private static final int REQUEST_CODE_GET_CONTACTS = 1;

	private SmsCursorAdapter adapter = null;
	/**
	 * Starts as the intent's copy; refreshUI overwrites it with the database row, which may be
	 * null if the row is gone.
	 */
	private MemoItem memo = null;

	private int subType;
    /**
     * Index of the tapped message row; it stays 0 until the user taps one, and sendMessage reads
     * the text at this index.
     */
    private int  selectSMSPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_blessing);
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()|ActionBar.DISPLAY_HOME_AS_UP);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // onCreate assumes the extras exist and hold "memoitem"; otherwise memo stays null and the
        // log line below dereferences it.
        if (data.getSerializable("memoitem") != null) {
        	Log.v(TAG, "data.getSerializable is not null..............");
        	memo = (MemoItem) data.getSerializable("memoitem");
        }
        Log.v(TAG, "memo.getType() ==" + memo.getType() + ",memo.getSubtype()==" + memo.getSubtype());
		// initView must run before refreshUI, because refreshUI writes to the TextViews and,
		// through setAdapter, to listview.
		initView();
		refreshUI();
		listview = (ListView)findViewById(R.id.smsList);
		// refreshUI has already bound an adapter, so this second bind replaces it, and setAdapter
		// closes the old cursor.
		setAdapter(memo.getType(), memo.getSubtype());
	}
	
    private void setAdapter(int main_type, int sub_type){
        ProvisionAdapter sms = ProvisionAdapter.getInstance(this);
        Cursor cursor;
        Log.v(TAG, "main_type = " + main_type + ",getBirthdayRemindTypeId()=" +getBirthdayRemindTypeId());
        // Birthday reminders don't look up messages by their own subtype; they use the messages
        // filed under the common type with the birthday subtype.
        if(main_type == getBirthdayRemindTypeId()){
        	DBHelper dbHelper = DBHelper.getInstance(this);
	        int mainType = dbHelper.getTypeId(getString(R.string.common));
	        int subType = dbHelper.getTypeId(getString(R.string.birthday));      
        	cursor = sms.getItemsCursorByType(mainType, subType);
        }else if(main_type == getAnniversaryRemindTypeId()){
        	// only use subtype
        	Log.v(TAG, "[getAnniversaryRemindTypeId()]memo.getType()=" + memo.getType() + ",and memo.getSubtype()=" + memo.getSubtype());
        	 // For anniversaries the main type is ignored and messages are matched on the subtype
        	 // alone.
        	 cursor = sms.getItemsCursorBySubType(sub_type);
        }else{
        	Log.v(TAG, "memo.getType()=" + memo.getType() + ",and memo.getSubtype()=" + memo.getSubtype());
        	cursor = sms.getItemsCursorByType(main_type, sub_type);
        }
        	Log.v(TAG, "-------------cursor is not null------------");
            // Replaces the adapter field, closing the cursor of the one it replaces; sendMessage
            // reads the chosen message from whichever adapter was bound last.
            if (adapter != null) {
                adapter.getCursor().close();
            }
            adapter = new SmsCursorAdapter(this, cursor);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new ItemClickListener());
    }
    
    /**
     * 获取生日源日期ID
     * @return
     */
    public int getBirthdayRemindTypeId(){
        DBHelper dbHelper = DBHelper.getInstance(this);
        int typeId = dbHelper.getTypeId(this.getString(R.string.birthday));
        Log.v(TAG, "getBirthdayRemindTypeId is----------" + typeId);
        return typeId;
    }
    
    /**
     * 获取纪念日源日期ID
     * @return
     */
    public int getAnniversaryRemindTypeId(){
        DBHelper dbHelper = DBHelper.getInstance(this);
        int typeId = dbHelper.getTypeId(this.getString(R.string.memorialday));
        Log.v(TAG, "getAnniversaryRemindTypeId is----------" + typeId);
        return typeId;
    }
    
    /**
     * 选择通讯录联系人列表
     */
    private void selectContacts(ArrayList<String> list){
    	Log.v(TAG, "[in selectContacts]");
        try {
        	Intent mContactListIntent = new Intent(ACTION_GET_CONTENTS);
        	if (list != null && list.size() > 0) {
				Log.i(TAG, "list 0 = " + list.get(0));
				mContactListIntent.putStringArrayListExtra("lightids", list);
			} else {
				Log.v(TAG, "list is empty!!!");
			}
        	mContactListIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    		startActivityForResult(mContactListIntent, REQUEST_CODE_GET_CONTACTS);
        } catch (Exception e) {
            e.printStackTrace();  
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		editRemind = menu.add(0, MENU_ID_EDIT, 0, R.string.edit_remind);
		editRemind.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		editRemind.setIcon(R.drawable.edit);
        editRemind.setTitle(getResources().getString(R.string.edit_remind));

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        switch (item.getItemId()) {
        case MENU_ID_EDIT:
        		Intent intent = new Intent(SendBlessingActivity.this, AddRemindActivity.class);
                // Reads the field explicitly, because the local of the same name shadows it.
                MemoItem memo = SendBlessingActivity.this.memo;
                Log.v(TAG, "this is in onListItemClick....and get memo getTitle::" + memo.getTitle()
                		+ ";memo.getTime()::" + memo.getTime() 
                		);
                Bundle data = new Bundle();
                data.putSerializable("memoitem", memo);
                intent.putExtras(data);
                // The editor answers with a "Flag" extra of EDIT or DELETE, handled in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_EDIT_REMIND);
                break;
        case android.R.id.home:
            finish();
            break;
        }
		return true;
	}
	
    @Override
    public void  onActivityResult(int reqCode,  int resultCode,  Intent data){  
    	switch (reqCode) {
			case REQUEST_CODE_EDIT_REMIND:{  
				if (resultCode == Activity.RESULT_OK &&data != null) {
	    			String flag = data.getStringExtra("Flag");
	    			Log.v(TAG, "flag=" + flag);
	    			// Assumes the editor always sets "Flag" when it returns RESULT_OK with data.
	    			if(flag.equals("EDIT")){
	    				Log.v(TAG, "This is EDIT...");
	    				refreshUI();
	    			}else if(flag.equals("DELETE")) {
	    				Log.v(TAG, "This is DELETE...");
	                    // Passes RESULT_OK on to this screen's caller, so it can drop the deleted
	                    // reminder.
	                    setResult(RESULT_OK);
	                    finish();
	    			}
				}
				break;
			}
			case REQUEST_CODE_GET_CONTACTS: {
				if (resultCode == Activity.RESULT_OK) {
	    			List<Map<String, Object>> contactsList = parseSelectContactsResult(data);
	    			// A cancelled picker sends nothing; an accepted one sends at once, with no
	    			// confirmation step.
	    			sendMessage(contactsList);
				}
				break;
			}
		}
		super.onActivityResult(reqCode, resultCode, data);
    }
    
    /**
     * Sends only when at least one contact was chosen. Each number is followed by ";", so "111"
     * and "222" become "111;222;".
     */
    private void sendMessage(List<Map<String, Object>> contactsList){
    	String telStr = "";
        if (contactsList != null && contactsList.size() > 0) {
			for (int i = 0; i < contactsList.size(); i++) {
				telStr = telStr + contactsList.get(i).get("phonenumber") + ";";
			}
			Log.v(TAG, "telStr is:" + telStr);
			String smsContent = null;
			try {
				// The adapter's item is its cursor moved to that row, so "message" is read from
				// the row the user tapped.
				Cursor cursor = (Cursor) adapter.getItem(selectSMSPosition);
				if (cursor != null) {
					smsContent = cursor.getString(cursor.getColumnIndex("message"));
					Log.v(TAG, "smsContent is:" + smsContent);
				}
			}catch(Exception e)
			{
				Log.i(TAG, "getItem Exception" + e);
			}
			// If reading the row failed, smsContent is still null here and is passed to SmsSend as
			// it is.
			SmsSend.send(this, telStr, smsContent);
		}
    }
    // 获取contact中的联系人
    public static List<Map<String,Object>> parseJsonToHashMap(String json)   
    {  
        List<Map<String,Object>> ret = new ArrayList<Map<String,Object>>();
        try {   

            JSONArray ja = new JSONArray(json);   
             for (int i=0;i<ja.length();i++)   
             {   
                 HashMap<String, Object> hm = new HashMap<String, Object>();
                 JSONObject jo = ja.getJSONObject(i);   
                 String name = jo.getString("name");  
                 String phonenumber = jo.getString("phonenumber");
                 String id = jo.getString("id");
                 hm.put("name", name);
                 hm.put("phonenumber", phonenumber);
                 hm.put("id", id);
                 Log.v(TAG, "id["+i+"]="+id+"phonenumber["+i+"]="+phonenumber);
                 ret.add(hm);   
             }   
        } catch (JSONException e) {   
            e.printStackTrace();   
        }  
         return ret;  
   }  
    
    /**
     * Reads the picker's reply: a ContentValues list stored under the action string as its key.
     * Each entry carries a string list whose first element is the name and whose second is the
     * number. Entries missing either value are skipped. Unlike parseJsonToHashMap, no id is
     * stored.
     */
    public List<Map<String, Object>> parseSelectContactsResult(Intent data)
    {
    	ArrayList<ContentValues> res = data.getParcelableArrayListExtra(ACTION_GET_CONTENTS);
        int count = res.size();
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
        for (int i = 0; i < count; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            ContentValues contentValues = res.get(i);
            // 姓名
            ArrayList<String> item = ((ArrayList<String>)contentValues.get("com.android.contacts.MULTI_SEL_KEY"));
            String name;
            String phonenumber;
            // 过滤内容非法的联系人
            name = item.get(0);
            phonenumber = item.get(1);
            if (phonenumber != null && phonenumber.length() > 0 && name != null && name.length() > 0) {
            try {
            	map.put("name", name);
                map.put("phonenumber", phonenumber);
                list.add(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
            }
        }
        return list;
    }


	@Override
	protected void onResume() {

		super.onResume();
	}
	
    private void initView() {
		text_title = (TextView) findViewById(R.id.anniversary_name);
		text_time = (TextView) findViewById(R.id.anniversary_time);
		text_week = (TextView) findViewById(R.id.anniversary_week);
		text_duration = (TextView) findViewById(R.id.anniversary_duration);
		listview = (ListView)findViewById(R.id.smsList);
		text_solar_time = (TextView) findViewById(R.id.solar_anniversary_time);
	}
    
    /**
     * Rebinds the message list even when the reload returns null, using the type and subtype
     * fields left from the previous call.
     */
    private void refreshUI() {
		memoId = memo.getId();
		MemoAdapter adapter = MemoAdapter.getInstance(this);
        memo = adapter.getItemById(memoId);
        if (null != memo) {
			title = memo.getTitle();
			remindType = memo.getType();
			alertTime = memo.getTime();// 获取的是得到儒略日
			subType = memo.getSubtype();
			date = getFormatDate(alertTime);
			week = getWeekOfDate(alertTime);
			duration = getDuration(alertTime);
			text_title.setText(title);
			text_time.setText(date);
			SolarToLunar solarTolunar = new SolarToLunar(this);
			text_solar_time.setText(solarTolunar
					.getLunarDate((int) alertTime));
			text_week.setText(week);
			text_duration.setText(String.valueOf(duration));
		}
        // Running this on every refresh means an edited type or subtype also changes which
        // messages are listed.
        setAdapter(remindType, subType);
	}
    
	/**
	 * 计算相差天数
	 * 
	 * @param time
	 * @return
	 */
	private long getDuration(long time) {

		Calendar c = Calendar.getInstance();
		// 获取JulianDay 儒略日 儒略日。儒略日提供了一个方便对未时间进行连续计数的方法。
		Time startTime = new Time();
		startTime.year = c.get(Calendar.YEAR);
		startTime.month = c.get(Calendar.MONTH);
		startTime.monthDay = c.get(Calendar.DATE);
		// Only the date fields are set, so the time is midnight, which matches the midnight that
		// setJulianDay produces.
		startTime.normalize(true);
		long startJulianday = Time.getJulianDay(startTime.toMillis(false),
				startTime.gmtoff);
		
		long duration = time - startJulianday;
		return duration;
	}

	/***将设置的时间以yyyy年MM月dd日的形式显示*/
	private String getFormatDate(long time) {
		Time originalTime = new Time();
		originalTime.setJulianDay((int) (time));
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy"
				+ getString(R.string.date_year) + "MM"
				+ getString(R.string.date_month) + "dd"
				+ getString(R.string.date_day));
		String formatDate = simpledateformat.format(originalTime.toMillis(false));
		return formatDate;
	}
	
	/**
	 * Time.weekDay runs from 0 for Sunday to 6, so calendar_week must list at least seven names in
	 * that order, starting with Sunday.
	 */
	public String getWeekOfDate(long time) {
	
		Time originalTime = new Time();
		originalTime.setJulianDay((int) (time));
		String[] weekDays = getResources().getStringArray(R.array.calendar_week);
		int w = originalTime.weekDay;
		return  weekDays[w];
	}
	/**
	 * Tapping a message first fixes which text will be sent; the recipients are chosen afterwards
	 * in the picker.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           selectSMSPosition = position;
		   // 如果提醒中有联系人，直接显示，否则显示整个联系人列表
		   if (memo.getContact() != null && !("".equals(memo.getContact()))) {
			   Log.v(TAG, "memo.getContact is not empty and contact is::" + memo.getContact());
			    // The saved contacts are stored as JSON; only their ids are passed on, for the
			    // picker to preselect.
			    List<Map<String, Object>> contactsList = parseJsonToHashMap(memo.getContact()); 
			    ArrayList<String> idList= new ArrayList<String>();
	            for (int i = 0; i < contactsList.size(); i++) {
					idList.add((String) contactsList.get(i).get("id"));
				}  
	            selectContacts(idList);
	            return;
			}else{
			    selectContacts(null);
			    Log.v(TAG, "memo.getContact is empty...");
			} 
		}
    }   
}
