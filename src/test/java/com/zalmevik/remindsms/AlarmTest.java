/*
 * Robolectric tests of what happens when a memo's alarm goes off. memo saves a wedding-anniversary
 * memo and sets its alarm. fire replays the broadcast held by that alarm's pending intent and runs
 * the looper. notified reads back the notification posted under the memo's id. Each test then
 * reads the memo store to see what the receiver changed.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.settings.SettingsFragment;
import com.zalmevik.remindsms.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
	}

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The memo id also serves as the alarm id and the notification id, so every helper looks
	 * things up by memo.getId().
	 */
	private MemoItem memo(String title, long day, int repeat) {
		DBHelper db = DBHelper.getInstance(app);
		MemoItem memo = new MemoItem(title, db.getTypeId("纪念日"), db.getTypeId("结婚纪念日"), day, 0, "", null, 0,
				repeat, false, false, false);
		MemoAdapter.getInstance(app).saveItem(memo);
		Util.setAlarm((int) memo.getId(), day, title, app);
		return memo;
	}

	/** Delivers the memo's alarm as the system does when it goes off. */
	private void fire(MemoItem memo) {
		// getSavedIntent gives the intent inside the alarm's PendingIntent; broadcasting it and
		// idling lets the receiver run as if the alarm time had come.
		app.sendBroadcast(shadowOf(AppTestSupport.alarm(memo.getId()).operation).getSavedIntent());
		AppTestSupport.idle();
	}

	private String notified(MemoItem memo) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification((int) memo.getId());
		// Gives null when nothing was posted for that id.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void alarmNotifiesMarksRemindedAndAddsNextYearsMemo() throws Exception {
		AppTestSupport.waitForDb();
		long today = Util.getCurrentJulianDay();
		MemoAdapter memos = MemoAdapter.getInstance(app);
		// The wedding memo is 3 days ahead and repeats, while the party is today and doesn't. So
		// the texts read 3天后 and 今天, and only the wedding gets a next-year copy with its own
		// alarm.
		MemoItem wedding = memo("我们的纪念日", today + 3, 1);
		MemoItem party = memo("聚会", today, 0);

		fire(wedding);
		fire(party);
		assertEquals("3天后是我们的纪念日，快发送祝福吧", notified(wedding));
		assertEquals("今天是聚会，快发送祝福吧", notified(party));
		assertTrue(memos.getItemById(wedding.getId()).getReminded());
		MemoItem next = memos.getItemsByTitleAndTime("我们的纪念日", Util.getNextYearJulianDay((int) (today + 3)));
		assertNotNull(next);
		assertNotNull(AppTestSupport.alarm(next.getId()));
		assertNull(memos.getItemsByTitleAndTime("聚会", Util.getNextYearJulianDay((int) today)));

		int count = memos.getMemoItems().size();
		// Firing the wedding alarm again, now that the memo is marked reminded, must not add a
		// second next-year memo.
		fire(wedding);
		assertEquals(count, memos.getMemoItems().size());
	}

	@Test
	public void everyDayModeRearmsAndDeadlineOffStaysSilent() throws Exception {
		AppTestSupport.waitForDb();
		long today = Util.getCurrentJulianDay();
		SharedPreferences prefs = app.getSharedPreferences("settingpref", Context.MODE_MULTI_PROCESS);
		// remindNumber 1 is the mode the test name calls every day: the alarm records today as the
		// remind day and is set again within the next 24 hours.
		prefs.edit().putInt("remindNumber", 1).commit();
		MemoItem daily = memo("每天提醒", today + 2, 0);
		fire(daily);
		assertEquals("2天后是每天提醒，快发送祝福吧", notified(daily));
		assertEquals(today, SettingsFragment.getRemindJulianday(app));
		long next = AppTestSupport.alarm(daily.getId()).triggerAtTime;
		assertTrue(next > System.currentTimeMillis() && next - System.currentTimeMillis() <= 24 * 3600 * 1000L);

		// With deadlineRemind off, the alarm posts nothing and leaves the memo not reminded.
		prefs.edit().putBoolean("deadlineRemind", false).commit();
		MemoItem quiet = memo("安静", today + 1, 0);
		fire(quiet);
		assertNull(notified(quiet));
		assertFalse(MemoAdapter.getInstance(app).getItemById(quiet.getId()).getReminded());
	}
}
