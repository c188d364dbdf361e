/*
 * Sets up the app's database on first run by copying the bundled asset database over the app's
 * database file. It then adds a reminder memo and an alarm for each known festival falling within
 * the next year. One instance shares a static Context and DBHelper, so getInstance must be called
 * before the static end() or getProvisionPath(), which read preferences through that Context. A
 * "db_inited" flag in the "dbpref" preferences records that setup finished, and initDb checks it
 * to decide whether to run. The same preferences file also holds a provision path.
 */
package com.zalmevik.remindsms.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import com.zalmevik.remindsms.RemindSms;
import com.zalmevik.remindsms.util.FeastList;
import com.zalmevik.remindsms.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;

/****************************************************************
 * Description : For init DB initialization
 * 
 ******************************************************************/

public class DBInit implements DBdata {
    private static final String TAG = "DBInit";
    private static DBHelper mDBHelper;
    private static DBInit mInstance = null;
    private static Context context;

    /******** 节日的存储时长-一年 ******************/
    private static final int DURATIONDAY = 365;

    /**
     * Description: get the db instance
     * 
     * @param ctx
     * @return the instance of db
     */

    public static DBInit getInstance(Context ctx) {
        // Only the first call stores the Context and builds the helper; a Context passed to a
        // later call is ignored.
        if (mInstance == null) {
            context = ctx;
            mInstance = new DBInit();
            mDBHelper = DBHelper.getInstance(context);
        }
        return mInstance;
    }

    /**
     * Chunk size for the asset copy: 3 * 1024 = 3072 bytes per read.
     */
    protected static final int BUFFER_CAPACITY = 3 * 1024;

    /**
     * Builds reminders for feasts from today onward. For each feast FeastList reports within
     * DURATIONDAY days, it finds the festival row with the same name and saves a provisioned,
     * not-yet-reminded memo dated with the feast's Julian day. It then schedules an alarm keyed by
     * the new memo's id.
     */
    private void insertFestivalRemindToDataBase() {
        Log.v("zn", "--------[insertFestivalRemindToDataBase]begin insertFestivalRemindToDataBase...");

        /****** 存储从今天起 N 天内的节日数据，存表 ********************/
        Calendar c = Calendar.getInstance();

        // Only the calendar date is copied from the Calendar; the Julian day computed below does
        // not depend on time of day.
        Time startTime = new Time();
        startTime.year = c.get(Calendar.YEAR);
        startTime.month = c.get(Calendar.MONTH);
        startTime.monthDay = c.get(Calendar.DAY_OF_MONTH);

        // normalize(true) ignores the daylight-saving field when recomputing the other fields.
        startTime.normalize(true);

        // calculate the julian day of the given time, but without
        // the time-of-day
        int startJulianday = Time.getJulianDay(startTime.toMillis(false), startTime.gmtoff);

        // The result goes into the shared static RemindSms.mHolidaylist, so other code sees the
        // same list; each entry is a map read below by its "name" and "julianday" keys.
        RemindSms.mHolidaylist = FeastList.getFeastListInDuration(startJulianday, DURATIONDAY);

        if (RemindSms.mHolidaylist != null) {

            FestivalAdapter festivaladapter;
            festivaladapter = FestivalAdapter.getInstance(context);
            MemoAdapter memodapter;

            memodapter = MemoAdapter.getInstance(context);
            for (HashMap<String, String> festivalListInfo : RemindSms.mHolidaylist) {

                String strFestivalName = festivalListInfo.get("name");

                String strFestivalDate = festivalListInfo.get("julianday");
                Log.v("DBInit", "strFestivalName: " + strFestivalName + " strFestivalDate: "
                        + strFestivalDate);
                // The "julianday" value must be a decimal number; otherwise parseLong throws
                // NumberFormatException, which propagates out of initDB before the db_inited flag
                // is set.
                long festivalDate = Long.parseLong(strFestivalDate);

                // Feasts with no festival row of that name are skipped, so they get neither a memo
                // nor an alarm.
                if (festivaladapter.getFestivalItem(strFestivalName) == null) {
                    Log.v("DBInit", "festivaladapter.getFestivalItem==null");
                    continue;
                }
                FestivalItem festivalItem = festivaladapter.getFestivalItem(strFestivalName);
                // The festival's parent id becomes the memo's main type and its own id the
                // subtype, which is what FestivalAdapter.getSubTypesInMemo later matches on.
                int main_type = festivalItem.getPid();

                int sub_type = (int) festivalItem.getId();
                int moon = 0;
                String message = "";
                String contact = "";
                int top = 0;
                int repeat = 0;
                // Positional flags: provisioned true, reminded false, birthday-imported false;
                // moon, top and repeat are 0, and message and contact are empty.
                MemoItem memo = new MemoItem(strFestivalName, main_type, sub_type, festivalDate,
                        moon,
                        message, contact, top, repeat, true, false, false);
                long id = memodapter.saveItem(memo);

                // after saving to db, set an alarm to remind on that day
                Log.d("zn", "[in DBInit]save remind and id=" + id);
                Log.d("zn", "[in DBInit]setAlarm:strFestivalName=" + strFestivalName
                        + ",festivalDate=" + festivalDate);
                // The alarm is keyed by the memo's row id narrowed to int and dated with the
                // feast's Julian day.
                Util.setAlarm((int) id, festivalDate, strFestivalName, context);
            }
            Log.d("zn", "--------[insertFestivalRemindToDataBase]end insertFestivalRemindToDataBase...");
        } else {
            Log.v("DBInit", "there is no festival in the duration...");
        }

    }

    /**
     * Decides from the flag and the update request. Without update, an inited database is left as
     * it is; with update, an uninited database is only logged. Otherwise setup runs, on this
     * thread when block is true or on a new background thread when it is false. Example:
     * update=true on an inited database copies the asset again, replacing the existing file.
     */
    public void initDb(boolean block, boolean update) {
        Log.d(TAG, "initDB");

        if (!update && end()) { // db already inited, nothing to do.
        }

        else if (update && !end()) // need update but db not inited.
        {
            Log.e(TAG, "database haven't been initialized");
        }

        else if (block) {
            initDB();
        }

        else {
            // The caller returns at once; end() keeps reading false until setdbpref runs at the
            // end of initDB.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initDB();
                }
            }).start();
            Log.d(TAG, "init thread started");
        }

    }

    /**
     * Copies the asset named DATABASE byte for byte over the database path, then inserts festival
     * reminders and sets the flag last. A failed copy therefore returns early with the flag unset,
     * and the next initDb call tries again.
     */
    private void initDB() {
        Log.v(TAG, "--------this is initDB...");
        InputStream ins;
        try {
            ins = context.getAssets().open(DATABASE);
            // Without this the databases directory may not exist yet, and the FileOutputStream
            // below would throw FileNotFoundException.
            context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null).close(); // force
                                                                     // create
                                                                     // db
                                                                     // path.
            File mOrgDatabaseFile = context.getDatabasePath(DATABASE);

            OutputStream outs = new FileOutputStream(mOrgDatabaseFile);
            Log.d(TAG, "db file: " + mOrgDatabaseFile.toString());

            byte buffer[] = new byte[BUFFER_CAPACITY];
            int len;
            // read returns -1 at end of stream, which stops the loop.
            while ((len = ins.read(buffer, 0, BUFFER_CAPACITY)) > 0) {
                outs.write(buffer, 0, len);
            }
            outs.flush();
            outs.close();
            ins.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "db copy end.");

        /****************** 存储节日数据 ******************/
        insertFestivalRemindToDataBase();
        setdbpref(context);
        Log.e(TAG, "init finish-------------------------------");
    }

    /**
     * Static, but it needs the Context stored by getInstance; it returns false until setup has
     * finished once.
     */
    public static boolean end() {
        SharedPreferences pref = context.getSharedPreferences("dbpref", Context.MODE_PRIVATE);
        boolean end = pref.getBoolean("db_inited", false);
        Log.d(TAG, "checkdbpref " + end);
        return end;
    }

    private void setdbpref(Context context) {
        Log.d(TAG, "setdbpref");
        SharedPreferences pref = context.getSharedPreferences("dbpref", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before initDB logs completion.
        pref.edit().putBoolean("db_inited", true).commit();
    }

    /**
     * Returns def when no path has been saved with setProvisionPath.
     */
    public static String getProvisionPath(String def) {
        SharedPreferences pref = context.getSharedPreferences("dbpref", Context.MODE_PRIVATE);
        String path = pref.getString("provision_path", def);
        Log.d(TAG, "getProvisionPath " + path);
        return path;
    }

    public void setProvisionPath(String path) {
        Log.d(TAG, "setProvisionPath " + path);
        SharedPreferences pref = context.getSharedPreferences("dbpref", Context.MODE_PRIVATE);

        pref.edit().putString("provision_path", path).commit();
    }

    /**
     * Returns the value DBHelper.getItemSum gives for the memo table.
     */
    public int getMaxId() {
        int max = mDBHelper.getItemSum(DBdata.TABLE_MEMO);
        Log.d(TAG, "getMaxId " + max);

        return max;
    }

}
