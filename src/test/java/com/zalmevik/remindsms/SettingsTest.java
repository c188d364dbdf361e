/*
 * Opens the settings screen of the main activity and checks three things: that the deadline
 * switch, advance-days spinner and remind-number spinner are stored and reschedule alarms, that
 * the import button turns rows of the contacts Data table into birthday memos, and that the about
 * screen shows the manifest version. settings() starts the main activity and clicks the setting
 * button; alarmAt and toast read back scheduled alarms and wait for toasts. FakeContacts is
 * registered under the contacts authority and answers queries from a static in-memory SQLite table
 * that contact() fills, so that table must exist before the provider is queried.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.settings.AboutActivity;
import com.zalmevik.remindsms.settings.SettingsFragment;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** Remind settings, importing birthdays and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
	}

	/**
	 * Every test starts here: the settings controls exist only after the setting click has been
	 * idled through.
	 */
	private RemindSmsActivity settings() throws Exception {
		RemindSmsActivity main = AppTestSupport.startMain();
		main.findViewById(R.id.setting).performClick();
		AppTestSupport.idle();
		return main;
	}

	/**
	 * Trigger time of the alarm AppTestSupport finds for the memo id, or -1 when it finds none,
	 * which lets a test assert that an alarm was cancelled.
	 */
	private long alarmAt(Context c, long id) {
		ScheduledAlarm alarm = AppTestSupport.alarm(id);
		return alarm == null ? -1 : alarm.triggerAtTime;
	}

	/**
	 * Idles until the latest toast reads the given string; if that text is already the latest
	 * toast it returns at once.
	 */
	private void toast(final int res, final Context c) throws Exception {
		AppTestSupport.idleUntil(() -> c.getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void remindSettingsAreKeptAndAChangeResetsAlarmsAndFlags() throws Exception {
		RemindSmsActivity main = settings();
		MemoAdapter memos = MemoAdapter.getInstance(main);
		long today = Util.getCurrentJulianDay();
		MemoItem far = new MemoItem("远的", DBHelper.getInstance(main).getTypeId("生日"), -2, today + 10, 0, "",
				null, 0, 0, false, true, false);
		memos.saveItem(far);

		Switch deadline = (Switch) main.findViewById(R.id.deadline_switch);
		assertTrue(deadline.isChecked());
		deadline.performClick();
		assertFalse(SettingsFragment.getDeadlineRemind(main));

		Spinner days = (Spinner) main.findViewById(R.id.days_advance_spinner);
		// Spinner position is days minus one: 20 entries cover 1 to 20 days, so position 6 below
		// means 7 days.
		assertEquals(SettingsFragment.getAdvanceDays(main) - 1, days.getSelectedItemPosition());
		assertEquals(20, days.getCount());
		days.setSelection(6);
		toast(R.string.change_advanced_remind_days_successfully, main);
		assertEquals(7, SettingsFragment.getAdvanceDays(main));
		// Changing the advance days clears the memo's reminded flag and moves its alarm to the
		// time parseJulianDayToMillis gives for its date with offset -7, three days from today for
		// a date ten days ahead.
		assertFalse(memos.getItemById(far.getId()).getReminded());
		assertEquals(Util.parseJulianDayToMillis(today + 10, main, -7), alarmAt(main, far.getId()));

		// The memo is marked reminded again; with remind number 1 its next alarm is expected
		// within the coming 24 hours.
		far.setReminded(true);
		memos.updateItem(far);
		Spinner number = (Spinner) main.findViewById(R.id.remindnumber_spinner);
		number.setSelection(1);
		toast(R.string.change_remind_number_successfully, main);
		assertEquals(1, SettingsFragment.getRemindnumber(main));
		long next = alarmAt(main, far.getId());
		assertTrue(next > System.currentTimeMillis() && next - System.currentTimeMillis() <= 24 * 3600 * 1000L);

		// The same toast text was just shown, so without this reset toast() would return on the
		// old toast.
		ShadowToast.reset();
		number.setSelection(0);
		toast(R.string.change_remind_number_successfully, main);
		assertEquals(0, SettingsFragment.getRemindnumber(main));
		// Remind number 0 leaves the reminded memo with no alarm, so alarmAt returns -1.
		assertEquals(-1, alarmAt(main, far.getId()));
	}

	/** Stands in for the phone's contacts provider: its Data rows in a table. */
	public static class FakeContacts extends ContentProvider {
		/**
		 * Filled by the import test before any query; query passes its arguments straight to the
		 * data table and ignores the uri, so every query reads that one table.
		 */
		static SQLiteDatabase data;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return data.query("data", projection, selection, args, null, null, order);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * insert, delete and update change nothing and return null or 0.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Adds three Data rows sharing raw_contact_id: a birthday event with its date in data1 and the
	 * birthday type in data2, a structured name, and a phone number, both in data1.
	 */
	private void contact(int raw, String name, String number, String birthday) {
		String event = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
		FakeContacts.data.execSQL("insert into data (raw_contact_id, mimetype, data1, data2) values (?,?,?,?)",
				new Object[] { raw, event, birthday, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY });
		FakeContacts.data.execSQL("insert into data (raw_contact_id, mimetype, data1) values (?,?,?)",
				new Object[] { raw, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name });
		FakeContacts.data.execSQL("insert into data (raw_contact_id, mimetype, data1) values (?,?,?)",
				new Object[] { raw, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number });
	}

	@Test
	public void importTurnsContactBirthdaysIntoMemosAndASecondImportReplacesThem() throws Exception {
		// create with a null factory makes an in-memory database holding only the columns
		// contact() writes.
		FakeContacts.data = SQLiteDatabase.create(null);
		FakeContacts.data.execSQL("create table data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
		// Registered under ContactsContract.AUTHORITY so the app's contact queries reach
		// FakeContacts.
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		RemindSmsActivity main = settings();
		main.findViewById(R.id.import_birthday_button).performClick();
		// With the table still empty, the no_birthday_record toast is already shown when
		// performClick returns, without any idling.
		assertEquals(main.getString(R.string.no_birthday_record), ShadowToast.getTextOfLatestToast());

		contact(1, "小红", "111", "1990-05-20");
		// --03-08 has no year and its memo is expected on March 8 of the current year, while
		// 1990-05-20 keeps its own year.
		contact(2, "小刚", "222", "--03-08");
		MemoAdapter memos = MemoAdapter.getInstance(main);
		// Two rounds: after the second import there must still be two imported memos, not four,
		// each with an alarm.
		for (int round = 0; round < 2; round++) {
			Thread.sleep(1100);
			// Reset so toast() waits for the toast of this round, not the one left from the
			// previous round.
			ShadowToast.reset();
			main.findViewById(R.id.import_birthday_button).performClick();
			toast(R.string.import_birthday_remind_successfully, main);
			ArrayList<MemoItem> imported = memos.getImportBirthdayRemind();
			assertEquals(2, imported.size());
			MemoItem red = memos.getItemsByTitle("小红的生日");
			assertEquals(Util.parseBirthdayDateToLong("1990-05-20"), red.getTime());
			assertEquals(DBHelper.getInstance(main).getTypeId("生日"), red.getType());
			// The contact column holds a JSON array whose first object has the number under
			// phonenumber.
			JSONArray contact = new JSONArray(red.getContact());
			assertEquals("111", contact.getJSONObject(0).getString("phonenumber"));
			assertEquals(Util.parseBirthdayDateToLong(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
					+ "-03-08"), memos.getItemsByTitle("小刚的生日").getTime());
			for (MemoItem memo : imported) {
				assertTrue(alarmAt(main, memo.getId()) > 0);
			}
		}
	}

	@Test
	public void aboutShowsTheVersionNameFromTheManifest() throws Exception {
		RemindSmsActivity main = settings();
		main.findViewById(R.id.about_linearlayout).performClick();
		AboutActivity about = AppTestSupport.next(main, AboutActivity.class);
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// The manifest's versionName is expected to be 1.0, and the about text must end with it.
		assertEquals("1.0", version);
		assertTrue(((TextView) about.findViewById(R.id.version_content_textview)).getText().toString().endsWith(version));
	}
}
