/*
 * Turns a fired reminder alarm into a notification and keeps yearly reminders going. onReceive
 * reads the title, target Julian day and memo id from the intent and loads the memo. For a yearly,
 * non-provisional memo it first saves a copy for next year, on the solar or the lunar calendar,
 * and schedules an alarm for it. Then, if deadline reminders are enabled in settings, it notifies
 * while the day has not passed, marks the memo reminded and, in daily mode, re-arms the alarm. The
 * memo fields are set in onReceive and read by updateMemoItem, so updateMemoItem must run after
 * the lookup.
 */
package com.zalmevik.remindsms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;

import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.settings.SettingsFragment;
import com.zalmevik.remindsms.util.SolarToLunar;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;

/**
 * the alarm BroadcastReceiver...
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static String TAG = "RemindSms";
	/**
	 * Set at the start of onReceive; updateMemoItem relies on it to write the reminded flag.
	 */
	private MemoAdapter memoadapter = null;
	private MemoItem memo = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("zn", "Time out......");

		memoadapter = MemoAdapter.getInstance(context);

		String title = intent.getStringExtra("remind_title");
		// Missing extras fall back to 0, so a missing "julianday" makes the duration strongly
		// negative and suppresses the notification.
		long time = intent.getLongExtra("julianday", 0);
		int id = intent.getIntExtra("id", 0);
		// Whole days from today to the target day, computed before the memo lookup; it gates both
		// notification branches below.
		long duration = getDuration(time);
		Log.v("zn", "in alarmreceiver:and id=" + id);
		Log.v(TAG, "in alarmreceiver:and time=" + time);

		// A failed lookup is only printed, so execution continues with whatever memo holds.
		try {
			memo = memoadapter.getItemById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (memo == null) {
			Log.v(TAG, "in AlarmReceiver,and the memo is null...");
		} else {

			// set next year's alarm
			if (!memo.getProvision() && memo.getRepeat() == 1
					&& memo.getMoon() == 0) {
				// The solar branch applies when moon is 0: the next-year Julian day comes straight
				// from the stored day.
				long julianday = Util.getNextYearJulianDay((int) memo.getTime());

				MemoItem memoitem = memoadapter.getItemsByTitleAndTime(
						memo.getTitle(), julianday);
				// An existing memo with the same title on that day prevents a duplicate and a
				// second alarm.
				if (memoitem != null) {
					Log.d(TAG, "there has the same remind,so not insert...");
				} else {
					MemoItem secondMemo = new MemoItem(memo.getTitle(),
							memo.getType(), memo.getSubtype(), julianday,
							memo.getMoon(), memo.getMessage(),
							memo.getContact(), 0, 0, false, false, false);
					// The row id returned by the save becomes the alarm id, so each yearly copy
					// gets its own alarm.
					long newId = memoadapter.saveItem(secondMemo);
					Util.setAlarm((int) newId, secondMemo.getTime(),
							secondMemo.getTitle(), context);
				}
			}

			// The lunar branch applies when moon is 1: the same lunar date falls on a different
			// solar day each year.
			if (!memo.getProvision() && memo.getRepeat() == 1
					&& memo.getMoon() == 1) {

				final SolarToLunar s2l = new SolarToLunar(context);
				final ArrayList<Time> mSolarDate = s2l.getSolarDateList(
						(int) memo.getTime(), 2); // 获取下一年的阳历时间
				// Index 1 is taken as next year's date; normalize then fills gmtoff so the Julian
				// day below uses local time.
				Time newtime = mSolarDate.get(1);
				newtime.normalize(true);
				long julianday = Time.getJulianDay(newtime.toMillis(false),
						newtime.gmtoff);

				if (memoadapter.getItemsByTitleAndTime(memo.getTitle(),
						julianday) != null) {
					Log.d(TAG, "there has the same remind,so not insert...");
				} else {
					MemoItem secondMemo = new MemoItem(memo.getTitle(),
							memo.getType(), memo.getSubtype(), julianday,
							memo.getMoon(), memo.getMessage(),
							memo.getContact(), 0, 0, false, false, false);
					long newId = memoadapter.saveItem(secondMemo);
					Util.setAlarm((int) newId, secondMemo.getTime(),
							secondMemo.getTitle(), context);
				}
			}

			boolean isRemind = SettingsFragment.getDeadlineRemind(context);
			int remindNumber = SettingsFragment.getRemindnumber(context);
			Log.v("zn", "-----remindNumber from setting=" + remindNumber);
			if (isRemind) {
				Log.v("zn", "Time out ,so startNotification......");
				// 0 means remind once; any other value reschedules the alarm after each firing.
				if (remindNumber == 0) {
					Log.v("zn",
							"remindNumber==0,so only remind once......");
					if (duration<0) {
						Log.v("zn",
								"duration<0, it means the remind has expired,so not remind...");
					} else {
						Log.v("zn",
								"duration>=0, so startNotification...");
						startNotification(id, context, title, duration);
					}
					// The memo is marked reminded even when the day has passed and nothing was
					// shown.
					updateMemoItem();
				} else {
					Log.v("zn", "remindNumber==1,so remind everyday......");
					if (duration<0) {
						Log.v(TAG,
								"duration<0, it means the remind has expired,so not remind...");
					} else {
						startNotification(id, context, title, duration);
					}
					updateMemoItem();
					// Records today's Julian day in preferences before the next alarm is set for
					// the same id and target day.
					changeRemindJuliandayPref(context);
					Util.setNextAlarm(id, time, title, context, false);
				}
			} else {
				Log.v(TAG, "the DeadlineRemind is false,so not remind!");
			}
		}
	}

	/**
	 * updateMemoItem
	 */
	private void updateMemoItem() {
		// Guards the case where the lookup returned null or threw.
		if (memo == null) {
			Log.v(TAG, "the memo is null!!!!");
		} else {
			memo.setReminded(true);
			memoadapter.updateItem(memo);
		}

	}

	/**
	 * changeRemindJuliandayPref
	 * 
	 * @param context
	 */
	private void changeRemindJuliandayPref(Context context) {
		long remindJulianday = SettingsFragment.getRemindJulianday(context);
		long nowtimeJulianday = Util.getCurrentJulianDay();
		// The preference is written only when it differs from today, so repeat firings on one day
		// skip the write.
		if (nowtimeJulianday != remindJulianday) {
			SettingsFragment.setRemindJuliandayPref(context, nowtimeJulianday);
			Log.d("zn", "[changeRemindJuliandayPref]And remindJulianday="
					+ SettingsFragment.getRemindJulianday(context)
					+ ",nowtimeJulianday=" + nowtimeJulianday);
		}
	}

	/**
	 * start Notification...
	 */
	public static void startNotification(int id, Context context, String title,
			long duration) {

		MemoAdapter.getInstance(context);

		Log.v("zn", "in startNotification...");
		String remind;

		Notification notify = new Notification();
		notify.icon = R.drawable.icon;
		notify.when = System.currentTimeMillis();
		notify.defaults = Notification.DEFAULT_SOUND;
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int mode = am.getRingerMode();
		Log.d(TAG, "mode=" + mode);
		// Vibrate mode swaps the sound default for vibration; every other ringer mode keeps the
		// sound default set above.
		if (mode == AudioManager.RINGER_MODE_VIBRATE) {
			notify.defaults = Notification.DEFAULT_VIBRATE;
		}

		if (mode == AudioManager.RINGER_MODE_NORMAL) {
			notify.defaults = Notification.DEFAULT_SOUND;
		}

		Intent intent = Intent.makeRestartActivityTask(new ComponentName(
				context, RemindSmsActivity.class));

		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

		// For example, target 2460003 and today 2460000 gives 3, so the text begins with "3" and
		// then the days-later string; 0 uses the today string instead.
		if (duration > 0) {
			remind = duration + context.getString(R.string.days_later) + title
					+ context.getString(R.string.send_blessing);
		} else if (duration == 0) {
			remind = context.getString(R.string.today) + title
					+ context.getString(R.string.send_blessing);
		} else {
			Log.v("zn", "[in startNotification] duration<0,so return...");
			return;
		}

		Log.v("zn", "[in startNotification]notificationManager.notify(id,notify)");
		notify.setLatestEventInfo(context,
				context.getString(R.string.title_remind), remind, pi);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The memo id is the notification id, so a later notice for the same memo replaces the
		// earlier one.
		notificationManager.notify(id, notify);
		turnScreenOn(context);

	}

	private static void turnScreenOn(Context context) {
		Log.d("ScreenZn", "in turnScreenOn...");
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP with a full wake lock turns the screen on, and ON_AFTER_RELEASE
		// keeps it lit briefly after the lock ends.
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "RemindSms");
		// acquire lock, released automatically after the timeout
		long timeout = 30 * 1000;
		mWakeLock.acquire(timeout);
	}

	public static long getDuration(long time) {

		long nowTime = Util.getCurrentJulianDay();
		// Both values are Julian day numbers, so the difference is in days: target 2460005 with
		// today 2460004 gives 1.
		long duration = time - nowTime;
		Log.v(TAG, "now time is:" + nowTime + ",and setting time is:" + time);
		return duration;
	}

}
