/*
 * Opens the memo database when the process starts and re-arms reminder alarms unless the stored
 * remind day is today. reSetAlarm walks the memos timed after the current Julian day and uses two
 * settings: the remind count and the advance days. With a remind count of 0, it arms only memos
 * not yet reminded. Otherwise it uses setNextAlarm for memos inside the advance window and
 * setAlarm for those outside it. The static fields hold lists, an index and a flag that the
 * activities share for the life of the process.
 */
package com.zalmevik.remindsms;

import android.app.Application;
import android.util.Log;

import com.zalmevik.remindsms.db.DBInit;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.settings.SettingsFragment;
import com.zalmevik.remindsms.util.ContactInfo;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class RemindSms extends Application {
	public static final int INVALIDSUBTYPE = -2;
	public static boolean hasShowLaunchImg = false;
	public static String TAG = "RemindSms";
	public static ArrayList<ContactInfo> mBirthdaylist = new ArrayList<ContactInfo>();//birthday remind list
	public static ArrayList<HashMap<String,String>> mHolidaylist = null; //festival and holiday remind list
	public static int mRemindIndex = 0; //click index
	public static final int DURATIONDAY = 365 ;
	private MemoAdapter memoadapter = null;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("zn", "[RemindSms-Application]onCreate...");
		// The database is opened before the adapter is fetched, because reSetAlarm only arms
		// alarms once DBInit.end() reports it ready.
		DBInit.getInstance(this).initDb(false, false);//open sql database
        // This must be assigned before reSetAlarm runs, since reSetAlarm dereferences memoadapter.
        memoadapter = MemoAdapter.getInstance(this);
        if(isRemindedToday()){
			Log.d("zn","today has reminded... ");
		}else{
			Log.d("zn","today has not reminded,so reSetAlarm()... ");
			reSetAlarm();
		}
	}


	/**
	 * Reset the alarms of all remind items after the current time.
	 * Inside the advance days a next alarm is set, otherwise a normal alarm.
	 */
	public void reSetAlarm(){
		Log.v("zn", "[RemindSms]reSetAlarm...");
        DBInit.getInstance(this); //open sql database
		// If the database is not ready, no alarm is set and nothing here retries.
		if(!DBInit.end()){
			Log.v("zn","has not init database...");
		}else{ //database has init,so reset alarm
			Log.v("zn","has init database...");
			long nowTimeJulianday = Util.getCurrentJulianDay();
			int remindNumber = SettingsFragment.getRemindnumber(this);
			int advancedDays = SettingsFragment.getAdvanceDays(this);
			// Memo times and now are both Julian day numbers, so only memos on later days come
			// back.
			ArrayList<MemoItem> list = memoadapter.getItemAfterTime(nowTimeJulianday);
            if(list.size() > 0){
            	Log.v(TAG, "list.size>0...");
	            for(int i=0;i<list.size();i++){
	            	MemoItem memo = list.get(i);
	            	if (remindNumber == 0) { //remind only once
						if (memo.getReminded() == true) {//memo has been reminded,so not setAlarm
							Log.v("zn", "[remind only once]"+memo.getId() + "has reminded,so not remind again!");

						}else{//memo has not been reminded,so setAlarm
							Log.v("zn","[remind only once]memo.getReminded()==false,so reset Alarm...and memo.getid ="+memo.getId());
							Util.setAlarm((int)memo.getId(),memo.getTime(), memo.getTitle(), this);
						}
					}else{//remind everyday
						// Always true here, so every setNextAlarm call from this loop passes the
						// missed-time flag.
						boolean isMissTime = true;
						// isRemindedToday gives the same answer for every memo in the loop, so
						// when it is true no memo is re-armed in everyday mode.
						if(isRemindedToday()){//today has been reminded,so no alarm is reset
							Log.d("zn","[remind everyday]today has reminded... ");
						}else if(isDuring(memo.getTime(),advancedDays)){
							Log.v("zn", "[remind everyday]memo===="+memo.getId()+" is During date of advancedDays,so setNextAlarm...");
							Util.setNextAlarm((int)memo.getId(), memo.getTime(), memo.getTitle(),this, isMissTime);
						}else{
							Log.d("zn", "[remind everyday]memo===="+memo.getId()+" is out of date of advancedDays,so setAlarm...");
							Util.setAlarm((int)memo.getId(), memo.getTime(), memo.getTitle(),this);
						}
					}

	            }
            }else{
            	Log.v(TAG, "list.size<=0...");
            }
		}	
	}
	private boolean isRemindedToday(){
		boolean isreminded = false;
		long julianday = SettingsFragment.getRemindJulianday(this);//remind date from setting
		Log.v("zn", "[RemindSms]julianday from settingPref="+julianday);
		// Exact day match, e.g. stored 100 and today 100 gives true; stored 99 gives false, so any
		// other stored day means not reminded.
		if(julianday == Util.getCurrentJulianDay()){
			Log.v("zn", "[isRemindedToday]today has reminded...");
			isreminded = true;
		}else{
			Log.v("zn", "[isRemindedToday]today is not reminded...");
			isreminded = false;
		}
		return isreminded;
	}
	private boolean isDuring(long alarmTime,long advancedDays){

		boolean during = false;
		// Example: today 100 with advancedDays 7 gives true for alarmTime 105 (difference 5) and
		// false for 110 (difference 10); past times give negative differences and also count as
		// during.
		if (alarmTime - Util.getCurrentJulianDay() <= advancedDays) {
			during = true;
		}else{
			during = false;
		}
		Log.d("zn","isDuring===="+during);
		return during;
	}
}
