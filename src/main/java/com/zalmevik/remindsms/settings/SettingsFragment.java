/*
 * Shows the app's settings screen and turns each change into stored preferences and, where needed,
 * reworked reminder alarms. onCreateView inflates the layout, builds the two spinner adapters,
 * wires the listeners and then restores stored values into the widgets. Settings live in the
 * "settingpref" shared preferences, and the public static getters let other code read the same
 * keys. Long jobs (birthday import, alarm resets) show the shared progressDialog, run on a new
 * thread, and post a result code to handler, which dismisses that dialog and shows a toast on the
 * UI thread.
 */
package com.zalmevik.remindsms.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.RemindSms;
import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.update.Update;
import com.zalmevik.remindsms.util.ContactInfo;
import com.zalmevik.remindsms.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 设置界面
 *
 */
public class SettingsFragment extends Fragment{

	private static String TAG = "Setting";
	/**
	 * Result codes posted by worker threads; handler maps each one to its toast text.
	 */
	private static final int IMPORT_BIRTHDAY_SUCCESS = 0;
	private static final int CHANGE_ADVANCED_REMIND_DAYS_SUCCESS = 1;
	private static final int CHANGE_REMIND_NUMBER_SUCCESS = 2;
	/**
	 * Number of entries in the advance-days spinner, offering 1 to 20 days.
	 */
	private static final int DAYS = 20;
	/**
	 * Advance days used when "advancedDays" has never been stored.
	 */
	private static final int DEFAULTDAYS = 3;
	private ArrayAdapter<String> daysAdvanceAdapter;
	private ArrayAdapter<String> remindnumberAdapter;
	/**
	 * Rebuilt on every onCreateView because each entry needs a string resource from the attached
	 * activity.
	 */
	private static String[] daysNumber;
	private static String[] remindNumber;
	
	/**提交生日提醒布局文件的按钮*/
	private Button importBirthdayButton;
	/**设置签名的按钮*/
	private LinearLayout signatureLinearLayout;
	private TextView importBirthdayTextView;
	/**切换提交到期提醒的按钮*/
	private Switch deadlineSwitch;
	/**显示到期提醒的信息*/
	private TextView deadlineTextview;
	/**到期提醒提前天数的下拉列表*/
	private Spinner daysAdvanceSpinner;
	/**重复提醒设置的下拉列表*/
	private Spinner remindnumberSpinner;
	/**显示签名的信息*/
	private TextView signatureTextView;
	/**更新短信发送附加信息库的按钮*/
	private LinearLayout updateSmsDbLinearLayout;
	private TextView updateSmsDbTextview;
	/**操作进行中显示的进度对话框*/
	private ProgressDialog progressDialog;
	private LinearLayout aboutLinearLayout;
	
	/**
	 * Advance days as stored, one more than the spinner position.
	 */
	private int days_number;
	/**
	 * Repeat mode as stored and as spinner position: 0 for only once, 1 for every day.
	 */
	private int remind_number;
	
	/**
	 * Root view of the inflated layout; every findViewById in initView goes through it.
	 */
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.activity_setting, container,false);
		// The label array must exist before the adapters wrap it, and the views must exist before
		// the adapters are set on them.
		initDaysNumberArray();
		initDaysNumberAdapter();
		initView();
		setAdapterForSpinner();
		importBirthdayButton.setOnClickListener(new ImportBirthdayClickListener());
		signatureLinearLayout.setOnClickListener(new SignatureClickListener());
		updateSmsDbLinearLayout.setOnClickListener(new UpdateSmsDBClickListener());
		aboutLinearLayout.setOnClickListener(new aboutItemClickListener());
		deadlineSwitch.setOnCheckedChangeListener(new DeadlineRemindCheckedListener());
		daysAdvanceSpinner.setOnItemSelectedListener(new DaysAdvanceListener());
		remindnumberSpinner.setOnItemSelectedListener(new RemindNumberListener());
		// Runs after the spinner listeners are set, so restoring selections fires them; each
		// listener sees the stored value unchanged and returns early without touching alarms.
		setWidgetValue();
		return mView;
	}

	/**
	 * Must run after mView is inflated; every widget field used later is assigned here.
	 */
	public void initView(){
		importBirthdayTextView = (TextView) mView.findViewById(R.id.import_birthday_textview);
		deadlineTextview = (TextView) mView.findViewById(R.id.deadline_textview);
		signatureTextView = (TextView) mView.findViewById(R.id.signature_textview);
		updateSmsDbTextview = (TextView) mView.findViewById(R.id.update_database_textview);
		deadlineSwitch = (Switch) mView.findViewById(R.id.deadline_switch);
		importBirthdayButton = (Button) mView.findViewById(R.id.import_birthday_button);
		signatureLinearLayout= (LinearLayout) mView.findViewById(R.id.signature_linearlayout);
		updateSmsDbLinearLayout = (LinearLayout)mView.findViewById(R.id.update_database_linearlayout);
		aboutLinearLayout = (LinearLayout)mView.findViewById(R.id.about_linearlayout);
		daysAdvanceSpinner = (Spinner) mView.findViewById(R.id.days_advance_spinner);
		remindnumberSpinner = (Spinner) mView.findViewById(R.id.remindnumber_spinner);
	}
	
	private void setWidgetValue() {
		/*获取到期提醒开关状态*/
		boolean deadline = getDeadlineRemind(getActivity());
		deadlineSwitch.setChecked(deadline);
		/*获取到期提醒提前天数*/
		days_number = getAdvanceDays(getActivity());
		Log.v(TAG,"[setWidgetValue()]days_number="+days_number);
		// Stored days map to position days-1, e.g. 3 selects position 2, whose label starts with
		// "3"; the stored value is expected to lie in 1..DAYS.
		daysAdvanceSpinner.setSelection(days_number-1,true);
		/*获取重复提醒设置*/
		remind_number = getRemindnumber(getActivity());
		Log.v(TAG,"[setWidgetValue()]remind_number="+remind_number);
		// The stored repeat mode is used directly as the position, so it is expected to be 0 or 1.
		remindnumberSpinner.setSelection(remind_number,true);
	}
	
	private void setAdapterForSpinner() {
		daysAdvanceSpinner.setAdapter(daysAdvanceAdapter);
		remindnumberSpinner.setAdapter(remindnumberAdapter);
	}
	
	private void initDaysNumberArray() {
		daysNumber = new String[DAYS];
		for(int i=0;i<DAYS;i++){
			// Entry i is the number i+1 followed by the day label, e.g. i=0 gives "1" plus that
			// label.
			daysNumber[i] = (i+1) + getString(R.string.setting_day);
		}
	}

	private void initDaysNumberAdapter() {
		daysAdvanceAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner,daysNumber);
		// Entry order matters: RemindNumberListener treats position 1 as daily and any other
		// position as only once.
		remindnumberAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner,new String[]{getString(R.string.setting_only_once),getString(R.string.setting_everyday)});
	}
	
	
	/**提交生日提醒按钮的单击时间监听处理类
	 * 
	 */
	private class ImportBirthdayClickListener implements OnClickListener {
		/**
		 * These fields are set when the listener is built in onCreateView, so the birthday type id
		 * is looked up once per view, not per click.
		 */
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		int main_type = dbHelper.getTypeId(getString(R.string.birthday));
		int sub_type = RemindSms.INVALIDSUBTYPE;
		int moon = 0;
		int top = 0;
		int repeat = 0;
		String message = "";
		/**
		 * Overwritten for every contact in the import loop below.
		 */
		String contacts = "";
		@Override
		public void onClick(View view) {
			Log.v(TAG,"this is ImportBirthdayClickListener");
			// A second tap in quick succession is ignored so two imports cannot overlap.
			if(Util.isFastDoubleClick()) {
				Log.d(TAG,"isFastDoubleClick,so not do.");
				return;
			}
			// Fills the shared static list RemindSms.mBirthdaylist, which the worker thread below
			// reads.
			Util.loadBirth(getActivity(), RemindSms.mBirthdaylist);
			// With no birthdays found, only a toast is shown and no dialog is opened, so handler
			// is never posted to.
			if (RemindSms.mBirthdaylist.size() == 0) {
				Toast.makeText(getActivity(),getActivity().getString(R.string.no_birthday_record),Toast.LENGTH_SHORT).show();
				return;
			}
			// Not cancelable, so it stays until handler dismisses it after the thread posts
			// IMPORT_BIRTHDAY_SUCCESS.
			progressDialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getActivity().getString(R.string.please_wait));
			progressDialog.show();
			new Thread() {
				public void run() {
					MemoAdapter memoadapter = new MemoAdapter();
					// Reminders from an earlier import are deleted and their alarms cancelled
					// first, so importing again replaces them rather than adding copies.
					ArrayList<MemoItem> memoList = memoadapter.getImportBirthdayRemind();
					for(MemoItem memoItem : memoList) {
						memoadapter.deleteItem(memoItem);
						Log.d(TAG,"delete MemoItem:"+memoItem.getTitle());
						Util.cancelAlarm((int)memoItem.getId(), memoItem.getTime(), getActivity());
					}
					
					for(ContactInfo info : RemindSms.mBirthdaylist) {
						String name = info.getName();
						Log.v(TAG,"info.getName()=="+name);
						String birthdayTime = info.getBirthday();
						String phone_id = info.getId();
						String phonenumber = info.getNumber();
						Log.v(TAG,"phonenumber=="+phonenumber);
						Log.v(TAG,"info.getBirthday()=="+info.getBirthday());
					
						JSONArray jsonarray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						// A contact is written only when a phone number is present and is not the
						// literal text "null"; otherwise jsonObject stays empty and contacts
						// becomes an array holding one empty object.
						if(null != phonenumber && phonenumber.length() > 0 && !phonenumber.equals("null")) {
							if(name == null || "null".equals(name.trim()) || "".equals(name.trim())) {
								Log.d(TAG,"name==null");
								// A blank or "null" name falls back to the phone number, so the
								// title still names someone.
								name = phonenumber;
							}
							try {
								jsonObject.put("name", name);
								jsonObject.put("phonenumber", phonenumber);
								jsonObject.put("id", phone_id);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						jsonarray.put(jsonObject);
						contacts= jsonarray.toString();
						MemoItem item;
						String title = name + getActivity().getString(R.string.be_of_birthday);
						// A 7-character birthday carries no year. It is placed in the current
						// year; parseBirthdayDateToLong moves a date already past to next year.
						if(birthdayTime.length()==7) {
							Calendar nowTime = Calendar.getInstance();
							int mYear = nowTime.get(Calendar.YEAR);
							//MM-dd的格式是"01-26",用substring（Int beginIndex，Int endIndex）方法，取得的左闭右开的即index的最小起始值为2，
							//生日日期格式如"--01-26"，所以最左边的保留两位，取下标为2~7的即"01-26"
							birthdayTime = mYear + "-" + birthdayTime.substring(2, 7);
							Log.v(TAG,"[No year birthday]new birthdayTime="+birthdayTime);
						}
						long alert_time = Util.parseBirthdayDateToLong(birthdayTime);
							
						// The "id" key is written only in the phone-number branch above, so this
						// picks between storing the contact list and storing null.
						if(contacts.contains("id")) {
							item= new MemoItem(title, main_type,sub_type,alert_time, moon, message, contacts, top, repeat,false,false,true);
						}else {
							item= new MemoItem(title, main_type,sub_type,alert_time, moon, message, null, top, repeat,false,false,true);
						}
						// The new row id doubles as the alarm request code, cast to int, the same
						// way the delete loop above cancels alarms.
						long id = insertBirthdayRemind(item);
						Util.setAlarm((int) id, item.getTime(), item.getTitle(), getActivity());
					}
					// Sent once after every contact is handled, not per contact.
					handler.sendEmptyMessage(IMPORT_BIRTHDAY_SUCCESS);
				};
			}.start();
		}
	}
	
	/**
	 * Saves through the shared MemoAdapter instance and returns the new row id, which the caller
	 * uses to set the alarm.
	 */
	private long insertBirthdayRemind(MemoItem item) {
		MemoAdapter adapter = MemoAdapter.getInstance(getActivity());
		long id = adapter.saveItem(item);
		
		return id;
	}
	
	/**
	 * Opens the signature screen; the signature text is edited there, not here.
	 */
	private class SignatureClickListener implements OnClickListener{
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(),SmsSingnature.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Created on the UI thread with the fragment, so handleMessage runs there even when worker
	 * threads send the message; every sender shows progressDialog before posting, which this
	 * dismisses.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			String hint = "";
			switch (msg.what) {
			case IMPORT_BIRTHDAY_SUCCESS:
				Log.d(TAG,"DOWNLOAD_STATUS_SUCCESS");
				hint = getString(R.string.import_birthday_remind_successfully);
				break;
			case CHANGE_ADVANCED_REMIND_DAYS_SUCCESS:
				hint = getString(R.string.change_advanced_remind_days_successfully);
				break;
			case CHANGE_REMIND_NUMBER_SUCCESS:
				hint = getString(R.string.change_remind_number_successfully);
				break;
			// Unknown codes still dismiss the dialog and show an empty toast.
			default:
				break;
			}
			progressDialog.dismiss();
			Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Saves the switch state at once; no alarms are changed here.
	 */
	private class DeadlineRemindCheckedListener implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			setDeadlineRemindPref(getActivity(),isChecked);
		}
	}
	
	private void setDeadlineRemindPref(Context context, boolean isOpen) {
		// MODE_MULTI_PROCESS and a synchronous commit let another process read the new value right
		// after this returns.
		SharedPreferences preferences = context.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		preferences.edit().putBoolean("deadlineRemind", isOpen).commit();
		Log.v(TAG,"[in onCheckedChanged],set singnature to SharedPreferences,and now the DeadlineRemind="+isOpen);
	}
	public static boolean getDeadlineRemind(Context context){
		SharedPreferences preferences = context.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		// Defaults to on when the key has never been written.
		boolean deadlineRemind = preferences.getBoolean("deadlineRemind", true);
		Log.v(TAG,"in getDeadlineRemind method:and deadlineRemind is:"+deadlineRemind);
		return deadlineRemind;
	}
	
	
	private class DaysAdvanceListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position is zero-based, so position 4 means 5 days.
			days_number = position+1;/*是暂时取得的值*/
			// Returns when the choice equals the stored value, which also absorbs the selection
			// made in setWidgetValue.
			if(getAdvanceDays(getActivity()) == days_number) {
				Log.v("zn","[DaysAdvanceListener]----------days_number is not changed!");
				return;
			}
			// The new value is stored first, then alarms are reset on a worker thread while
			// reminder flags are updated here.
			setAdvancedDaysPref(getActivity(),days_number);
			Log.v("zn","[DaysAdvanceListener]days_number is:"+days_number);
			/*重新设置闹钟，并更新备忘的提醒标志位*/
			resetAllAlarm();
			updateMemo(days_number);		
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	}
	
	/***
	 * 依据在设置界面设定的“提醒提前天数”，更新备忘的提醒标志位：
	 * 距今天数大于该天数，或等于该天数且当前未到9点的备忘，提醒标志置为false。
	 * @param advancedDays 提醒提前天数
	 * */
	private void updateMemo(int advancedDays) {
		/*获取当前时间，用以判断前几日的备忘是否要标注提醒*/
		Time now_time = new Time();
        now_time.setToNow();
        // Current hour, compared with Util.HOUR for memos that fall exactly advancedDays ahead.
        int hour = now_time.hour;
		long nowTimeJulianday = Util.getCurrentJulianDay();
		MemoAdapter memoadapter = MemoAdapter.getInstance(getActivity());
		// Only memos from today on that still have the reminder flag are checked.
		ArrayList<MemoItem> memoList = memoadapter.getItemAfterTimeAndRemind(nowTimeJulianday);
		for(MemoItem memo : memoList) {
			// E.g. a memo five days ahead with advancedDays 3 gives 5 > 3, so its flag is cleared.
			if((memo.getTime() - Util.getCurrentJulianDay()) > advancedDays) {
				memo.setReminded(false);
				memoadapter.updateItem(memo);
			}
			else if(((memo.getTime() - Util.getCurrentJulianDay()) == advancedDays) && (hour < Util.HOUR)) {
				memo.setReminded(false);
				memoadapter.updateItem(memo);
			}
		}
	}
	
	/***
	 * 为今天及之后的提醒备忘设定下一次日提醒闹钟。
	 * */
	private synchronized void setNextAlarm() {
		long nowTimeJulianday = Util.getCurrentJulianDay();
		MemoAdapter memoadapter = MemoAdapter.getInstance(getActivity());
		ArrayList<MemoItem> memoList = memoadapter.getItemAfterTimeAndRemind(nowTimeJulianday);
		for(MemoItem memo : memoList) {
			Util.setNextAlarm((int)memo.getId(), memo.getTime(), memo.getTitle(), getActivity(), false);
			Log.v("zn","setNextAlarm:"+(int)memo.getId());
		}
	}
	
	/***
	 * 取消所有未来的日闹钟
	 * */
	private synchronized void cancelNextAlarm() {
		long nowTimeJulianday = Util.getCurrentJulianDay();
		MemoAdapter memoadapter = MemoAdapter.getInstance(getActivity());
		ArrayList<MemoItem> memoList = memoadapter.getItemAfterTimeAndRemind(nowTimeJulianday);
		for(MemoItem memo : memoList) {
			Util.cancelAlarm((int)memo.getId(), memo.getTime(), getActivity());
			Log.v("zn","cancelNextAlarm:"+(int)memo.getId());
		}
	}
	
	/***
	 * 提醒提前天数改变后，在后台线程中重设今天及之后的所有闹钟。
	 * */
	private void resetAllAlarm() {
		progressDialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getActivity().getString(R.string.changeing_advanced_remind_days));
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				resetAlarm();
				handler.sendEmptyMessage(CHANGE_ADVANCED_REMIND_DAYS_SUCCESS);
			}
		}).start();
	}
	
	/***
	 * 取消并重新设定今天及之后所有备忘的闹钟。
	 * */
	private synchronized void resetAlarm() {
		long nowTimeJulianday = Util.getCurrentJulianDay();
		MemoAdapter memoadapter = MemoAdapter.getInstance(getActivity());
		// Unlike setNextAlarm and cancelNextAlarm, this takes every memo from today on, whether or
		// not its reminder flag is set.
		ArrayList<MemoItem> memoList = memoadapter.getItemAfterTime(nowTimeJulianday);
		for(MemoItem memo : memoList) {
			// All alarms are cancelled in one pass before any is set again in the second pass.
			Util.cancelAlarm((int)memo.getId(), memo.getTime(), getActivity());
			Log.v("zn","cancelAlarm:"+(int)memo.getId());
		}
		for(MemoItem memo : memoList) {
			Util.setAlarm((int)memo.getId(), memo.getTime(), memo.getTitle(), getActivity());
			Log.v("zn","setAlarm:"+(int)memo.getId());
		}
	}
	
	/**
	 * Stores a Julian day under "remindJulianday", committed synchronously.
	 */
	public static void setRemindJuliandayPref(Context context, long nowtimeJulianday) {
		SharedPreferences preferences = context.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		preferences.edit().putLong("remindJulianday", nowtimeJulianday).commit();
		Log.v(TAG,"[in setRemindJuliandayPref],set RemindJulianday to SharedPreferences,and now the remindJulianday="+nowtimeJulianday);
	}
	public static long getRemindJulianday(Context context){
		SharedPreferences preferences = context.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		// Returns 0 when no Julian day has ever been stored.
		long remindJulianday = preferences.getLong("remindJulianday", 0);
		Log.v(TAG,"[in getRemindnumber]:and remindJulianday is:"+remindJulianday);
		return remindJulianday;
	}
	
	private class RemindNumberListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position is stored unchanged: 0 only once, 1 every day.
			remind_number = position;
			// Returns when unchanged, which also absorbs the selection made in setWidgetValue.
			if(getRemindnumber(getActivity()) == remind_number) {
				Log.v("zn","[RemindNumberListener]----------remind_number is not changed!");
				return;
			}
			Log.v("zn","[RemindNumberListener]remind_number is:"+remind_number);
			setRemindnumberPref(getActivity(),remind_number);
			//取消或设置所有日提醒闹钟
			progressDialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getActivity().getString(R.string.changeing_remind_number));
			progressDialog.show();
			// Daily mode sets the next daily alarm for each flagged memo; any other value cancels
			// those alarms; both paths end by posting CHANGE_REMIND_NUMBER_SUCCESS.
			if(remind_number == 1) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						setNextAlarm();
						handler.sendEmptyMessage(CHANGE_REMIND_NUMBER_SUCCESS);
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						cancelNextAlarm();
						handler.sendEmptyMessage(CHANGE_REMIND_NUMBER_SUCCESS);
					}
				}).start();
			}
		
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	}
	
	
	/**
	 * 保存单个设置到SharedPreferences的XML文件中
	 */
	private void setAdvancedDaysPref(Context context,int advancedDays){
		SharedPreferences preferences = context.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		// Written under "advancedDays", the key getAdvanceDays reads, with a synchronous commit.
		preferences.edit().putInt("advancedDays",advancedDays ).commit();
		Log.v(TAG,"[in setAdvancedDaysPref],set AdvancedDays to SharedPreferences,and now the AdvancedDays="+advancedDays);
	}

	/**
	 * 获取单个设置属性的SharedPreferences的XML文件中
	 */
	public static int getAdvanceDays(Context context){
		SharedPreferences preferences = context.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		// Falls back to DEFAULTDAYS, which setWidgetValue turns into spinner position 2.
		int advanceDays = preferences.getInt("advancedDays", DEFAULTDAYS);
		Log.v(TAG,"[in getAdvanceDays]:and advanceDays is:"+advanceDays);
		return advanceDays;
	}
	
	private void setRemindnumberPref(Context context,int remindNumber){
		SharedPreferences preferences = context.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		// Written under "remindNumber", the key getRemindnumber reads.
		preferences.edit().putInt("remindNumber",remindNumber ).commit();
		Log.v(TAG,"[in setRemindnumberPref],set remindNumber to SharedPreferences,and now the remindNumber="+remindNumber);
	}
	public static int getRemindnumber(Context context){
		SharedPreferences preferences = context.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		// Defaults to 0, the only-once mode.
		int remindNumber = preferences.getInt("remindNumber", 0);
		Log.v(TAG,"[in getRemindnumber]:and remindNumber is:"+remindNumber);
		return remindNumber;
	}
	
	/**
	 * Both branches open a dialog whose OK starts the update and whose cancel does nothing; they
	 * differ only in the message.
	 */
	private class UpdateSmsDBClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			final Update update = Update.getInstance(getActivity());
			int localversion=update.getCurrentVersion();
			int downloadversion=update.getDownloadVersion();
			// A downloaded version higher than the local one is offered as new, shown with ".00"
			// appended, e.g. version 5 appears as "5.00".
			if (localversion<downloadversion){
				new AlertDialog.Builder(getActivity(),ProgressDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.sms_update_messagebox_title)
				.setMessage(getString(R.string.sms_update_hint_download1)+downloadversion+".00"+getString(R.string.sms_update_hint_download2))
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						update.startUpdate();
					}
				}).show();
			}else{
				new AlertDialog.Builder(getActivity(),ProgressDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.sms_update_messagebox_title)
				.setMessage(R.string.sms_update_hint_confirm)
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						update.startUpdate();
					}
				}).show();
			}
		}
	}

	/***
	 * 关于界面的跳转
	 *
	 */
	private class aboutItemClickListener implements OnClickListener { 
		@Override
		public void onClick(View view) {
				Intent intent = new Intent(getActivity(),AboutActivity.class);
				startActivity(intent);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	//将数据库和配置文件复制到/sdcard/remindsms目录
	private class copydbClickListener implements OnClickListener { 
		@Override
		public void onClick(View view) {
			File filedir = new File("/sdcard/remindsms");
			if(!filedir.exists()) {
				filedir.mkdir();
			}
			File f = new File("/data/data/com.zalmevik.remindsms/databases/remindsms_db");  
        	File fnew = new File("/sdcard/remindsms/remindsms_db");
        	Util.copyfile(f, fnew, true);
        	
        	File f1 = new File("/data/data/com.zalmevik.remindsms/shared_prefs/settingpref.xml");
        	File fnew1 = new File("/sdcard/remindsms/settingpref.xml");
        	Util.copyfile(f1, fnew1, true);
        	File f2 = new File("/data/data/com.zalmevik.remindsms/shared_prefs/dbpref.xml");
        	File fnew2 = new File("/sdcard/remindsms/dbpref.xml");
        	Util.copyfile(f2, fnew2, true);
        	File f3 = new File("/data/data/com.zalmevik.remindsms/shared_prefs/SmsSingnaturepref.xml");
        	File fnew3 = new File("/sdcard/remindsms/SmsSingnaturepref.xml");
        	Util.copyfile(f3, fnew3, true);
		}
		
	}
}
