/*
 * These tests cover reminders on lunar dates. One test picks a date on the add screen's wheel
 * dialog, where the month wheel gains a leap month and the day wheel follows the chosen month's
 * length. The picked day is converted through SolarToLunar to work out the day the memo should be
 * saved on, and the memo is then opened from the Remind list on the blessing screen. The other
 * test saves repeating lunar memos with alarms directly, fires each alarm's intent as a broadcast,
 * and expects next lunar year's memo with its own alarm.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.text.format.Time;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.remind.AddRemindActivity;
import com.zalmevik.remindsms.remind.SendBlessingActivity;
import com.zalmevik.remindsms.util.SolarToLunar;
import com.zalmevik.remindsms.util.Util;
import com.zalmevik.remindsms.util.WheelAdapter;
import com.zalmevik.remindsms.util.WheelView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A reminder on a lunar date, and the lunar path of AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class LunarRemindTest {

	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
	}

	/** The items a wheel shows (WheelView has no getter for them). */
	private static WheelAdapter items(WheelView wheel) throws Exception {
		// The wheel's items are read from WheelView's private adapter field; renaming that field
		// breaks this helper.
		Field f = WheelView.class.getDeclaredField("adapter");
		f.setAccessible(true);
		return (WheelAdapter) f.get(wheel);
	}

	/**
	 * Julian day is the epoch day plus 2440588, the Julian day of 1970-01-01; Time's month is
	 * zero-based, hence the +1.
	 */
	private static long jd(Time t) {
		return LocalDate.of(t.year, t.month + 1, t.monthDay).toEpochDay() + 2440588;
	}

	@Test
	public void lunarPickerShowsLeapAndShortMonthsAndTheMemoIsSavedOnTheLunarDay() throws Exception {
		RemindSmsActivity main = AppTestSupport.startMain();
		AddRemindActivity add = AppTestSupport.openAdd(main);
		((Spinner) add.findViewById(R.id.category_spinner)).setSelection(1);
		AppTestSupport.idle();
		((EditText) add.findViewById(R.id.title_edittext)).setText("外婆生日");
		((Spinner) add.findViewById(R.id.date_type_spinner)).setSelection(1);
		AppTestSupport.idle();
		Button date = (Button) add.findViewById(R.id.date_button);
		// With date type item 1 selected, the date button opens the lunar wheel dialog the rest of
		// the test uses.
		date.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		WheelView month = (WheelView) picker.findViewById(R.id.month);
		WheelView day = (WheelView) picker.findViewById(R.id.day);

		// 乙巳 2025: 13 months, 闰六月 after 六月; 六月 has 30 days, 闰六月 29
		AppTestSupport.drag(year, 2025 - 1920 - year.getCurrentItem());
		// Year items start at 1920, so 2025 is item 105; dragging by the difference from the
		// current item lands on it.
		assertEquals("乙巳", items(year).getItem(year.getCurrentItem()));
		assertEquals(13, items(month).getItemsCount());
		assertEquals("六月 闰六月 七月", items(month).getItem(5) + " " + items(month).getItem(6) + " "
				+ items(month).getItem(7));
		// Month item 5 is 六月 with 30 days; one more step reaches 闰六月 at item 6, and the day wheel
		// shrinks to 29.
		AppTestSupport.drag(month, 5 - month.getCurrentItem());
		assertEquals(30, items(day).getItemsCount());
		AppTestSupport.drag(month, 1);
		assertEquals(29, items(day).getItemsCount());

		// a leap month still to come: 廿九 of the leap month of the next lunar year that has one
		SolarToLunar s2l = new SolarToLunar(add);
		long today = Util.getCurrentJulianDay();
		Time now = new Time();
		now.setJulianDay((int) today);
		// Searching starts from the lunar year after today's and stops at the first with a leap
		// month (getLeapMonth non-zero), so the picked leap day lies ahead.
		int leapYear = s2l.getLunarYear(now.year, now.month + 1, now.monthDay) + 1;
		while (s2l.getLeapMonth(leapYear) == 0) {
			leapYear++;
		}
		int leap = s2l.getLeapMonth(leapYear);
		AppTestSupport.drag(year, leapYear - 1920 - year.getCurrentItem());
		assertEquals(13, items(month).getItemsCount());
		// The leap month sits right after its ordinary month and reads R.string.leap followed by
		// that month's name; for leap 6, item 6 reads the leap text plus item 5.
		assertEquals(add.getString(R.string.leap) + items(month).getItem(leap - 1), items(month).getItem(leap));
		AppTestSupport.drag(month, leap - month.getCurrentItem());
		// Day item 28 is 廿九, the 29th.
		AppTestSupport.drag(day, 28 - day.getCurrentItem());
		picker.findViewById(R.id.btn_datetime_sure).performClick();

		// A negative month tells lunarTosolar to use the leap month.
		long picked = jd(s2l.lunarTosolar(leapYear, -leap, 29));
		// The memo is expected to be saved on getSameLunarDayInNextYear of the picked day counted
		// from today, not on the picked day itself.
		long expected = jd(s2l.getSameLunarDayInNextYear((int) picked, (int) today));
		String lunar = s2l.getLunarDate((int) picked);
		assertTrue(lunar, lunar.endsWith(items(month).getItem(leap) + "廿九"));
		assertEquals(lunar, date.getText().toString());
		// Menu item 1 saves the memo, and getMoon 1 marks it as lunar.
		shadowOf(add).clickMenuItem(1);
		MemoItem memo = MemoAdapter.getInstance(add).getItemsByTitle("外婆生日");
		assertEquals(1, memo.getMoon());
		assertEquals(expected, memo.getTime());

		// the Remind list, refreshed by leaving and reopening its tab, opens the blessing screen
		main.findViewById(R.id.sms).performClick();
		AppTestSupport.idle();
		// Leaving for the sms tab and coming back to remind reloads the list, so the new memo
		// shows.
		main.findViewById(R.id.remind).performClick();
		AppTestSupport.idle();
		ListView list = (ListView) main.findViewById(R.id.remind_listview);
		ArrayList<String> rows = AppTestSupport.rows(list);
		int row = 0;
		// The row is found by its title as the first text; if absent, the loop runs past the
		// list's end and fails with an index error.
		while (!rows.get(row).startsWith("外婆生日 |")) {
			row++;
		}
		AppTestSupport.clickRow(list, row);
		SendBlessingActivity blessing = AppTestSupport.next(main, SendBlessingActivity.class);
		// The blessing screen's lunar line must match the text the date button showed.
		assertEquals(lunar, ((TextView) blessing.findViewById(R.id.solar_anniversary_time)).getText().toString());
	}

	@Test
	public void alarmOfARepeatingLunarMemoAddsTheMemoOfTheNextLunarYear() throws Exception {
		AppTestSupport.waitForDb();
		Application app = RuntimeEnvironment.getApplication();
		MemoAdapter memos = MemoAdapter.getInstance(app);
		// lunar 8/15 of 2027 and of 2028
		long day = LocalDate.of(2027, 9, 15).toEpochDay() + 2440588;
		// The 2028 day is the same lunar day, 8/15, one lunar year on.
		long next = LocalDate.of(2028, 10, 3).toEpochDay() + 2440588;
		// The id returned by saveItem is also the alarm's request code, which alarmIntent looks
		// up.
		long id = memos.saveItem(new MemoItem("婆婆生日", DBHelper.getInstance(app).getTypeId("生日"), -2, day, 1,
				"", null, 0, 1, false, false, false));
		Util.setAlarm((int) id, day, "婆婆生日", app);

		// Broadcasting the alarm's saved intent runs the receiver as the firing alarm would.
		app.sendBroadcast(AppTestSupport.alarmIntent(id));
		AppTestSupport.idle();
		// The receiver is expected to save a memo with the same title on next lunar year's day,
		// still lunar, and to schedule an alarm for it.
		MemoItem nextYear = memos.getItemsByTitleAndTime("婆婆生日", next);
		assertNotNull("next lunar year's memo", nextYear);
		assertEquals(1, nextYear.getMoon());
		assertNotNull("its alarm", AppTestSupport.alarmIntent(nextYear.getId()));

		// 闰六月初一 of 2025: lunar 2026 has no leap 六月, so its 六月初一
		day = LocalDate.of(2025, 7, 25).toEpochDay() + 2440588;
		// The same path for a leap-month day: the new memo must land on 2026-07-14, lunar 2026's
		// 六月初一.
		id = memos.saveItem(new MemoItem("闰月生日", DBHelper.getInstance(app).getTypeId("生日"), -2, day, 1, "", null, 0, 1,
				false, false, false));
		Util.setAlarm((int) id, day, "闰月生日", app);
		app.sendBroadcast(AppTestSupport.alarmIntent(id));
		AppTestSupport.idle();
		assertNotNull(memos.getItemsByTitleAndTime("闰月生日", LocalDate.of(2026, 7, 14).toEpochDay() + 2440588));
	}
}
