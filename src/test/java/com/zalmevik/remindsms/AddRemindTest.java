/*
 * Robolectric tests that drive the add and edit reminder screen through its widgets and then check
 * what MemoAdapter, DBHelper and the memo's alarm hold. Each test either starts the main activity
 * or builds AddRemindActivity from the intent the blessing screen starts. It then clicks buttons,
 * switches and menu item 1, which saves, and reads the results back through AppTestSupport.
 * openBlessing and clickEdit walk the path from list to blessing screen to edit screen, and the
 * edit test repeats that path for each case. tearDown resets the shared state after every test, so
 * memos and alarms don't carry over.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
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
import com.zalmevik.remindsms.util.Util;
import com.zalmevik.remindsms.util.WheelView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a reminder, its contacts, and editing or deleting it. */
@RunWith(RobolectricTestRunner.class)
public class AddRemindTest {

	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
	}

	@Test
	public void addReminderWithSolarDateSavesMemoAndAlarmAndRefusesEmptyOrDuplicateTitle() throws Exception {
		RemindSmsActivity main = AppTestSupport.startMain();
		// The spinner choices below, category item 2 and then sub-type item 1, are checked later
		// as the memorial day type and the love anniversary sub-type; idle runs the pending
		// selection work before the next step.
		AddRemindActivity add = AppTestSupport.openAdd(main);
		((Spinner) add.findViewById(R.id.category_spinner)).setSelection(2);
		AppTestSupport.idle();
		((Spinner) add.findViewById(R.id.subType_spinner)).setSelection(1);
		AppTestSupport.idle();
		((EditText) add.findViewById(R.id.title_edittext)).setText("相识纪念");

		Button date = (Button) add.findViewById(R.id.date_button);
		date.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		WheelView month = (WheelView) picker.findViewById(R.id.month);
		WheelView day = (WheelView) picker.findViewById(R.id.day);
		// Finds the first leap year after the current one, so February 29 exists and lies in the
		// future: in 2025 the loop tries 2026 and 2027 and stops at 2028.
		int leap = LocalDate.now().getYear() + 1;
		while (!LocalDate.of(leap, 1, 1).isLeapYear()) {
			leap++;
		}
		// Each drag moves the wheel by the difference between the wanted item and the current one:
		// year to item leap - 1920, month to item 1 (February), day to item 28 (the 29th).
		AppTestSupport.drag(year, leap - 1920 - year.getCurrentItem());
		AppTestSupport.drag(month, 1 - month.getCurrentItem());
		AppTestSupport.drag(day, 28 - day.getCurrentItem());
		assertEquals(28, day.getCurrentItem());
		// One more step past the 29th wraps to item 0, which shows the day wheel is cyclic and has
		// exactly 29 items for that February.
		AppTestSupport.drag(day, 1);
		assertEquals("February of a leap year has 29 days", 0, day.getCurrentItem());
		AppTestSupport.drag(day, -1);
		// Confirming writes the picked solar date to the button as yyyy-MM-dd.
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals(leap + "-02-29", date.getText().toString());
		// Both switches start off, so one click each turns top and repeat on, as the stored 1s
		// below show.
		add.findViewById(R.id.top_switch).performClick();
		add.findViewById(R.id.repeat_switch).performClick();
		// Menu item 1 saves; on success a toast shows and the screen finishes.
		shadowOf(add).clickMenuItem(1);
		assertEquals(add.getString(R.string.new_remind_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		MemoAdapter memos = MemoAdapter.getInstance(add);
		DBHelper db = DBHelper.getInstance(add);
		MemoItem memo = memos.getItemsByTitle("相识纪念");
		assertEquals(db.getTypeId(add.getString(R.string.memorialday)), memo.getType());
		assertEquals(db.getTypeId(add.getString(R.string.love_anniversary)), memo.getSubtype());
		// The stored time is a Julian day number: 2440588 is the Julian day of 1970-01-01, so
		// epoch day 0 maps to it.
		assertEquals(LocalDate.of(leap, 2, 29).toEpochDay() + 2440588, memo.getTime());
		assertEquals(0, memo.getMoon());
		assertEquals(1, memo.getTop());
		assertEquals(1, memo.getRepeat());
		// The alarm set for the memo id carries the same Julian day in its julianday extra.
		Intent alarm = AppTestSupport.alarmIntent(memo.getId());
		assertNotNull("alarm set", alarm);
		assertEquals(memo.getTime(), alarm.getLongExtra("julianday", 0));

		// A second add screen checks cancel and both title refusals, and the memo count must stay
		// the same.
		int count = memos.getMemoItems().size();
		AddRemindActivity again = AppTestSupport.openAdd(main);
		date = (Button) again.findViewById(R.id.date_button);
		String shown = date.getText().toString();
		date.performClick();
		picker = ShadowDialog.getLatestDialog();
		// Moving the year and then cancelling must leave the button text as it was.
		AppTestSupport.drag(picker.findViewById(R.id.year), 1);
		picker.findViewById(R.id.btn_datetime_cancel).performClick();
		assertFalse(picker.isShowing());
		assertEquals(shown, date.getText().toString());
		// Saving with the title still empty is refused with a toast.
		shadowOf(again).clickMenuItem(1);
		assertEquals(again.getString(R.string.remind_title_empty), ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.title_edittext)).setText("相识纪念 ");
		// The same title with a trailing space is refused as a duplicate, so the check ignores
		// that space; the screen stays open and nothing is added.
		shadowOf(again).clickMenuItem(1);
		assertEquals(again.getString(R.string.remind_title_repeat), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		assertEquals(count, memos.getMemoItems().size());
	}

	@Test
	public void contactsPickedForAReminderAreShownAndSavedAsJson() throws Exception {
		RemindSmsActivity main = AppTestSupport.startMain();
		AddRemindActivity add = AppTestSupport.openAdd(main);
		((EditText) add.findViewById(R.id.title_edittext)).setText("聚会");
		// Tapping the contacts row starts the picker for a result, and its action must be
		// AppTestSupport.PICKER.
		add.findViewById(R.id.contacts_LinearLayout).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(AppTestSupport.PICKER, pick.getAction());
		// Each picked contact is given as name, number and id; the field then lists the names
		// joined by commas.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				AppTestSupport.pickerResult("A,13800000001,11", "B,13800000002,12"));
		assertEquals("A,B", ((TextView) add.findViewById(R.id.contacts_edittext)).getText().toString());

		// the picker opens again with the chosen contacts marked
		add.findViewById(R.id.contacts_LinearLayout).performClick();
		// The second pick request must carry the earlier ids in lightids, in the order they were
		// picked.
		pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList("11", "12"), pick.getStringArrayListExtra("lightids"));

		shadowOf(add).clickMenuItem(1);
		MemoItem memo = MemoAdapter.getInstance(add).getItemsByTitle("聚会");
		// Contacts are stored as a JSON array of objects with name and phonenumber keys, in pick
		// order.
		JSONArray contacts = new JSONArray(memo.getContact());
		assertEquals(2, contacts.length());
		assertEquals("A", contacts.getJSONObject(0).getString("name"));
		assertEquals("13800000001", contacts.getJSONObject(0).getString("phonenumber"));
		assertEquals("B", contacts.getJSONObject(1).getString("name"));
		assertEquals("13800000002", contacts.getJSONObject(1).getString("phonenumber"));
	}

	/** Taps the Remind list's row titled title and opens the edit screen from the blessing screen. */
	private static SendBlessingActivity openBlessing(RemindSmsActivity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.remind_listview);
		ArrayList<String> rows = AppTestSupport.rows(list);
		int i = 0;
		// Takes the first row whose text starts with the title followed by " |", so a longer title
		// that merely starts the same way doesn't match.
		while (!rows.get(i).startsWith(title + " |")) {
			i++;
		}
		// The row view, position and id all come from the list's own adapter, so the click
		// listener gets the same values a real tap would give.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		return AppTestSupport.next(main, SendBlessingActivity.class);
	}

	private static Intent clickEdit(SendBlessingActivity blessing) {
		// Menu.FIRST on the blessing screen is the edit item. It starts AddRemindActivity for a
		// result, and the returned intent both builds the edit screen and is later matched to its
		// result.
		shadowOf(blessing).clickMenuItem(Menu.FIRST);
		Intent edit = shadowOf(blessing).getNextStartedActivityForResult().intent;
		assertEquals(AddRemindActivity.class.getName(), edit.getComponent().getClassName());
		return edit;
	}

	@Test
	public void editUpdatesMemoAndAlarmPresetKeepsLockedFieldsDeleteRemovesBoth() throws Exception {
		AppTestSupport.waitForDb();
		Context app = RuntimeEnvironment.getApplication();
		DBHelper db = DBHelper.getInstance(app);
		MemoAdapter memos = MemoAdapter.getInstance(app);
		// A user memo of the birthday type, sub-type -2, 40 days ahead, is saved with its alarm
		// before the main screen starts.
		long id = memos.saveItem(new MemoItem("小明的生日", db.getTypeId("生日"), -2, Util.getCurrentJulianDay() + 40,
				0, "", null, 0, 0, false, false, false));
		Util.setAlarm((int) id, Util.getCurrentJulianDay() + 40, "小明的生日", app);
		RemindSmsActivity main = AppTestSupport.startMain();
		MemoItem preset = null;
		for (MemoItem m : memos.getMemoItems()) {
			// Takes the first memo that is flagged as provided and has the festival type.
			if (m.getProvision() && m.getType() == db.getTypeId("节日")) {
				preset = m;
				break;
			}
		}

		// a preset festival: date and title locked; saving keeps its sub-type
		SendBlessingActivity blessing = openBlessing(main, preset.getTitle());
		AddRemindActivity edit = Robolectric.buildActivity(AddRemindActivity.class, clickEdit(blessing)).setup().get();
		AppTestSupport.idle();
		// For a preset memo the date and title are disabled; only settings such as top can change,
		// and saving keeps its sub-type and time.
		assertFalse(edit.findViewById(R.id.date_button).isEnabled());
		assertFalse(edit.findViewById(R.id.title_edittext).isEnabled());
		edit.findViewById(R.id.top_switch).performClick();
		shadowOf(edit).clickMenuItem(1);
		MemoItem saved = memos.getItemById(preset.getId());
		assertEquals(1, saved.getTop());
		assertEquals(preset.getSubtype(), saved.getSubtype());
		assertEquals(preset.getTime(), saved.getTime());

		// a user's memo left without saving keeps its alarm
		blessing = openBlessing(main, "小明的生日");
		// The alarm exists before the edit screen opens, so finding it afterwards shows that
		// backing out and destroying the screen don't cancel it.
		assertNotNull(AppTestSupport.alarmIntent(id));
		ActivityController<AddRemindActivity> left = Robolectric.buildActivity(AddRemindActivity.class, clickEdit(blessing)).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		assertNotNull(AppTestSupport.alarmIntent(id));

		// a user's memo: a new title is saved, its alarm re-set and shown on the blessing screen
		blessing = openBlessing(main, "小明的生日");
		// request is kept so that the edit result can be handed back to the blessing screen.
		Intent request = clickEdit(blessing);
		edit = Robolectric.buildActivity(AddRemindActivity.class, request).setup().get();
		AppTestSupport.idle();
		((EditText) edit.findViewById(R.id.title_edittext)).setText("小明生日");
		shadowOf(edit).clickMenuItem(1);
		assertEquals(edit.getString(R.string.modify_remind_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("小明生日", memos.getItemById(id).getTitle());
		assertEquals(db.getTypeId("生日"), memos.getItemById(id).getType());
		// Saving sets the alarm again, and its remind_title extra now carries the new title.
		assertEquals("小明生日", AppTestSupport.alarmIntent(id).getStringExtra("remind_title"));
		// Passing the edit screen's result to the blessing screen makes it show the new name.
		shadowOf(blessing).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("小明生日", ((TextView) blessing.findViewById(R.id.anniversary_name)).getText().toString());

		// delete removes the memo and its alarm, and the blessing screen closes
		request = clickEdit(blessing);
		edit = Robolectric.buildActivity(AddRemindActivity.class, request).setup().get();
		// Delete acts at once, without the save menu: the memo and its alarm are gone and the
		// result is RESULT_OK, which makes the blessing screen finish.
		edit.findViewById(R.id.delete_remind_button).performClick();
		assertNull(memos.getItemById(id));
		assertNull(AppTestSupport.alarmIntent(id));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(blessing).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertTrue(blessing.isFinishing());
	}
}
