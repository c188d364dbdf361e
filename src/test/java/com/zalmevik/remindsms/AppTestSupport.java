package com.zalmevik.remindsms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.DBInit;
import com.zalmevik.remindsms.db.FestivalAdapter;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.ProvisionAdapter;
import com.zalmevik.remindsms.remind.AddRemindActivity;
import com.zalmevik.remindsms.update.DownloadFile;
import com.zalmevik.remindsms.update.Update;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Helpers for the tests: the app's singletons outlive Robolectric's application per test. */
public class AppTestSupport {

	/** Clears every static that keeps the previous test's Context or state. */
	public static void reset() throws Exception {
		for (int i = 0; i < 300 && get(DBInit.class, "context") != null && !DBInit.end(); i++) {
			Thread.sleep(50); // the first-start copy runs on its own thread
		}
		DBHelper helper = (DBHelper) get(DBHelper.class, "mInstance");
		if (helper != null) {
			helper.close();
		}
		for (Class<?> c : new Class<?>[] { DBHelper.class, DBInit.class, MemoAdapter.class,
				ProvisionAdapter.class, FestivalAdapter.class, Update.class, DownloadFile.class }) {
			set(c, "mInstance", null);
		}
		set(DBInit.class, "context", null);
		RemindSms.hasShowLaunchImg = false;
		RemindSms.mRemindIndex = 0;
		RemindSms.mHolidaylist = null;
		RemindSms.mBirthdaylist.clear();
	}

	private static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Waits for the first-start copy of the bundled database that RemindSms.onCreate started. It
	 * first sets Robolectric's clock, which starts in 1970, to today, as a phone's is.
	 */
	public static void waitForDb() throws Exception {
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		DBInit.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 300 && !DBInit.end(); i++) {
			Thread.sleep(50);
		}
		assertTrue("database copied", DBInit.end());
	}

	/** Lets work posted by other threads run, waiting up to 10 s until cond holds. */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("condition not reached", cond.call());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the manifest names as the launcher. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertNotNull("launcher in manifest", info);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, main).setup().get();
	}

	/** Builds the activity that from last started, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		assertTrue(intent.getComponent().getClassName(), cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Boots the app as a phone does, passes the splash and returns the main screen. */
	public static RemindSmsActivity startMain() throws Exception {
		waitForDb();
		Activity welcome = launch();
		Thread.sleep(3100);
		idle();
		RemindSmsActivity main = next(welcome, RemindSmsActivity.class);
		idle();
		return main;
	}

	/** Taps the main screen's add button and returns the add-reminder screen it opens. */
	public static AddRemindActivity openAdd(RemindSmsActivity main) {
		shadowOf(main).clickMenuItem(Menu.FIRST);
		return next(main, AddRemindActivity.class);
	}

	/**
	 * What the contact picker (a host app) returns: under the action's name a list of
	 * ContentValues whose MULTI_SEL_KEY holds [name, number, id]; each argument is one "name,number,id".
	 */
	public static Intent pickerResult(String... contacts) throws Exception {
		ArrayList<ContentValues> res = new ArrayList<ContentValues>();
		Field map = ContentValues.class.getDeclaredField("mMap");
		map.setAccessible(true);
		for (String contact : contacts) {
			ContentValues cv = new ContentValues();
			((java.util.Map<String, Object>) map.get(cv)).put("com.android.contacts.MULTI_SEL_KEY",
					new ArrayList<String>(java.util.Arrays.asList(contact.split(","))));
			res.add(cv);
		}
		return new Intent().putParcelableArrayListExtra(PICKER, res);
	}

	public static final String PICKER = "com.android.contacts.action.ACTION_GET_CONTENTS";

	/** Drags a wheel by whole items; each item is 50 px high. */
	public static void drag(View wheel, int steps) {
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50 * steps, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	/** The alarm set for memo id (Util.setAlarm's request code), or null. */
	public static ScheduledAlarm alarm(long id) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == id) {
				return alarm;
			}
		}
		return null;
	}

	/** The intent the alarm for memo id delivers, or null. */
	public static Intent alarmIntent(long id) {
		ScheduledAlarm alarm = alarm(id);
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
	}

	/** Taps row pos of a list as a user does. */
	public static void clickRow(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		idle();
	}

	/** The texts of each row of a list, the views bound as the list binds them. */
	public static ArrayList<String> rows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(texts(row));
		}
		return rows;
	}

	public static String texts(View v) {
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String t = texts(g.getChildAt(i));
				if (t.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return sb.toString();
	}
}
