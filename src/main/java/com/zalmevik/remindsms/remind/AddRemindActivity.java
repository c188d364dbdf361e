/*
 * Shows a form that either creates a reminder or edits one passed in the launching intent under
 * "memoitem". It saves the reminder through MemoAdapter and schedules its alarm through Util.
 * onCreate fills static lookup maps that translate database type and sub-type ids to spinner
 * positions and back, loads an existing memo into the widgets, and only then attaches listeners.
 * Those listeners copy each change into fields such as remind_category, sub_type, dateTime,
 * calendar_type, top and repeat. The Save menu item gathers these fields into a MemoItem with
 * getMemoValue, checks the title, and inserts or updates the row; a user memo's alarm is cancelled
 * while it is edited, and saving, deleting or leaving decides whether it is set again.
 */
package com.zalmevik.remindsms.remind;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.RemindSms;
import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.FestivalAdapter;
import com.zalmevik.remindsms.db.FestivalItem;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.util.LunarDatePickerDialog;
import com.zalmevik.remindsms.util.SolarDatePickerDialog;
import com.zalmevik.remindsms.util.SolarToLunar;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRemindActivity extends Activity {
	String TAG = "RemindSms";

	/**
	 * True until onCreate finds a memoitem extra, after which it stays false for the activity's
	 * life and selects the update, delete and alarm-restore paths.
	 */
	private boolean isAdd = true;
	
	/**
	 * Kept as a field only for the lunar picker; each date click replaces it with a new dialog.
	 */
	private LunarDatePickerDialog mLunarDatePickerDialog;
	
	/**
	 * Serves both as the intent action that opens the contact picker in selectContacts and as the
	 * extra key under which getContactsInfoFromContacts reads the picked entries.
	 */
	String ACTION_GET_CONTENTS = "com.android.contacts.action.ACTION_GET_CONTENTS";
	
    //hashmap, which is used to store the remind type and its' id.
    private static HashMap<Integer , Integer> remindTypehm = new HashMap<Integer , Integer>();
    /**
     * Each forward map takes a sub-type id to its position in the matching sub-type adapter, and
     * each reverse map takes a position back to an id. They are built in the same order as the
     * lists getSubType returns, because the spinner position is the only link between a label and
     * its id. Being static, they are shared by every instance; the code here only adds or
     * overwrites entries.
     */
    private static HashMap<Integer , Integer> specialAnniversarySubTypehm = new HashMap<Integer ,Integer>();
    private static HashMap<Integer , Integer> reverseSpecialAnniversarySubTypehm = new HashMap<Integer ,Integer>();
    private static HashMap<Integer , Integer > festivalSubTypehm = new HashMap<Integer , Integer >();
    private static HashMap<Integer , Integer > reverseFestivalSubTypehm = new HashMap<Integer , Integer >();
    private static HashMap<Integer , Integer > anniversarySubTypehm = new HashMap<Integer , Integer >();
    private static HashMap<Integer , Integer > reverseAnniversarySubTypehm = new HashMap<Integer , Integer >();
    
    /**
     * Null in add mode until Save builds one; in edit mode it is the item from the intent, and
     * several listeners write choices straight into it.
     */
    private MemoItem memo = null;
    
    /**
     * Read only in add mode, to take today's year, month and day.
     */
    private Calendar mDate;
    
    /**
     * Year, month and day of the chosen date as handed to the pickers; mMonth is normally 0-based
     * as Calendar and Time use it. setLunarDate treats its month as 1-based and then decrements
     * mMonth so it is 0-based again.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    /**
     * Julian day number of the reminder, the value stored as the memo time; the solar path sets it
     * through Util.parseDateToLong and the lunar path to the next matching lunar day.
     */
    private long dateTime;
    
    private EditText mTitleEditText;
    private Button mDateButton;
    private Spinner mSubTypeSpinner;
    private Spinner mRemindCategory;
    private Spinner mCalendarTypeSpinner;
    private TextView mContactsClickTextView;
    private LinearLayout contacts_LinearLayout;
    private Switch mTop;
    private Switch mRepeat;
    
    private Button delete_btn;
    
    private MenuItem settingInfo;
    private static final int MENU_ID_SAVE = 1;
    
    private ArrayAdapter<String> commonAdapter;
    private ArrayAdapter<String> festivalAdapter;
    private ArrayAdapter<String> birthdayAdapter;
    private ArrayAdapter<String> anniversaryAdapter;
    private ArrayAdapter<String> specialanniversaryAdapter;
    private ArrayAdapter<String> subTypeAdapter;
    
    private static String[] subTypeArray;
    
    private String title = "";
    private String contacts;
    /**
     * Meant to hold the database type id of the category rather than the spinner position, and
     * compared against getRemindTypeId results; initValue briefly puts the spinner position here
     * until RemindCategoryListener replaces it.
     */
    private int remind_category;
    /**
     * 0 for the solar calendar and 1 for lunar, matching the calendar-type spinner position;
     * DateClickListener chooses its dialog from it.
     */
    private int calendar_type =0;
    /**
     * Database sub-type id, set from the sub-type spinner position through the reverse maps in
     * SubTypeListener.
     */
    private int sub_type = 0;
    /**
     * top and repeat are kept as 0 or 1, the form MemoItem stores, and are driven by the two
     * switches.
     */
    private int top = 0;
    private int repeat = 0;
    
    private static final String tableName = "table_memo";
    /**
     * Set by getCommonSms to the localized common type name before its sub-types are looked up.
     */
    private String messageUniqueTypeName;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remind);
        
        ActionBar bar = getActionBar();
        // Adds the up arrow; its click arrives as android.R.id.home, which finishes without
        // saving.
        bar.setDisplayOptions(bar.getDisplayOptions()|ActionBar.DISPLAY_HOME_AS_UP);
        
        // initView must come first: it finds the widgets and builds the sub-type adapters that
        // setValue and the listeners use.
        initView();
        // The maps are filled before setValue, which reads remindTypehm to pick the category
        // position.
        initRemindTypeHm();
        initSpecialAnniversarySubTypeHm();
        initFestivalSubTypeHm();
        initAnniversarySubTypeHm();
        
        Intent intent = getIntent();
        if(intent != null){
        	Log.v(TAG , "intent is not null..............");
        	Bundle data = intent.getExtras();
    		// Only an extra holding a non-null memoitem switches to edit mode; any other intent
    		// leaves isAdd true.
    		if (data != null&&data.getSerializable("memoitem")!=null) {
    		    isAdd = false;
    			memo = (MemoItem)data.getSerializable("memoitem");
    			// initValue copies the memo into the working fields before setValue fills the
    			// widgets, so saving without touching a widget writes the same values back.
    			initValue();
    			setValue();
    		}
        }

        if (isAdd) {
            setTitle(getString(R.string.title_activity_add_remind));
        	// New reminders start on today, and dateTime becomes today's Julian day through
        	// getTimeDuration.
        	mDate=Calendar.getInstance();
        	mYear=mDate.get(Calendar.YEAR);
        	mMonth=mDate.get(Calendar.MONTH );
        	mDay=mDate.get(Calendar.DAY_OF_MONTH);
        	dateTime = getTimeDuration();
        } else {
        	setTitle(getString(R.string.edit_remind));
        	// The memo time is a Julian day, so Time.setJulianDay turns it back into year, 0-based
        	// month and day of month for the pickers.
        	Time time = new Time();
        	time.setJulianDay((int)memo.getTime());
        	mYear = time.year;
        	mMonth = time.month ;
        	mDay = time.monthDay;
        	dateTime = memo.getTime();
        }
        
        // Listeners are attached after the fields are filled. Spinners report their current
        // selection once laid out, so these run with isAdd and memo already set.
        mRemindCategory.setOnItemSelectedListener(new RemindCategoryListener());
        mSubTypeSpinner.setOnItemSelectedListener(new SubTypeListener());
        mCalendarTypeSpinner.setOnItemSelectedListener(new CalendarTypeListener());
        mDateButton.setOnClickListener(new DateClickListener());
        contacts_LinearLayout.setOnClickListener(new ContantsClickListener());
        mTop.setOnCheckedChangeListener(new TopCheckedListener());
        mRepeat.setOnCheckedChangeListener(new RepeatCheckedListener());
        
        // The delete row appears only in edit mode; setValue has already disabled its button for
        // provision memos.
        if(!isAdd){
        	LinearLayout ll = (LinearLayout)findViewById(R.id.delete_remind);
        	ll.setVisibility(View.VISIBLE);
        	delete_btn.setOnClickListener(new DeleteBtnOnClickListener());
        } else {
        	findViewById(R.id.delete_remind).setVisibility(View.GONE);
        }

    }
    
    /**
     * Builds one adapter per sub-type list from getSubType: 0 holiday, 1 birthday, 2 the
     * memorialday sub-types used for provision memos, 3 the anniversary list for user memos.
     * commonAdapter holds a single placeholder entry; each getSubType call queries the database
     * again.
     */
    private void initSubTypeAdapter() {
	    festivalAdapter = new ArrayAdapter<String>(this,R.layout.spinner,getSubType(0));
		birthdayAdapter = new ArrayAdapter<String>(this,R.layout.spinner,getSubType(1));
		anniversaryAdapter = new ArrayAdapter<String>(this,R.layout.spinner,getSubType(2));
		specialanniversaryAdapter = new ArrayAdapter<String>(this,R.layout.spinner,getSubType(3));
		commonAdapter = new ArrayAdapter<String> (this,R.layout.spinner,new String[]{getString(R.string.nothing)});
    }
    
    // if we enter this activity via memo, then we need to set the value of each item
    private void setValue() {
    	Log.v(TAG , "this is in setValue begin...");
    	DBHelper.getInstance(this);
    	// The memo type must be one of the three ids in remindTypehm; the position chosen here
    	// later reaches RemindCategoryListener, which in edit mode calls setSubTypeAdapter.
    	mRemindCategory.setSelection(remindTypehm.get(memo.getType()));            	
    	mTitleEditText.setText(memo.getTitle());
    	// This label is replaced once CalendarTypeListener reports the selection set on the next
    	// line.
    	mDateButton.setText(Util.parseLongToDate(memo.getTime()));
    	mCalendarTypeSpinner.setSelection(memo.getMoon());
    	// A null contact list becomes an empty string because jsonToStringName calls equals on its
    	// argument.
    	mContactsClickTextView.setText(jsonToStringName(memo.getContact()==null?"":memo.getContact()));
    	mTop.setChecked(memo.getTop() == 1);
    	mRepeat.setChecked(memo.getRepeat() == 1);
    	
        Log.v(TAG,"memo.getProvision()="+memo.getProvision());
    	
        // The category cannot change in edit mode. Provision memos also lock date, title, calendar
        // type, sub-type, repeat and delete, leaving top and the contact list editable.
        mRemindCategory.setEnabled(false);
        if (memo.getProvision()) {
            mDateButton.setEnabled(false);
            mDateButton.setTextColor(getResources().getColor(R.color.gray));
            mTitleEditText.setEnabled(false);
            mTitleEditText.setTextColor(getResources().getColor(R.color.gray));
            mCalendarTypeSpinner.setEnabled(false);
            mSubTypeSpinner.setEnabled(false);
            delete_btn.setEnabled(false);
            delete_btn.setTextColor(getResources().getColor(R.color.gray));
            mRepeat.setEnabled(false);
        } else {
            //the memo is user added
            Util.cancelAlarm((int)memo.getId(), memo.getTime(), this);
        }
    }
    
    private void initValue() {
    	remind_category = remindTypehm.get(memo.getType());
    	title = memo.getTitle();
    	contacts = memo.getContact();
    	sub_type = memo.getSubtype();
    	dateTime = memo.getTime();
    	calendar_type = memo.getMoon();
    	
    	top = memo.getTop();
    	repeat = memo.getRepeat();
    }
    
    /**
     * Called from RemindCategoryListener in edit mode, after remind_category holds the type id.
     * Provision memos use festivalAdapter or anniversaryAdapter with their database-built maps; a
     * provision memo of any other type leaves the sub-type spinner as it was. User memos use
     * festivalAdapter, specialanniversaryAdapter, birthdayAdapter or commonAdapter by category.
     */
    private void setSubTypeAdapter() {
    	Log.v(TAG , "this is in RemindCategoryListener and setSubTypeAdapter...");
    	
    	if (memo.getProvision()) {
            if (memo.getType() == getRemindTypeId(getString(R.string.holiday))) {
                Log.v(TAG , "this is in setvalue,and the memo is provision festival_remind!");
                mSubTypeSpinner.setAdapter(festivalAdapter);
                // The memo sub-type must be present in festivalSubTypehm; the selected position
                // later reaches SubTypeListener, which maps it back to the same id.
                mSubTypeSpinner.setSelection(festivalSubTypehm.get(memo.getSubtype()));
                remind_category = getRemindTypeId(getString(R.string.holiday));
            } else if(memo.getType() == getRemindTypeId(getString(R.string.memorialday))) {
                Log.v(TAG , "this is in setvalue,and the memo is provision anniversary_remind!");
                Log.v(TAG ,"in setValue::anniversarySubTypehm.get(memo.getSubtype())is----"+anniversarySubTypehm.get(memo.getSubtype()));
                mSubTypeSpinner.setAdapter(anniversaryAdapter);
                mSubTypeSpinner.setSelection(anniversarySubTypehm.get(memo.getSubtype()));
                remind_category = getRemindTypeId(getString(R.string.memorialday));
            }
    	} else {
    		// Each setSelection in these branches makes the spinner report a position, which
    		// SubTypeListener turns back into sub_type.
    		if (remind_category == getRemindTypeId(getString(R.string.memorialday))) {
    			Log.v(TAG , "this is in setvalue,and the memo is user add, anniversary_remind!");
    			mSubTypeSpinner.setAdapter(specialanniversaryAdapter);
    			Log.v(TAG ,"in setValue::anniversarySubTypehm.get(memo.getSubtype())is----"+specialAnniversarySubTypehm.get(memo.getSubtype()));
    			if (memo != null) {
    				mSubTypeSpinner.setSelection(specialAnniversarySubTypehm.get(memo.getSubtype()));
    			} else {
    				mSubTypeSpinner.setSelection(0);
    			}
    		} else if (remind_category == getRemindTypeId(getString(R.string.holiday))) {
    			Log.v(TAG , "this is in setvalue,and the memo is user add, festival_remind!");
    			mSubTypeSpinner.setAdapter(festivalAdapter);
    			if (memo != null) {
    				Log.v(TAG , "--------memo.getSubtype()="+memo.getSubtype());
    				mSubTypeSpinner.setSelection(festivalSubTypehm.get(memo.getSubtype()));
    			} else {
    				mSubTypeSpinner.setSelection(0);
    			}
    		} else if (remind_category == getRemindTypeId(getString(R.string.birthday))) {
    			Log.v(TAG , "this is in setvalue,and the memo is user add, birthday_remind!");
    			remind_category = getRemindTypeId(getString(R.string.birthday));
    			mSubTypeSpinner.setAdapter(birthdayAdapter);
    			mSubTypeSpinner.setSelection(0);
    		} else {
    			Log.v(TAG , "this is in setvalue,and the memo is user add, common_remind!");
    			mSubTypeSpinner.setAdapter(commonAdapter);
    			mSubTypeSpinner.setSelection(0);
    		}
    	}
    }
    
    /**
     * Opens the contact picker, passing the ids of contacts already chosen so the picker can mark
     * them; contacts holds the JSON array built by getContactsInfoFromContacts. With no contacts,
     * selectContacts gets null and sends no id list.
     */
    private class ContantsClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (contacts!= null && !"".equals(contacts)) {
                Log.v(TAG , "AddRemindActivity.this.contacts is not empty and contact is::"+ contacts);
                List<Map<String, Object>> contactsList = SendBlessingActivity.parseJsonToHashMap(contacts);
                ArrayList<String> idList = new ArrayList<String>();
                for (int i = 0; i < contactsList.size(); i++) {
                    Map<String, Object> map = contactsList.get(i);
                    // The cast expects each id to have been stored as a string, as
                    // getContactsInfoFromContacts does.
                    idList.add((String) map.get("id"));
                    Log.v(TAG, "contactsList["+i+"].id=" + map.get("id"));
                }
                selectContacts(idList);
            } else {
                Log.v(TAG , "AddRemindActivity.this.contacts is empty...");
                selectContacts(null);
            }
        }
    }
    
    /**
     * Opens the solar or lunar picker according to calendar_type, starting at the current mYear,
     * mMonth and mDay; the inner listeners write the choice back through setSolarDate or
     * setLunarDate.
     */
    private class DateClickListener implements View.OnClickListener {
        private class SolarDateListener  implements  SolarDatePickerDialog.onSolarDateSetListener {
            @Override
            public void onDateSet(int year, int month, int day) {
                mYear = year;
                mMonth = month;
                mDay = day;
                Log.v("date", "[onDateSet]year is:"+year +",month is:"+ month+",day is:"+day);
                setSolarDate(mDateButton, mYear, mMonth, mDay);
            }
        }
        
        private class LunarDateListener  implements  LunarDatePickerDialog.onLunarDateSetListener {
            @Override
            public void onDateSet(int year, int month, int day) {
                mYear = year;
                mMonth = month;
                mDay = day;
                Log.v(TAG, "year is:"+year +",month is:"+month+",day is:"+day);
                setLunarDate(mDateButton, mYear, mMonth, mDay);
            }
        }

        public void onClick(View v) {
            // calendar_type 0 is solar; any other value takes the lunar dialog.
            if (calendar_type == 0) {
                Log.d("zndate", "[DateClickListener]mMonth="+mMonth+",and mYear="+mYear+",mDay="+mDay);
                SolarDatePickerDialog mSolarDatePickerDialog = new SolarDatePickerDialog(
    		    		AddRemindActivity.this, new SolarDateListener(), mYear, mMonth, mDay);
                mSolarDatePickerDialog.showDateTimePicker();
            } else {
                Log.d("zndate", "[DateClickListener11]mMonth="+mMonth+",and mYear="+mYear+",mDay="+mDay);
                mLunarDatePickerDialog = new LunarDatePickerDialog(
    		    		AddRemindActivity.this, new LunarDateListener(), mYear, mMonth, mDay);
                mLunarDatePickerDialog.showDateTimePicker();
            }
        }
    }
    
    /**
     * Turns the category position into a type id: 0 holiday, 1 birthday, 2 memorialday; other
     * positions leave remind_category unchanged. In edit mode the spinner is disabled, so this
     * runs for the initial selection and setSubTypeAdapter restores the memo's sub-type. In add
     * mode only the adapter is swapped.
     */
    private class RemindCategoryListener implements  AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            if (!isAdd) {
                switch(position) {
                    case 0: 
                        remind_category = getRemindTypeId(AddRemindActivity.this.getString(R.string.holiday));
                        break;
                    case 1: 
                        remind_category = getRemindTypeId(AddRemindActivity.this.getString(R.string.birthday));
                        break;
                    case 2: 
                        remind_category = getRemindTypeId(AddRemindActivity.this.getString(R.string.memorialday));
                        break;
                }
                setSubTypeAdapter();
            } else {
                switch(position) {
                    case 0: 
                        remind_category = getRemindTypeId(AddRemindActivity.this.getString(R.string.holiday));
                        mSubTypeSpinner.setAdapter(festivalAdapter);
                        break;
                    case 1: 
                        remind_category = getRemindTypeId(AddRemindActivity.this.getString(R.string.birthday));
                        mSubTypeSpinner.setAdapter(birthdayAdapter);
                        break;
                    case 2: 
                        remind_category = getRemindTypeId(AddRemindActivity.this.getString(R.string.memorialday));
                        mSubTypeSpinner.setAdapter(specialanniversaryAdapter);
                        break;
                }
            }
            Log.v(TAG , "this is in RemindCategoryListener...so notify the subTypeAdapter...");
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    /**
     * Relabels the date button in the chosen calendar from mYear, mMonth and mDay without changing
     * dateTime; position 0 shows the solar form through Util.parseLongToDate and position 1 the
     * lunar form through SolarToLunar. It also fires for the initial selection, so in edit mode it
     * replaces the label setValue wrote.
     */
    private class CalendarTypeListener implements  AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            String calendarType = (String)parent.getItemAtPosition(position);
            Time time = new Time();
            time.year = mYear;
            time.month = mMonth;
            time.monthDay = mDay;
            // normalize rolls out-of-range fields over before the Julian day is computed, for
            // example day 31 of a 30-day month becomes day 1 of the next month.
            time.normalize(true);
            Log.v("remindlog123","[setLunarDate]time="+time);
            long julianday = Time.getJulianDay(time.toMillis(true), time.gmtoff);
            if(position == 0){
                calendar_type = 0;
                if (memo != null) {
                    memo.setMoon(0);
                }
                String str = Util.parseLongToDate(julianday);
                mDateButton.setText(str);
                Log.v(TAG,"----this is position 0--------------");
            } else {
                Log.v(TAG,"-------this is positon 1-----------");
                calendar_type = 1;
                if (memo != null) {
                    memo.setMoon(1);
                }
                SolarToLunar toLunar = new SolarToLunar(AddRemindActivity.this);
                String str = toLunar.getLunarDate((int)julianday);
                mDateButton.setText(str);
            }
            if (memo != null) {
            	memo.setMoon(calendar_type);
            }
        }
        
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    /**
     * Translates the selected position back into a sub-type id with the reverse maps, so those
     * maps must hold every position of the adapter in use. For example, in the user anniversary
     * list position 0 gives the wedding anniversary id and position 2 the first common sub-type.
     * In the anniversary category provision memos read reverseAnniversarySubTypehm, which matches
     * anniversaryAdapter.
     */
    private class SubTypeListener implements  AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            Log.v(TAG , "in SubTypeListener...");
            if (remind_category == getRemindTypeId(getString(R.string.holiday))) {
                sub_type = reverseFestivalSubTypehm.get(position);
            } else if (remind_category == getRemindTypeId(getString(R.string.memorialday))) {
                if (memo == null || !memo.getProvision()) {
                    sub_type = reverseSpecialAnniversarySubTypehm.get(position);
                }else {
                    Log.v("test","sub_type=reverseAnniversarySubTypehm.get(position);-------");
                    sub_type = reverseAnniversarySubTypehm.get(position);
                }
            } else if (remind_category == getRemindTypeId(getString(R.string.birthday))){
                // Birthdays store INVALIDSUBTYPE as their sub-type. Any other category leaves
                // sub_type as it was.
                sub_type = RemindSms.INVALIDSUBTYPE;
            }
            Log.v(TAG , "in add remind and sub_type=" + sub_type);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    /**
     * Keeps top as 0 or 1 and, in edit mode, writes it into memo at once; getMemoValue copies it
     * again on save. setValue sets the switch before this listener is attached, so loading a memo
     * does not call it.
     */
    private class TopCheckedListener implements CompoundButton.OnCheckedChangeListener{
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            if(isChecked){
                top = 1;
                Log.v(TAG , "this is isChecked and top=1...");
            } else {
                top = 0;
                Log.v(TAG , "this is isChecked and top=0...");
            }
            if (memo != null) {
                memo.setTop(top);
            }
        }
    }
    /**
     * Same pattern as TopCheckedListener for the repeat flag.
     */
    private class RepeatCheckedListener implements CompoundButton.OnCheckedChangeListener{
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            if (isChecked) {
                repeat = 1;
                Log.v(TAG , "this is isChecked and repeat=1...");
            } else {
                repeat = 0;
                Log.v(TAG , "this is not isChecked and repeat=0...");
            }
            if(memo != null){
                memo.setRepeat(repeat);
            }
        }
    }
        
    /**
     * Joins the name of each object in a JSON array with commas, so two objects named a and b give
     * "a,b", and an empty string gives an empty result. Each object must also have a phonenumber
     * key: getString throws when it is missing, and the catch keeps only the names read before
     * that object.
     */
    private String jsonToStringName(String contactsList) {
        String names = "";
        if (!contactsList.equals("")) {
            try {
                JSONArray ja = new JSONArray(contactsList);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String name = jo.getString("name");
                    jo.getString("phonenumber");
                    names += name + ",";
                }
            } catch (JSONException e) {
                   e.printStackTrace();
            }
            if (!names.equals("")) {
                // Drops the comma added after the last name.
                names = names.substring(0, names.length() - 1);
            }
        }
        return names;
    }
        
    /**
     * Starts the contact picker with request code 0, the code onActivityResult checks. The
     * lightids extra is added only for a non-empty list. If no activity handles the action, the
     * exception is printed and nothing opens.
     */
    private void selectContacts(ArrayList<String> list) {
        try {
            Intent mContactListIntent = new Intent(ACTION_GET_CONTENTS);
            if (list != null && list.size()>0) {
                Log.d(TAG, "list 0 = "+list.get(0));
                mContactListIntent.putStringArrayListExtra("lightids", list);
            } else {
                Log.v(TAG , "list is empty!!!");
            }
            // Limits the picker to phone number items.
            mContactListIntent.setType("vnd.android.cursor.item/phone_v2");
            startActivityForResult(mContactListIntent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the item to save from the fields, reading only the title from its widget since the
     * listeners keep the other fields current. In add mode a new MemoItem is made with an empty
     * message; in edit mode the existing one is changed in place, the birthday-imported flag is
     * cleared, and a provision memo keeps its sub-type.
     */
    private MemoItem getMemoValue() {
        title = mTitleEditText.getText().toString();
    	String message = "";
    	if (isAdd) {
            Log.v(TAG , "in getMemoValue and new a memo...");
    	    memo = new MemoItem(title,remind_category,sub_type,dateTime,calendar_type,message,contacts,top,repeat,false,false,false);
        } else {
            Log.v(TAG , "in getMemoValue and update a memo......");
            memo.setType(remind_category);
            memo.setTitle(title);
            memo.setContact(contacts);
            memo.setTime(dateTime);
            memo.setBirthdayImported(false);
            if (!memo.getProvision()) {
                memo.setSubtype(sub_type);
            }
            memo.setMoon(calendar_type);
            memo.setTop(top);
            memo.setRepeat(repeat);
    	}
    	return memo;
    }
    
    /**
     * Finds the widgets, builds the sub-type adapters and sets dateTime to today's Julian day as a
     * default that onCreate overwrites in both modes.
     */
    public void initView() {
    	mRemindCategory = (Spinner)findViewById(R.id.category_spinner);
    	mTitleEditText = (EditText)findViewById(R.id.title_edittext);
    	mDateButton = (Button)findViewById(R.id.date_button);
    	mCalendarTypeSpinner = (Spinner)findViewById(R.id.date_type_spinner);
    	mContactsClickTextView = (TextView)findViewById(R.id.contacts_edittext);
    	mSubTypeSpinner = (Spinner)findViewById(R.id.subType_spinner);
    	mTop = (Switch)findViewById(R.id.top_switch);
    	mRepeat = (Switch)findViewById(R.id.repeat_switch);
    	delete_btn = (Button)findViewById(R.id.delete_remind_button);
    	contacts_LinearLayout = (LinearLayout)findViewById(R.id.contacts_LinearLayout);
		initSubTypeAdapter();
		dateTime = Util.getCurrentJulianDay();
    }
    
    // the hashmap ,which is used to store remind type and its' id.
    private void initRemindTypeHm() {
    	// Positions 0 to 2 match the category spinner order that RemindCategoryListener expects.
    	remindTypehm.put(getRemindTypeId(getString(R.string.holiday)), 0);
    	remindTypehm.put(getRemindTypeId(getString(R.string.birthday)), 1);
    	remindTypehm.put(getRemindTypeId(getString(R.string.memorialday)), 2);
    }
    
    /**
     * Maps each memorialday sub-type id to its index in the database list, the list getSubType(2)
     * puts into anniversaryAdapter, and back. A null or empty list only logs and leaves the maps
     * as they were.
     */
    private void initAnniversarySubTypeHm() {
    	FestivalAdapter mAdapter = FestivalAdapter.getInstance(this);
    	if(mAdapter.getSubtypeByMID(getRemindTypeId(getString(R.string.memorialday))) == null||mAdapter.getSubtypeByMID(getRemindTypeId(getString(R.string.memorialday))).size() == 0){
    		Log.v(TAG,"Welcome.anniversary_remind is::"+getRemindTypeId(getString(R.string.memorialday))+"and mAdapter.getSubtypeByMID is null!!!!");
    	} else {
    		ArrayList<FestivalItem> arrayList = mAdapter.getSubtypeByMID(getRemindTypeId(getString(R.string.memorialday)));
    		for(int i=0;i<arrayList.size();i++){
    			anniversarySubTypehm.put(Integer.parseInt(String.valueOf(arrayList.get(i).getId())), i);
    			reverseAnniversarySubTypehm.put(i, Integer.parseInt(String.valueOf(arrayList.get(i).getId())));
    		}
    	}
	}

	//initial the  hashmap,which is used to store anniversary subType and its' id.
	private void initSpecialAnniversarySubTypeHm(){
		// Wedding and love anniversary take positions 0 and 1 and the common sub-types start at 2,
		// the order getSubType(3) uses; for example the third common sub-type lands at position 4.
		specialAnniversarySubTypehm.put(getRemindTypeId(getString(R.string.wddding_anniversary)), 0);
		specialAnniversarySubTypehm.put(getRemindTypeId(getString(R.string.love_anniversary)), 1);
		
		reverseSpecialAnniversarySubTypehm.put(0, getRemindTypeId(getString(R.string.wddding_anniversary)));
		reverseSpecialAnniversarySubTypehm.put(1, getRemindTypeId(getString(R.string.love_anniversary)));
		
		ArrayList<Map<String, Object>> list = getCommonSms();
		for (int i = 0; i < list.size(); i++) {
    		Integer id = (Integer) list.get(i).get("SubTypeId");
    		specialAnniversarySubTypehm.put(id, i+2);
    		reverseSpecialAnniversarySubTypehm.put(i+2, id);
		}
	}
	
	//initial the  hashmap,which is used to store festival subType and its' id.
	private void initFestivalSubTypeHm(){
		// Maps each holiday sub-type id to its index in the list getSubType(0) puts into
		// festivalAdapter, and back; a null or empty list only logs.
		FestivalAdapter mAdapter = FestivalAdapter.getInstance(this);
		if(mAdapter.getSubtypeByMID(getRemindTypeId(getString(R.string.holiday)))==null||mAdapter.getSubtypeByMID(getRemindTypeId(getString(R.string.holiday))).size()==0){
			Log.v(TAG,"Welcome.festival_remind is::"+getRemindTypeId(getString(R.string.holiday))+"and mAdapter.getSubtypeByMID is null!!!!");
		} else {
			Log.v(TAG,"mAdapter.getSubtypeByMID is not null!");
			ArrayList<FestivalItem> arrayList = mAdapter.getSubtypeByMID(getRemindTypeId(getString(R.string.holiday)));
			for(int i=0;i<arrayList.size();i++){
				Log.v(TAG,"[In initFestivalSubTypeHm]subTypeArray[i]="+arrayList.get(i).getName());
				festivalSubTypehm.put(Integer.parseInt(String.valueOf(arrayList.get(i).getId())), i);
				reverseFestivalSubTypehm.put(i, Integer.parseInt(String.valueOf(arrayList.get(i).getId())));
			}
		}
	}
	
    /**
     * Lists the sub-types of the common type, leaving out any named like the birthday string, each
     * as a map with SubTypeName and an Integer SubTypeId. initSpecialAnniversarySubTypeHm and
     * getSubType(3) both call it, so their positions line up only while the database returns the
     * sub-types in the same order. A null result from the adapter gives an empty list.
     */
    private ArrayList<Map<String, Object>> getCommonSms() {
        this.messageUniqueTypeName = this.getString(R.string.common);
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        FestivalAdapter proAdapter = FestivalAdapter.getInstance(this);
        ArrayList<FestivalItem> subTypeList = proAdapter.getSubTypes(messageUniqueTypeName);
        if (subTypeList != null) {
            for (FestivalItem item : subTypeList) {
                	if(!item.getName().equals(this.getString(R.string.birthday))){
                         Map<String, Object> map = new HashMap<String, Object>();
                         map.put("SubTypeName", item.getName());
                         map.put("SubTypeId", Integer.parseInt(String.valueOf(item.getId())));
                         list.add(map);
                	}
            }
	}    
        return list;
    }
    
    // save the new remind to database
    private int insertDataBase() {
        Log.v(TAG , "this is in insertDataBase...");
    	Log.v(TAG , "This is in insertDataBase::memo info:getContact() is" + memo.getContact() + ";getMessage:"+memo.getMessage()+";getMoon():"+memo.getMoon()+";getRepeat:"+memo.getRepeat()+";memoitem.getTime():"+memo.getTime()+";memoitem.getTitle:"+memo.getTitle()+",memoitem.getTop:"+memo.getTop());

    	MemoAdapter memoDBAdapter = MemoAdapter.getInstance(AddRemindActivity.this);
    	long id = memoDBAdapter.saveItem(memo);

    	
    	Log.v(TAG,"In insertdatabase-------set Alarm:");
    	Util.setAlarm((int) id, memo.getTime(), memo.getTitle(), this);
    	
    	return 0;
    }
    
    // update remind and save to database
    private long updateDataBase() {
        Log.v(TAG , "This is in updateDataBase::memo info is::getType:" + memo.getType() +";getContact:" + memo.getContact() + ";getMessage:"+memo.getMessage()+";getMoon():"+memo.getMoon()+";getRepeat:"+memo.getRepeat()+";memoitem.getTime():"+memo.getTime()+";memoitem.getTitle:"+memo.getTitle()+",memoitem.getTop:"+memo.getTop());
        Util.setAlarm((int) memo.getId(), memo.getTime(), memo.getTitle(), this);
    	MemoAdapter memoDBAdapter = MemoAdapter.getInstance(AddRemindActivity.this);
    	long ret = memoDBAdapter.updateItem(memo);
    	return ret;
    }
    
    /**
     * Julian day of mYear, 0-based mMonth and mDay; onCreate uses it for today's date in add mode.
     */
    public long getTimeDuration(){
    	Time time = new Time();
    	time.year = mYear;
    	time.month = mMonth;
    	time.monthDay = mDay;
    	time.normalize(false);
    	long julianday = Time.getJulianDay(time.toMillis(true), time.gmtoff);
    	Log.v(TAG,"this.mYear is:"+mYear+",this.mMonth is :"+mMonth+",this.mDay is:"+mDay);
    	Log.v(TAG,"--------------(long)second is::"+ julianday );
        return julianday;
	}

    /**
     * Like getTimeDuration but first decrements mMonth, so it expects a 1-based month and leaves
     * mMonth 0-based; for example mMonth 3 becomes 2 before Time reads it. A second call in a row
     * would move the month back again; in this class only setLunarDate calls it.
     */
    public long getDateTimeDuration(){
    	Time time = new Time();
    	time.year = mYear;
    	mMonth--;
    	time.month = mMonth;
    	time.monthDay = mDay;
    	time.normalize(false);
    	long julianday = Time.getJulianDay(time.toMillis(true), time.gmtoff);
    	Log.v(TAG,"this.mYear is:"+mYear+",this.mMonth is :"+mMonth+",this.mDay is:"+mDay);
    	Log.v(TAG,"--------------(long)second is::"+ julianday );
        return julianday;
	}
    
    /**
     * Only request code 0 with RESULT_OK and data replaces contacts, so a cancelled pick keeps the
     * previous list. The label is refreshed whenever contacts is non-empty text, and an empty
     * result array still passes that test and shows no names.
     */
    @Override  
	public void onActivityResult(int reqCode, int resultCode, Intent data) {  
		  
		Log.d(TAG, "[onActivityResult] and reqCode="+reqCode+",resultCode="+resultCode+",data="+data);   
	    if (reqCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
	    	contacts = getContactsInfoFromContacts(data).toString();	
	    }
	    
		if(contacts!=null && !"".equals(contacts)){
			TextView mtext = (TextView)findViewById(R.id.contacts_edittext);
			mtext.setText(jsonToStringName(contacts));
			Log.d(TAG, "[onActivityResult]this.contacts = "+contacts);
		}
	}
    
    /**
     * Reads the picked entries, each a ContentValues whose MULTI_SEL_KEY value is a list of name,
     * phone number and, when present, a contact id, and returns them as a JSON array of objects.
     * The extra must be present and each list must hold at least two items.
     */
    public JSONArray getContactsInfoFromContacts(Intent data){
    	ArrayList<ContentValues> res = data.getParcelableArrayListExtra(ACTION_GET_CONTENTS);
		int count = res.size();
		JSONArray jsonarray = new JSONArray();
		for(int i = 0 ;i< count;i++){
			JSONObject jsonObject = new JSONObject();
			ArrayList<String> item = (ArrayList<String>)res.get(i).get("com.android.contacts.MULTI_SEL_KEY");
			String name = item.get(0);
			String phonenumber = item.get(1);
			String id = null;
			if(item.size()>2){
				id = item.get(2);
				Log.v(TAG, "[in addRemind]the contacts is new version,and id:"+id);
			} else {
				Log.v(TAG, "[in addRemind]the contacts is old version,so there is no id...");
			}
			// Entries missing a name or number are left out.
			if(phonenumber != null && phonenumber.length() > 0 && name != null && name.length() > 0){
				try {
					jsonObject.put("name", name);
					jsonObject.put("phonenumber", phonenumber);
					// org.json removes a key when it is put with null, so entries without an id
					// carry only name and phonenumber.
					jsonObject.put("id", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonarray.put(jsonObject);	
		    }
		}
		Log.v(TAG , "this is in getContactsInfoFromContacts,and jsonarray is ::"+jsonarray.toString());
		return jsonarray;
    }
    
    /**
     * Save rejects a blank title and a title held by another memo, breaking before finish so the
     * form stays open; otherwise it inserts or updates and finishes. Home finishes without saving,
     * and every item returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ID_SAVE:
        	 //check if memoitem's name is valid......
        	MemoItem memoitem = getMemoValue() ;
        	if(isAdd){
                if (!checkNameEmpty(memoitem.getTitle())) {
                	Toast.makeText(this, getString(R.string.remind_title_empty), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!checkNameValidity(memoitem)) {
                	Toast.makeText(this, getString(R.string.remind_title_repeat), Toast.LENGTH_SHORT).show();
                	break;
                }
        		insertDataBase();
        		Toast.makeText(this, getString(R.string.new_remind_successfully), Toast.LENGTH_SHORT).show();
        	} else {
                //if edited memo, need to check whether the name is empty and valid
                if (!checkNameEmpty(memoitem.getTitle())) {//if empty, show a toast
                	Toast.makeText(this, getString(R.string.remind_title_empty), Toast.LENGTH_SHORT).show();
                	break;
                }
                // Provision memos skip the duplicate-title check; their title field is disabled in
                // setValue.
                if (!checkNameValidity(memo) && !memo.getProvision()) {//if NOT valid, show a toast
                	Toast.makeText(this, getString(R.string.remind_title_repeat), Toast.LENGTH_SHORT).show();
                	break;
                }
                updateDataBase();
        		Toast.makeText(this, getString(R.string.modify_remind_successfully), Toast.LENGTH_SHORT).show();
        		Bundle bundle = new Bundle();
        		bundle.putString("Flag", "EDIT");
        		// The caller receives RESULT_OK with Flag EDIT; DeleteBtnOnClickListener reports
        		// Flag DELETE the same way.
        		setResult(Activity.RESULT_OK ,this.getIntent().putExtras(bundle));
    		}
            finish();
            break;
            case android.R.id.home :
            	finish();
        }
        return true;
    }
   
    /**
     * Takes a 0-based month, writes the date as year-MM-dd with month and day padded to two
     * digits, and turns that text into dateTime through Util.parseDateToLong; for example month 2
     * and day 5 give "-03-05" after the year.
     */
    private void setSolarDate(TextView view, int year, int month, int day) {
    	Log.d("date", "[setSolarDate]month="+month);
    	mYear = year;
		mMonth = month;
		mDay = day;
		int real_month = month+1;
    	String str_month = ""+real_month;
    	String str_day = ""+day;
    	if(str_month.length() == 1) {
    		str_month = "0"+str_month;
    	}
    	if(String.valueOf(day).length() == 1){
    		str_day = "0"+day;
    	}
    	String str_date = year+"-"+str_month+"-"+str_day;
    	Log.v("date", "[in setSolarDate]datestr="+str_date);
    	view.setText(str_date);
    	dateTime = Util.parseDateToLong(str_date);
    }
   
    /**
     * Treats month as 1-based, turns the picked values into a Julian day, and asks SolarToLunar
     * for the same lunar day's next occurrence counted from today. That occurrence becomes
     * dateTime, while the label shows the lunar date of the picked values, computed by
     * getDateTimeDuration, which also returns mMonth to 0-based.
     */
    private void setLunarDate(TextView view, int year, int month, int day) {
    	mYear = year;
        mMonth = month;
        mDay = day;
        
        Time old_time = new Time();
        old_time.year = year;
        old_time.month = month-1;
        old_time.monthDay = day;
        old_time.normalize(true);
        Log.v("remindlog123","[setLunarDate]time="+old_time);
        long old_julianday = Time.getJulianDay(old_time.toMillis(true), old_time.gmtoff);
        
        SolarToLunar solartolunar = new SolarToLunar(this);
        Time new_time = solartolunar.getSameLunarDayInNextYear((int)old_julianday, (int)Util.getCurrentJulianDay());
        // When the lunar day has no next occurrence, the label and dateTime stay unchanged, and
        // mMonth is made 0-based as getDateTimeDuration leaves it.
        if(new_time == null){
        	Toast.makeText(this, getString(R.string.date_not_exist), Toast.LENGTH_SHORT).show();
        	mMonth--;
        } else {	
        	new_time.normalize(true);
        	Log.v("remindlog123","[setLunarDate]time="+old_time);
        	long new_julianday = Time.getJulianDay(new_time.toMillis(true), new_time.gmtoff);
        	Log.v("remindlog123", "[in setLunarDate]new_time="+new_time);
        	dateTime = new_julianday;
        	
        	SolarToLunar solartoluna = new SolarToLunar(this);
        	String str = solartoluna.getLunarDate(Integer.parseInt(String.valueOf(getDateTimeDuration())));
        	view.setText(str);
        }
    }
   
    
    /**
     * Adds the single Save action with id MENU_ID_SAVE, shown in the action bar when there is
     * room; onOptionsItemSelected handles it.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        settingInfo = menu.add(0, MENU_ID_SAVE, 0, R.string.setting_save);
        settingInfo.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        settingInfo.setIcon(R.drawable.save);
        settingInfo.setTitle(getResources().getString(R.string.setting_save));
        return super.onCreateOptionsMenu(menu);   
    }
    
    /**
     * Returns the labels for one sub-type spinner: 0 the holiday sub-types, 1 a single birthday
     * entry, 3 wedding and love anniversary followed by the common sub-types, and any other value
     * the memorialday sub-types. The order must match the forward and reverse maps, and the local
     * subTypeArray hides the static field of the same name.
     */
    public String[] getSubType(int type) {
        String[] subTypeArray;
    	FestivalAdapter mAdapter = FestivalAdapter.getInstance(this);
        if (type == 0) {//festival_remind
            Log.v(TAG , "type==festival_remind");
            ArrayList<FestivalItem> arrayList = mAdapter.getSubtypeByMID(getRemindTypeId(getString(R.string.holiday)));
            subTypeArray = new String[(arrayList.size())];
            for(int i=0; i < arrayList.size(); i++){
                subTypeArray[i] = arrayList.get(i).getName();
            }
            return subTypeArray;
        } else if (type == 1) {//birthday_remind
        	Log.v(TAG , "type==birthday_remind");
        	subTypeArray = new String[]{getString(R.string.birthday)};
        	return subTypeArray;
        } else if (type == 3) {//special_anniversary_remind
            Log.v(TAG , "type==special_anniversary_remind");
            ArrayList<Map<String, Object>> list = getCommonSms();
            subTypeArray = new String[(list.size()+2)];
            subTypeArray[0] = getString(R.string.wddding_anniversary);
            subTypeArray[1] = getString(R.string.love_anniversary);
            for (int i = 0; i < list.size(); i++) {
                String name = (String) list.get(i).get("SubTypeName");
                subTypeArray[i + 2] = name;
            }
            return subTypeArray;
        } else {
            Log.v(TAG , "type==common_anniversary_remind");
            ArrayList<FestivalItem> arrayList = mAdapter.getSubtypeByMID(getRemindTypeId(getString(R.string.memorialday)));
            subTypeArray = new String[(arrayList.size())];
            for(int i=0; i < arrayList.size(); i++){
                subTypeArray[i] = arrayList.get(i).getName();
            }
            return subTypeArray;
        }
	}
    
    /**
     * A title is valid when no stored memo has it after trimming, or when the one found has the
     * same id as the memo being saved, so an edited memo may keep its own title.
     */
    private boolean checkNameValidity(MemoItem memo){
    	String name = memo.getTitle();
    	name = name.trim();
    	Log.d("check", "name="+name);
    	MemoItem memoitem = getMemoByTitle(name.trim());
    	boolean isValid;
    	if(memoitem  != null){
    		if ( memoitem.getId() == memo.getId()) {
    			isValid = true;
    		}
    		else{
                Log.d("check", "there has the same remind,so not Valid...");
		isValid = false;
    		}
    	} else {
                Log.d("check", "there is no this remind,so is valid...");
		isValid = true;
	}
        return isValid;
    }
    
    /**
     * Looks up one memo by title through MemoAdapter; checkNameValidity treats a null result as no
     * match.
     */
    private MemoItem getMemoByTitle(String title){
    	MemoAdapter memoadapter = MemoAdapter.getInstance(AddRemindActivity.this);
    	MemoItem memo = memoadapter.getItemsByTitle(title);
    	return memo;
    }
    
    /**
     * Returns true when the name has text after trimming and false when it is blank; for example "
     * " gives false and " a " gives true.
     */
    private boolean checkNameEmpty(String name){
    	String remindname = name.trim();
    	if("".equals(remindname)){
    		return false;
    	} else {
    		return true;
    	}
    }

	/**
	 * Resolves a type or sub-type name to its database id through DBHelper on every call; nothing
	 * is cached, so each comparison in the listeners queries again.
	 */
	public int getRemindTypeId(String typename) {
	    int typeId;
	    DBHelper dbHelper = DBHelper.getInstance(this);
	    typeId = dbHelper.getTypeId(typename);
	    Log.v(TAG,"typeId is----------"+typeId);
	    return typeId;
	}
    
    /**
     * setValue cancelled the alarm of a user's memo. Leaving without saving sets it again from the
     * stored row; a deleted memo has no row left.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // memo is non-null whenever isAdd is false. onDestroy also runs when the activity is
        // recreated, for example on rotation, and the new instance's setValue then cancels the
        // alarm again.
        if (!isAdd && !memo.getProvision()) {
            MemoItem stored = MemoAdapter.getInstance(this).getItemById(memo.getId());
            if (stored != null) {
                Util.setAlarm((int) stored.getId(), stored.getTime(), stored.getTitle(), this);
            }
        }
    }

    /**
     * Deletes the memo, reports Flag DELETE with RESULT_OK and cancels the alarm; finish only
     * schedules the close, so the cancelAlarm after it still runs.
     */
    private class DeleteBtnOnClickListener implements View.OnClickListener {  
        public void onClick(View v) {
	        Log.v(TAG , "this is in DeleteBtnOnClickListener......");
	    	MemoAdapter adapter = MemoAdapter.getInstance(AddRemindActivity.this);
			adapter.deleteItem(memo);
			Log.v(TAG , "delete success......");
	        Toast.makeText(AddRemindActivity.this, getString(R.string.delete_remind_successfully), Toast.LENGTH_SHORT).show();
	        Bundle bundle = new Bundle();
	        bundle.putString("Flag", "DELETE");
	        setResult(Activity.RESULT_OK ,getIntent().putExtras(bundle));
	        finish();
	        Util.cancelAlarm((int) memo.getId(), memo.getTime(), AddRemindActivity.this);
	    }	
	}


}
