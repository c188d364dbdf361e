/*
 * Static helpers for a birthday-reminder app: reading contacts' birthday rows into ContactInfo
 * lists, loading contact photos, converting between "yyyy-MM-dd" strings, Julian day numbers and
 * epoch millis, and scheduling or cancelling AlarmManager broadcasts to AlarmReceiver. Dates
 * travel as Julian days: parseDateToLong and parseBirthdayDateToLong roll a date to its next
 * occurrence, and setAlarm turns that day into millis at 9:00 through parseJulianDayToMillis,
 * shifted back by the advance days from settings. setAlarm, setNextAlarm and cancelAlarm all key
 * the PendingIntent by id, in both the request code and a per-id data URI, so they address the
 * same pending alarm. The rest are small file, dp/px, version and click-debounce helpers.
 */
package com.zalmevik.remindsms.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.zalmevik.remindsms.AlarmReceiver;
import com.zalmevik.remindsms.settings.SettingsFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Util {
	public static String TAG = "RemindSms";
	/**
	 * Time of day, 9:00:00, at which every reminder alarm is set and which the date parsers
	 * compare against.
	 */
	public static final int HOUR = 9;
	public static final int MINUTE = 0;
	public static final int SECOND = 0;
	public static final int DAYS = 3;
	/**
	 * Time of the last click accepted by isFastDoubleClick; starting at 0 makes the first click
	 * always count as slow.
	 */
	private static long lastClickTime = 0;
	
	/**
	 * Clears the list, then appends one entry per birthday event row through AddContactList, so a
	 * contact with two birthday rows appears twice; on an exception the list keeps the entries
	 * added before it.
	 */
	public static void loadBirth(Context c, ArrayList<ContactInfo> list) {
		
        if (list.size() != 0)
            list.clear();
        Cursor cur = null;
        try {
            String[] projection = new String[]{
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.Event.START_DATE
            };
            // Values are quoted into the selection string itself, so the query passes no selection
            // arguments.
            String selection = "mimetype="+ "'" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'" +  " and " + ContactsContract.CommonDataKinds.Event.TYPE + "='" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY+"'";
            cur = c.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, projection, selection, null, null);

            Log.w("Birthdayinfo", "--------cur count = " + cur.getCount());

            cur.moveToPosition(-1);
            if (cur != null) {

                while (cur.moveToNext()) {
                    Log.d("Birthdayinfo", "--------row_id=" + cur.getString(cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)));
                    // Birthday rows without a start date are skipped and add no entry.
                    if (cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)) != null) {

                        String birthday = cur.getString(cur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Event.START_DATE));
                        String row_id = cur.getString(cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                        Log.d("Birthdayinfo", "--------row_id=" + row_id);
                        Util.AddContactList(c, birthday, row_id, list);
                    }
                }
            }
        }catch(Exception e)
        {
        	System.out.println(e.toString());
        	e.printStackTrace();
        }
 finally {
            if (cur != null) {
                cur.close();
            }
        }

        // Logging only; the list contents are final here.
        if(list!=null&&list.size()>0)
        {
        for (ContactInfo con : list) {
            Log.w("Birthdayinfo", "---------------------------->");
            Log.w("Birthdayinfo", "name-->" + con.getName());
            Log.w("Birthdayinfo", "number-->" + con.getNumber());
            Log.w("Birthdayinfo", "bithday-->" + con.getBirthday());
            Log.w("Birthdayinfo", "--------------------------->");
            
        }
        }
    }
	/**
	 * Builds one entry from the name and phone rows sharing the raw contact id, and adds it even
	 * when neither row has data, leaving those fields unset. With several phone rows, the last
	 * non-empty number wins.
	 */
	private static void AddContactList(Context c,String birthday,String row_id,ArrayList<ContactInfo> list) {
		Log.v("Birthday", "[AddContactList Begin]------------------row_id="+row_id);
		ContactInfo con = new ContactInfo();
		
        con.setBirthday(birthday);

        String[] projection = new String[]{ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data._ID
        };
        Cursor cur = c.getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, projection,
                        "raw_contact_id=? and (mimetype='"
                                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                + "' or mimetype='" +
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                + "')", new String[]{row_id}, null);
        cur.moveToPosition(-1);
        if (cur != null) {
            while (cur.moveToNext()) {
                String mimetypes = cur.getString(cur.getColumnIndex(ContactsContract.Data.MIMETYPE));
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetypes)) {
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                    if(!TextUtils.isEmpty(name))
                    {
                    	Log.d("Birthday", "[AddContactList]name="+name+",row_id="+row_id);
                    	con.setName(name);
                    }
                }
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetypes)) {
                    String number = cur.getString(cur.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if(!TextUtils.isEmpty(number))
                    {
                    	Log.d("Birthday", "[AddContactList]number="+number);
                    	con.setNumber(number);
                    }
                    // Set for every phone row, even one with an empty number, so the id ends as
                    // the Data _ID of the last phone row read.
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Data._ID));
                    con.setId(id);
                    Log.d("Birthday", "[AddContactList]_id="+id);
                }
            }
        }
        list.add(con);
        cur.close();
        
	}
	
	/**
	 * get the photo bitmap stored in the data row with the given id
	 */
	public synchronized static Bitmap loadImageFromUrl(Context ct, String photo_id) {
        Bitmap bmp = null;
        // A null or empty id returns null without querying.
        if (photo_id == null || photo_id.equals(""))
            return bmp;
        Cursor cur = null;
        try {
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Photo.PHOTO
            };
            String selection = ContactsContract.Data._ID + " = ?";
            cur = ct.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            projection, selection, new String[]{photo_id}, null);

            // If no row matches, getBlob on the empty cursor throws; the catch closes the cursor
            // and null is returned.
            cur.moveToFirst();

            if (cur.getBlob(cur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Photo.PHOTO)) != null) {
                byte[] contactIcon = cur.getBlob(cur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Photo.PHOTO));
                // BitmapFactory returns null for bytes it cannot decode, so callers must handle a
                // null bitmap either way.
                bmp = BitmapFactory.decodeByteArray(contactIcon, 0, contactIcon.length);

            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cur != null) cur.close();
        }
        return bmp;

    }


	/**
	 * Treats the value as a Julian day, takes local midnight of that day and formats it in the
	 * default locale, e.g. the output of parseBirthdayDateToLong back to "yyyy-MM-dd".
	 */
	public static String parseLongToDate(long long_time) {
		Time birthdayTime = new Time();
		birthdayTime.setJulianDay((int) (long_time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(birthdayTime.toMillis(false));
		Log.v(TAG,"-----------------::the formatDate is ::"+date);
		return date;
	}
	/**
	 * Uses only the month (chars 5-6) and day (chars 8-9) of the input and places them in the
	 * current year. The result is the Julian day of the next occurrence, counting today as still
	 * upcoming.
	 */
	public static long parseBirthdayDateToLong(String date_str) {
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		Time time = new Time();

		Time now_time = new Time();
		now_time.setToNow();
		now_time.hour = HOUR;
		now_time.minute = MINUTE;
		now_time.second = SECOND;
		Log.v(TAG, "now time is:year:" + now_time.year + ",month:" + now_time.month + ",day:" + now_time.monthDay);

		time.year = now_time.year;
		time.month = Integer.parseInt(date_str.substring(5, 7)) - 1;
		time.monthDay = Integer.parseInt(date_str.substring(8, 10));

		// The candidate is at midnight while now_time is today at 9:00, so a birthday falling
		// today tests as before; the month/day check keeps that case in this year, and any earlier
		// date moves to next year.
		if (time.before(now_time) && time != now_time) {
			if (time.year <= now_time.year
					&& time.month == now_time.month
					&& time.monthDay == now_time.monthDay) {
				Log.v("zhaona", "[parseBirthdayDateToLong]time equals now_time,so the date of remind is today...");
				time.year = now_time.year;
			} else {
				time.year = now_time.year + 1;
			}
			
		}
		// Normalizing recomputes the fields; a Feb 29 placed in a non-leap year rolls over to Mar
		// 1.
		time.normalize(true);

		long julianDay = Time.getJulianDay(time.toMillis(false), time.gmtoff);
		Log.v(TAG, "parseDateToLong ,julianday is ::" + julianDay);
		return julianDay;
	}

	/**
	 * Today's Julian day in the local time zone.
	 */
	public static long getNowTimeJulianday(){
		Time time = new Time();
		time.setToNow();
		time.normalize(true);
		long julianDay = Time.getJulianDay(time.toMillis(false), time.gmtoff);
		return julianDay;
	}
	
	/**
	 * Like parseBirthdayDateToLong but keeps the input's year: a date later than today is returned
	 * as given, a date of an earlier year with today's month and day returns today, and any other
	 * past date is moved to the same month/day of next year.
	 */
	public static long parseDateToLong(String date_str) {
		Time time = new Time();

		Time now_time = new Time();
		now_time.setToNow();
		now_time.hour = HOUR;
		now_time.minute = MINUTE;
		now_time.second = SECOND;
		Log.v("zhaona", "[parseDateToLong]now time is:year:" + now_time.year + ",month:" + now_time.month + ",day:" + now_time.monthDay);

		time.year = Integer.parseInt(date_str.substring(0, 4));
		time.month = Integer.parseInt(date_str.substring(5, 7)) - 1;
		time.monthDay = Integer.parseInt(date_str.substring(8, 10));
		if (time.before(now_time) && time != now_time) {
			if (time.year <= now_time.year && time.month == now_time.month && time.monthDay == now_time.monthDay) {
				Log.v("zhaona", "[parseDateToLong]time equals now_time,so the date of remind is today...");
				time.year = now_time.year;
			} else {
				time.year = now_time.year + 1;
			}
		}

		time.normalize(true);
		Log.v("zhaona", "[parseDateToLong]time.year=" + time.year + ",time.month=" + time.month + ",time.monthDay=" + time.monthDay);

		long julianDay = Time.getJulianDay(time.toMillis(false), time.gmtoff);
		Log.v("zhaona", "parseDateToLong ,julianday is ::" + julianDay);
		return julianDay;
	}

	/**
	 * Narrowing through a string throws NumberFormatException for values outside int range.
	 * Calendar performs the day shift so month and year borders carry over: shifting day 2 of a
	 * month by -3 lands on the 30th of a preceding 31-day month.
	 */
	public static long parseJulianDayToMillis(long julianday, Context context,int adjustedDays) {
		int julian_day = Integer.parseInt(String.valueOf(julianday));
		
		Time t = new Time();
		t.setJulianDay(julian_day);
		t.hour = HOUR;
		t.minute = MINUTE;
		t.second = SECOND;

		Calendar c = Calendar.getInstance();
		c.set(t.year, t.month, t.monthDay, t.hour, t.minute);
		// shift the date by the given number of days
		c.add(Calendar.DATE,adjustedDays );

		t.year = c.get(Calendar.YEAR);
		t.month = c.get(Calendar.MONTH);
		t.monthDay = c.get(Calendar.DAY_OF_MONTH);

		// Fields are copied back into t, which keeps 9:00:00, so the result is 9:00 local time on
		// the shifted day.
		long convertTime = t.toMillis(true);
		return convertTime;

	}

	// set one time alarm, fired the configured number of days in advance
	public synchronized static void setAlarm(int id, long julianDay,
			String title, Context context) {

		int advancedDays = SettingsFragment.getAdvanceDays(context);
		// Negated so the alarm moves earlier: an advance of 3 days fires at 9:00 three days before
		// the stored date.
		int adjustedDays =  -1 * advancedDays;
		
		final long timeMill = parseJulianDayToMillis(julianDay, context,
				adjustedDays);

		Log.v(TAG, "in setAlarm and JulianDay is::" + julianDay);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, AlarmReceiver.class);
		// AlarmReceiver reads the title, Julian day and id from these extras.
		i.putExtra("remind_title", title);
		i.putExtra("julianday", julianDay);
		i.putExtra("id", id);
		// A distinct data URI per id keeps intents for different ids from matching one another.
		String IntentDataID = "content://calendar/calendar_alerts/" + id;
		i.setData(Uri.parse(IntentDataID));
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the same id,
		// and AlarmManager.set then replaces its earlier alarm.
		final PendingIntent pi = PendingIntent.getBroadcast(context, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// A trigger time already past makes AlarmManager fire the alarm right away.
		am.set(AlarmManager.RTC_WAKEUP, timeMill, pi);
	}

	// set the alarm for today at 9:00, or tomorrow if that time has passed and it was not missed
	public synchronized static void setNextAlarm(int id, long julianDay,
			String title, Context context,boolean isMissTime) {
		// Called at 8:30 without a miss the alarm is today at 9:00; at 10:15 it is tomorrow at
		// 9:00; with isMissTime at 10:15 it is today at 9:00, already past, so it fires at once.
		int adjustedDays = 0;
		Time time = new Time();
		time.setToNow();
		
		if(isMissTime){
			Log.v("zn", "isMissTime==true");
			adjustedDays = 0;
		}else{
			if(time.hour >= HOUR)adjustedDays =  1;
		}
		
		Calendar c = Calendar.getInstance();
		c.set(time.year, time.month, time.monthDay, time.hour, time.minute);
		c.add(Calendar.DATE,adjustedDays );

		time.year = c.get(Calendar.YEAR);
		time.month = c.get(Calendar.MONTH);
		time.monthDay = c.get(Calendar.DAY_OF_MONTH);
		time.hour = HOUR;
		time.minute = MINUTE;
		time.second = SECOND;
		
		final long timeMill = time.toMillis(true);

		// julianDay only goes into the extras; the trigger time depends solely on the current
		// clock.
		Log.v(TAG, "in setNextAlarm and JulianDay is::" + julianDay);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, AlarmReceiver.class);
		i.putExtra("remind_title", title);
		i.putExtra("julianday", julianDay);
		i.putExtra("id", id);
		String IntentDataID = "content://calendar/calendar_alerts/" + id;
		i.setData(Uri.parse(IntentDataID));
		final PendingIntent pi = PendingIntent.getBroadcast(context, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, timeMill, pi);
	}

	/**
	 * cancel one time alarm
	 */
	public synchronized static void cancelAlarm(int id, long julianday,
			Context context) {
		Log.v(TAG, "in cancelAlarm and JulianDay is::" + julianday);

		AlarmManager am = (AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE);

		// PendingIntent matching ignores extras, so the same component, data URI and request code
		// find the intent built by setAlarm or setNextAlarm; julianday is only logged.
		Intent i = new Intent(context, AlarmReceiver.class);
		final String IntentDataID = "content://calendar/calendar_alerts/" + id;
		i.setData(Uri.parse(IntentDataID));

		final PendingIntent pi = PendingIntent.getBroadcast(context, id, i,
				0);
		// Cancelling when nothing is scheduled for this id has no effect.
		am.cancel(pi);

	}

	public static long getCurrentJulianDay(){
		Time currentDate = new Time();
		currentDate.setToNow();
		// Same result as getNowTimeJulianday except that DST is taken into account when
		// converting.
		long today_julianday = Time.getJulianDay(currentDate.toMillis(true), currentDate.gmtoff);
		
		
		Log.v(TAG,"today julianday is:"+ today_julianday);
		
		return today_julianday;
	}
	// same date one year later, as a julian day
	public static long getNextYearJulianDay(int old_julianday){
		Time time = new Time();
		time.setJulianDay(old_julianday);
		// Normalize carries an overflowed date, so a Feb 29 start gives Mar 1 of the next year.
		time.year++;
		time.normalize(true);		
		long new_julianday = Time.getJulianDay(time.toMillis(true), time.gmtoff);	
		return new_julianday;
	}
	
	 /**
	  * Returns quietly if the source is missing, is not a regular file, or cannot be read, and
	  * leaves an existing target alone unless rewrite is set. Missing parent directories of the
	  * target are created. Copy errors are only logged.
	  */
	 public static void copyfile(File fromFile, File toFile,boolean rewrite ){
		 
     if(!fromFile.exists()){
     return;
     }
     
     if(!fromFile.isFile()){
     return;
     }
     if(!fromFile.canRead()){
     return;
     }
     if(!toFile.getParentFile().exists()){
     toFile.getParentFile().mkdirs();
     }
     // With rewrite set, the old target is deleted before copying; without it, an existing target
     // ends the call.
     if(toFile.exists()&& rewrite){
     toFile.delete();
     }else if(toFile.exists()){
     return;
     }
     
     try {
     FileInputStream fromStream = new FileInputStream(fromFile);
     FileOutputStream toStream = new FileOutputStream(toFile);
     
     byte bt[] = new byte[1024];
     int c;
     try {
     // Copies in 1 KB chunks until read reports end of stream with -1.
     while ((c = fromStream.read(bt)) > 0) {
     toStream.write(bt, 0, c); //将内容写到新文件当中
     }
     } finally {
     fromStream.close();
     toStream.close();
     }
     
     } catch (Exception ex) {
		 Log.e("copy", ex.toString());
     }
    }
	 
	 public static int dip2px(Context context, float dpValue) {    
	        final float scale = context.getResources().getDisplayMetrics().density;    
	        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5
	        // gives 4.5 + 0.5 = 5 px.
	        return (int) (dpValue * scale + 0.5f);    
	    }   

	    public static int px2dip(Context context, float pxValue) {    
	        final float scale = context.getResources().getDisplayMetrics().density;    
	        // Rounds the same way, e.g. 25 px at density 2 gives 12.5 + 0.5 = 13 dp.
	        return (int) (pxValue / scale + 0.5f);    
	    }    
	    
	    public static String  getVersionName(Context context) throws Exception{
	    	//getPackageName()是你当前类的包名，0代表是获取版本信息   
			PackageManager packageManager = context.getPackageManager();
	    	// A NameNotFoundException from the package manager propagates to the caller.
	    	PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
	    	String version = packInfo.versionName;  
	    	return version;
	    }
	    
	    public static boolean isFastDoubleClick() {
	        long time = System.currentTimeMillis();   
	        long timeD = time - lastClickTime;
	        // A tap within 1000 ms returns true without moving the baseline, so taps keep being
	        // compared with the last accepted click: accepted at 0 ms, a tap at 600 ms is fast, a
	        // tap at 1200 ms is not and becomes the new baseline. A clock that goes backwards
	        // counts as slow.
	        if (timeD > 0 && timeD < 1000) {   
	            return true;   
	        }   
	        lastClickTime = time;   
	        return false;   
	    }

}
