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
import android.widget.TextView;

import com.zalmevik.remindsms.db.FestivalAdapter;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.util.FeastList;
import com.zalmevik.remindsms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app starts as a phone starts it; this is also the README's start command. */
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
		for (HashMap<String, String> feast : FeastList.getFeastListInDuration((int) today, RemindSms.DURATIONDAY)) {
			if (FestivalAdapter.getInstance(app).getFestivalItem(feast.get("name")) != null) {
				known++;
			}
		}
		ArrayList<MemoItem> memos = MemoAdapter.getInstance(app).getMemoItems();
		assertTrue(known > 20);
		assertEquals(known, memos.size());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(memos.size(), shadowOf(am).getScheduledAlarms().size());

		assertEquals(main.getString(R.string.title_remind), main.getActionBar().getTitle());
		assertEquals(4, main.getActionBar().getTabCount());
		ListView list = (ListView) main.findViewById(R.id.remind_listview);
		ArrayList<String> rows = AppTestSupport.rows(list);
		assertEquals(memos.size(), rows.size());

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
		assertNotNull(shadowOf(again).getNextStartedActivity());
	}
}
