/*
 * Starts the application and main activity as a launch would and checks the festival memos and
 * alarms written on first start, then restarts the process by calling RemindSms.onCreate again and
 * relaunching. The first test counts the feasts within RemindSms.DURATIONDAY of today that
 * FestivalAdapter knows and expects one memo per such feast and one alarm per memo, then prints
 * the screen's title, tabs, bottom buttons and rows. The second test alters preset memos and drops
 * all alarms before each onCreate; alarmIds reads alarms back through their PendingIntent request
 * codes, which it compares with memo ids.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.ListView;

import com.zalmevik.remindsms.db.FestivalAdapter;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.settings.SettingsFragment;
import com.zalmevik.remindsms.util.FeastList;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The app starts as a phone starts it; this is also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
	}

	@Test
	public void firstStartSavesFestivalMemosWithAlarmsAndOpensRemindTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof RemindSms);
		RemindSmsActivity main = AppTestSupport.startMain();

		long today = Util.getCurrentJulianDay();
		int known = 0;
		// Only feasts that FestivalAdapter finds by name become memos, so known, not the length of
		// the feast list, must match the memo count.
		for (HashMap<String, String> feast : FeastList.getFeastListInDuration((int) today, RemindSms.DURATIONDAY)) {
			if (FestivalAdapter.getInstance(app).getFestivalItem(feast.get("name")) != null) {
				known++;
			}
		}
		ArrayList<MemoItem> memos = MemoAdapter.getInstance(app).getMemoItems();
		assertTrue(known > 20);
		assertEquals(known, memos.size());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// One scheduled alarm per memo.
		assertEquals(memos.size(), shadowOf(am).getScheduledAlarms().size());

		assertEquals(main.getString(R.string.title_remind), main.getActionBar().getTitle());
		assertEquals(4, main.getActionBar().getTabCount());
		ListView list = (ListView) main.findViewById(R.id.remind_listview);
		ArrayList<String> rows = AppTestSupport.rows(list);
		assertEquals(memos.size(), rows.size());

		// A plain-text picture of the screen on standard output; the selected tab is followed by
		// an asterisk.
		System.out.println("== " + main.getActionBar().getTitle() + " ==");
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < main.getActionBar().getTabCount(); i++) {
			tabs.append(main.getActionBar().getTabAt(i).getText()).append(i == main.getActionBar()
					.getSelectedNavigationIndex() ? "* " : "  ");
		}
		System.out.println("tabs: " + tabs);
		System.out.println("bottom: " + AppTestSupport.texts(main.findViewById(R.id.remind)) + " | "
				+ AppTestSupport.texts(main.findViewById(R.id.sms)) + " | "
				+ AppTestSupport.texts(main.findViewById(R.id.setting)));
		for (String row : rows) {
			System.out.println("  " + row);
		}

		// a second launch in the same process skips the splash
		Activity again = AppTestSupport.launch();
		// The entry activity must have started another activity straight away.
		assertNotNull(shadowOf(again).getNextStartedActivity());
	}

	private ArrayList<Long> alarmIds(Context c) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// The request code is the int memo id passed to Util.setAlarm; widening it to long
			// lets ids.contains compare it with getId().
			ids.add((long) shadowOf(alarm.operation).getRequestCode());
		}
		return ids;
	}

	private void dropAlarms(Context c) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// Cancels each alarm by its PendingIntent, so the next onCreate starts with no alarms.
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			am.cancel(alarm.operation);
		}
	}

	/** A later start of the process rebuilds alarms and brings the festival memos up to date. */
	@Test
	public void laterStartRebuildsAlarmsDropsStalePresetMemosAndAddsMissingFestivals() throws Exception {
		AppTestSupport.waitForDb();
		final RemindSms app = (RemindSms) RuntimeEnvironment.getApplication();
		final MemoAdapter memos = MemoAdapter.getInstance(app);
		long today = Util.getCurrentJulianDay();
		// 春节 is replaced by a copy ten days in the past with an alarm, and 元旦 is marked reminded,
		// before all alarms are dropped.
		final MemoItem spring = memos.getItemsByTitle("春节");
		memos.deleteItem(spring);
		final MemoItem stale = new MemoItem("春节", spring.getType(), spring.getSubtype(), today - 10, 0, "", "", 0, 0,
				true, false, false);
		memos.saveItem(stale);
		Util.setAlarm((int) stale.getId(), stale.getTime(), "春节", app);
		MemoItem done = memos.getItemsByTitle("元旦");
		done.setReminded(true);
		memos.updateItem(done);
		dropAlarms(app);

		app.onCreate();
		ArrayList<Long> ids = alarmIds(app);
		// onCreate rebuilds one alarm per memo from today on except the reminded 元旦, hence minus
		// one; the past 春节 gets none.
		assertEquals(memos.getItemAfterTime(today).size() - 1, ids.size());
		assertTrue(!ids.contains(done.getId()) && !ids.contains(stale.getId()));

		// The stale alarm is set again so the launch can be seen to remove it along with its memo.
		Util.setAlarm((int) stale.getId(), stale.getTime(), "春节", app);
		AppTestSupport.launch();
		// idleUntil polls until the stale memo is gone and a new 春节 exists, which must carry the
		// original date and an alarm.
		AppTestSupport.idleUntil(() -> memos.getItemById(stale.getId()) == null && memos.getItemsByTitle("春节") != null);
		MemoItem added = memos.getItemsByTitle("春节");
		assertEquals(spring.getTime(), added.getTime());
		assertTrue(alarmIds(app).contains(added.getId()));
		assertTrue(!alarmIds(app).contains(stale.getId()));

		// With today stored as the remind Julian day, the next onCreate schedules no alarms.
		SettingsFragment.setRemindJuliandayPref(app, today);
		dropAlarms(app);
		app.onCreate();
		assertEquals(0, alarmIds(app).size());
	}
}
