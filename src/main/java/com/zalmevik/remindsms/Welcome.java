/*
 * Splash screen shown once per process before the main screen. On the first launch it schedules a
 * 3-second timer and starts a background thread. The thread builds the festival list for the next
 * 365 days and, if the database is ready, prunes memos by the today..today+365 window. It then
 * saves a memo and sets an alarm for each listed festival that has a FestivalItem and no memo of
 * its type pair yet. When the timer fires, its task posts message 1 to the handler, which finishes
 * the splash and opens RemindSmsActivity. The static flag RemindSms.hasShowLaunchImg makes later
 * launches skip straight through.
 */
package com.zalmevik.remindsms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.WindowManager;

import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.DBInit;
import com.zalmevik.remindsms.db.FestivalAdapter;
import com.zalmevik.remindsms.db.FestivalItem;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.util.FeastList;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Welcome extends Activity  {
	public static String TAG = "Welcome";
	private boolean hasPreloadCloud = false;
	Timer timer = new Timer();  
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage, and thus
	 * processLaunch, runs there rather than on the Timer thread.
	 */
	Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
                case 1:
                	processLaunch();
                	break;
            }  
            super.handleMessage(msg);  
        }  
	};  
	TimerTask task = new TimerTask() {  
        public void run() {  
            Message message = new Message();  
            message.what = 1;  
            handler.sendMessage(message);
        }  
	};
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.welcome);
		if (RemindSms.hasShowLaunchImg == true) {
			processLaunch();
		} else {
			setFullScreen(false); //not full screen
			// The splash leaves after 3000 ms whether or not the data thread below has finished.
			timer.schedule(task, 3000);
			new Thread(new initDataRunnable()).start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left early must not open the main screen later.
		timer.cancel();
	}
	private void processLaunch() {
		// Setting the flag means any later Welcome in this process launches the main screen at
		// once.
		this.finish();
		startActivity(new Intent(this, RemindSmsActivity.class));
		RemindSms.hasShowLaunchImg = true;
	}

	/**
	 * Set the full screen flag
	 * 
	 * @param bfull
	 *            full screen flag
	 */
	private void setFullScreen(boolean bfull) {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (bfull) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	public class initDataRunnable implements Runnable{
    	public void run(){ 	
    		initFestivalList();
    		// The festival list is computed even when the database is not ready; only the pruning
    		// and saving depend on DBInit.end().
    		if(DBInit.end()){
    			Log.v(TAG, "in welcome:DBInit end() is true,so updateFestivalRemindToDataBase()");
    			deleteDeadlineRemind();
    			updateFestivalRemindToDataBase();
    		}
    	}
    }

	/**
	 * Get all the festivals and holidays with their dates for the coming year.
	 */
	private void initFestivalList(){
		// Each map is read by updateFestivalRemindToDataBase through the keys "name" and
		// "julianday"; the window starts at the current Julian day cast to int.
		RemindSms.mHolidaylist = FeastList.getFeastListInDuration((int)Util.getCurrentJulianDay(), RemindSms.DURATIONDAY); //only for the time period of a year
	}
	private boolean dataBaseIsEmpty(){
		MemoAdapter adapter = MemoAdapter.getInstance(this);
        ArrayList<MemoItem> itemArray = adapter.getMemoItems();
		if(itemArray.size() ==0){
			return true;
		}else{
			return false;
		}
	}
	private void updateFestivalRemindToDataBase(){
		Log.v(TAG, "[Welcome]--------begin updateFestivalRemindToDataBase---------");
		String strFestivalName = "";
		String strFestivalDate = "";
		long festivalDate = 0;

		FestivalAdapter festivaladapter = FestivalAdapter.getInstance(this);    
		MemoAdapter memodapter = MemoAdapter.getInstance(this);
		// Stays null if initFestivalList has not run, and then nothing is saved.
		if (RemindSms.mHolidaylist != null) {
			Log.v(TAG, "[updateFestivalRemindToDataBase]RemindSms.mHolidaylist.size="+RemindSms.mHolidaylist.size());
			for (HashMap<String, String> festivalListInfo : RemindSms.mHolidaylist) {
				strFestivalName = festivalListInfo.get("name");
				strFestivalDate = festivalListInfo.get("julianday");
				// A missing or non-numeric "julianday" makes parseLong throw, which ends this
				// background thread.
				festivalDate = Long.parseLong(strFestivalDate);
				
			// Festivals without a FestivalItem row get no memo.
			if(festivaladapter.getFestivalItem(strFestivalName) ==null){
				Log.v(TAG, "[updateFestivalRemindToDataBase]festivaladapter.getFestivalItem==null");
				continue;
			}
			FestivalItem festivalItem = festivaladapter.getFestivalItem(strFestivalName);
			// The parent id and the item id together form the type pair used to find this
			// festival's existing memos.
			int main_type = festivalItem.getPid();
			int sub_type = (int) festivalItem.getId();
			int moon = 0;
			String message = "";
			String contact = "";
			int top = 0;
			int repeat = 0;
			ArrayList<MemoItem> memolist = memodapter.getItemsByType(main_type, sub_type);
			// A memo is saved only when none of this type pair exists, so running this on every
			// launch does not duplicate festival memos.
			if (memolist.size() == 0) {//holiday reminder does not exist, then add
				MemoItem memo = new MemoItem(strFestivalName, main_type, sub_type, festivalDate, moon, message, contact, top, repeat,true,false,false);
				long id = memodapter.saveItem(memo);
				// The alarm is keyed by the saved row id cast to int, the same id that cancelAlarm
				// later uses.
				Util.setAlarm((int)id,festivalDate, strFestivalName, this);
				Log.v(TAG, "[updateFestivalRemindToDataBase]has save a new memo ,and memo name is:"+strFestivalName+",and id is:"+id);
			}

			}
			Log.v(TAG, "[Welcome]--------end updateFestivalRemindToDataBase---------");
		}
	}

	
	public void deleteDeadlineRemind(){
		Time mTime = new Time();
		mTime.setToNow();
		// Today's Julian day is computed from the local time and its GMT offset.
		long todayjulianday = Time.getJulianDay(mTime.toMillis(true), mTime.gmtoff);
		Log.v(TAG,"today julianday is:"+todayjulianday);
        DBHelper dbhelper = DBHelper.getInstance(this);
        // deleteAlarm reads its memos right away, before dbhelper.deleteItem runs, but its own
        // deletions continue on another thread.
        deleteAlarm(todayjulianday, todayjulianday+RemindSms.DURATIONDAY);//for not remind again
        dbhelper.deleteItem(todayjulianday, todayjulianday+RemindSms.DURATIONDAY);
	}
	
	/**
	 * Reads the memos outside the range at once, then removes them on a separate thread and cancels
	 * each alarm with the same id and time it was set with.
	 */
	public void deleteAlarm(final long begintime, final long endtime){
		final MemoAdapter adapter = MemoAdapter.getInstance(Welcome.this);
		final ArrayList<MemoItem> itemArray = adapter.getItemBetweenTwoTime(begintime, endtime);
		new Thread(new Runnable(){
			@Override
			public void run() {
				for(int i =0;i < itemArray.size();i++){
					adapter.deleteItem(itemArray.get(i));
					Log.v(TAG,"delete memo and id="+itemArray.get(i).getId());
					// The alarm is cancelled with the same id and time that setAlarm received, so
					// it matches the alarm that was set.
					Util.cancelAlarm((int)itemArray.get(i).getId(), itemArray.get(i).getTime(),Welcome.this);
				}
			}}).start();
	}
	
}
