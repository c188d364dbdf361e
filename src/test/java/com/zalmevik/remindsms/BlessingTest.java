/*
 * These tests drive the app's blessing features under Robolectric: opening a birthday memo to see
 * its dates and send a message, browsing the SMS library by type and subtype while toggling a
 * message's collection flag, and saving a signature that is then appended to a message sent from
 * the collection. Each test either waits for the bundled database copy or boots through the splash
 * with AppTestSupport. It then builds each following screen from the intent the previous screen
 * started. Sending works the same way in each test: a row tap starts the contact picker for a
 * result, a picker result with two contacts is delivered, and the screen then starts an SMS intent
 * whose recipients and body are checked.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.db.ProvisionAdapter;
import com.zalmevik.remindsms.remind.SendBlessingActivity;
import com.zalmevik.remindsms.settings.SmsSingnature;
import com.zalmevik.remindsms.sms.FestivalSmsActivity;
import com.zalmevik.remindsms.sms.SmsSubTypeListActivity;
import com.zalmevik.remindsms.util.SolarToLunar;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Blessing messages, the SMS library, the collection and the signature. */
@RunWith(RobolectricTestRunner.class)
public class BlessingTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, even a failed one, so no database helper, adapter or RemindSms
		// static stays bound to this test's application.
		AppTestSupport.reset();
	}

	/** Taps message row pos, answers the contact picker with two contacts, returns the SMS intent. */
	private Intent send(Activity screen, ListView list, int pos) throws Exception {
		AppTestSupport.clickRow(list, pos);
		// The row tap is expected to start an activity for a result; its request intent must carry
		// the contact picker action.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AppTestSupport.PICKER, picker.getAction());
		// Two contacts come back, with numbers 111 and 222; the screen is expected to join them as
		// smsto: followed by each number and a semicolon, giving smsto:111;222;.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				AppTestSupport.pickerResult("小红,111,7", "小刚,222,8"));
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:111;222;", sms.getDataString());
		return sms;
	}

	/**
	 * AppTestSupport.texts joins a row's visible texts with " | ", and the first part is taken as
	 * the message text.
	 */
	private String message(ListView list, int pos) {
		return AppTestSupport.rows(list).get(pos).split(" \\| ")[0];
	}

	@Test
	public void openBirthdayMemoShowsItsDatesAndSendsABirthdayMessageToPickedContacts() throws Exception {
		AppTestSupport.waitForDb();
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		// Forty days ahead, so the blessing screen's day count is expected to read 40.
		long day = Util.getCurrentJulianDay() + 40;
		// The memo is typed 生日 and holds one contact with id 7 as JSON; that id is expected back
		// in the picker request's lightids extra.
		MemoAdapter.getInstance(RuntimeEnvironment.getApplication()).saveItem(new MemoItem("小红的生日",
				db.getTypeId("生日"), -2, day, 0, "", "[{\"name\":\"小红\",\"phonenumber\":\"111\",\"id\":\"7\"}]",
				0, 0, false, false, false));
		RemindSmsActivity main = AppTestSupport.startMain();
		// Tab 2 shows remind_listview, and the memo just saved is expected as its row 0.
		main.getActionBar().getTabAt(2).select();
		AppTestSupport.idle();
		AppTestSupport.clickRow((ListView) main.findViewById(R.id.remind_listview), 0);
		SendBlessingActivity blessing = AppTestSupport.next(main, SendBlessingActivity.class);

		assertEquals("小红的生日", text(blessing, R.id.anniversary_name));
		// The solar date is parseLongToDate's text with its first dash turned into 年, the next
		// into 月 and 日 appended; Y-M-D becomes Y年M月D日.
		assertEquals(Util.parseLongToDate(day).replaceFirst("-", "年").replace("-", "月") + "日",
				text(blessing, R.id.anniversary_time));
		assertEquals(new SolarToLunar(blessing).getLunarDate((int) day), text(blessing, R.id.solar_anniversary_time));
		assertTrue(text(blessing, R.id.anniversary_week).startsWith("星期"));
		assertEquals("40", text(blessing, R.id.anniversary_duration));
		ListView messages = (ListView) blessing.findViewById(R.id.smsList);
		// The message list holds the provisions of both the general type 通用 and the birthday type,
		// so its count is compared with getItemsByType given both type ids.
		assertEquals(ProvisionAdapter.getInstance(blessing).getItemsByType(db.getTypeId("通用"), db.getTypeId("生日")).size(),
				messages.getAdapter().getCount());
		assertTrue(message(messages, 0).contains("生日"));

		// Row 1 is tapped here instead of row 0; the picker request must carry the memo's own
		// contact id 7 under lightids.
		AppTestSupport.clickRow((ListView) blessing.findViewById(R.id.smsList), 1);
		Intent picker = shadowOf(blessing).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList("7"), picker.getStringArrayListExtra("lightids"));
		shadowOf(blessing).receiveResult(picker, Activity.RESULT_OK,
				AppTestSupport.pickerResult("小红,111,7", "小刚,222,8"));
		Intent sms = shadowOf(blessing).getNextStartedActivity();
		assertEquals("smsto:111;222;", sms.getDataString());
		// The body is expected to be exactly the tapped row's text, since no signature was set in
		// this test.
		assertEquals(message(messages, 1), sms.getStringExtra("sms_body"));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void smsLibraryListsTypesSubTypesAndMessagesAndTheButtonTogglesTheCollection() throws Exception {
		RemindSmsActivity main = AppTestSupport.startMain();
		// The sms button swaps in a list of the top message types, with the collection row last.
		main.findViewById(R.id.sms).performClick();
		AppTestSupport.idle();
		ListView types = (ListView) main.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("节日", "纪念日", "通用", "我的收藏"), AppTestSupport.rows(types));

		// Row 1 (纪念日) opens SmsSubTypeListActivity from the main screen; row 0 opens it again
		// below with the festival subtypes.
		AppTestSupport.clickRow(types, 1);
		SmsSubTypeListActivity memorial = AppTestSupport.next(main, SmsSubTypeListActivity.class);
		ArrayList<String> subs = AppTestSupport.rows(memorial.getListView());
		assertEquals(Arrays.asList("结婚纪念日", "恋爱纪念日"), subs.subList(0, 2));
		assertTrue(subs.toString(), subs.size() > 2 && subs.get(2).endsWith("纪念日"));

		AppTestSupport.clickRow(types, 0);
		SmsSubTypeListActivity holidays = AppTestSupport.next(main, SmsSubTypeListActivity.class);
		subs = AppTestSupport.rows(holidays.getListView());
		assertTrue(subs.toString(), subs.contains("春节") && subs.contains("元旦") && !subs.contains("结婚纪念日"));
		// The 春节 row is found by its text, not by a fixed position.
		AppTestSupport.clickRow(holidays.getListView(), subs.indexOf("春节"));
		FestivalSmsActivity spring = AppTestSupport.next(holidays, FestivalSmsActivity.class);
		assertEquals("春节", spring.getTitle());
		ListView list = spring.getListView();
		// 春节 is expected to have exactly three messages.
		assertEquals(3, list.getAdapter().getCount());
		String first = message(list, 0);
		ProvisionAdapter provisions = ProvisionAdapter.getInstance(spring);
		// getSaved goes 0, then 1 after one tap of the row's collection button, then 0 after a
		// second tap; the row view is rebuilt before each tap so its button reflects the stored
		// flag.
		assertEquals(0, provisions.getItemByMessage(first).getSaved());
		list.getAdapter().getView(0, null, list).findViewById(R.id.collection_button).performClick();
		AppTestSupport.idle();
		assertEquals(1, provisions.getItemByMessage(first).getSaved());
		list.getAdapter().getView(0, null, list).findViewById(R.id.collection_button).performClick();
		AppTestSupport.idle();
		assertEquals(0, provisions.getItemByMessage(first).getSaved());

		assertEquals(message(list, 2), send(spring, list, 2).getStringExtra("sms_body"));
	}

	@Test
	public void signatureIsSavedReloadedAndAppendedToMessagesSentFromTheCollection() throws Exception {
		RemindSmsActivity main = AppTestSupport.startMain();
		main.findViewById(R.id.setting).performClick();
		AppTestSupport.idle();
		// The signature row is clicked after the setting tab has been shown.
		main.findViewById(R.id.signature_linearlayout).performClick();
		SmsSingnature signature = AppTestSupport.next(main, SmsSingnature.class);
		((EditText) signature.findViewById(R.id.singnature_edittext)).setText("——小王");
		// Menu item 1 saves: the screen must finish and show the toast, and reopening it must load
		// the saved text.
		shadowOf(signature).clickMenuItem(1);
		assertTrue(signature.isFinishing());
		assertEquals("短信署名设置成功！", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.signature_linearlayout).performClick();
		signature = AppTestSupport.next(main, SmsSingnature.class);
		assertEquals("——小王", ((EditText) signature.findViewById(R.id.singnature_edittext)).getText().toString());

		// The fifth provision is marked saved, so it is expected to be the collection's only
		// entry.
		String saved = ProvisionAdapter.getInstance(main).getItems().get(4).getMessage();
		com.zalmevik.remindsms.db.ProvisionItem item = ProvisionAdapter.getInstance(main).getItemByMessage(saved);
		item.setSaved(1);
		ProvisionAdapter.getInstance(main).updateItem(item);
		main.findViewById(R.id.sms).performClick();
		AppTestSupport.idle();
		ListView types = (ListView) main.findViewById(android.R.id.list);
		// Row 3 is the collection, 我的收藏.
		AppTestSupport.clickRow(types, 3);
		FestivalSmsActivity collection = AppTestSupport.next(main, FestivalSmsActivity.class);
		assertEquals(main.getString(R.string.sms_type_collect), collection.getTitle());
		assertEquals(1, collection.getListView().getAdapter().getCount());
		assertEquals(saved, message(collection.getListView(), 0));
		// A message sent from the collection gets the saved signature appended after one space.
		assertEquals(saved + " ——小王", send(collection, collection.getListView(), 0).getStringExtra("sms_body"));
	}
}
