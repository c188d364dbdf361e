/*
 * Drives the main activity under Robolectric to check its bottom buttons (remind, SMS, settings),
 * the action bar title and add item each one shows, the two-press Back exit, and the reminder list
 * tabs. The first test clicks the bottom buttons in turn and reads the current fragment through
 * shown(), then presses Back twice while a SecurityManager turns System.exit into an exception.
 * The second test saves three memos before the activity starts, then selects action bar tabs and
 * checks row order, name colour, and which tab is restored after a trip to the SMS screen.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.MemoAdapter;
import com.zalmevik.remindsms.db.MemoItem;
import com.zalmevik.remindsms.remind.AllRemindFragment;
import com.zalmevik.remindsms.remind.RemindFragment;
import com.zalmevik.remindsms.settings.SettingsFragment;
import com.zalmevik.remindsms.sms.SmsMainTypeListFragment;
import com.zalmevik.remindsms.util.Util;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's bottom tabs and the reminder lists. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * JUnit runs this after every test in the class, including a failing one, so
	 * AppTestSupport.reset is called once per test.
	 */
	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
	}

	/**
	 * Returns the fragment in R.id.fragment_container, the slot the bottom buttons swap; the tests
	 * idle after each click before asking, so the click's fragment change has been applied.
	 */
	private Fragment shown(RemindSmsActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void bottomTabsSwitchFragmentTitleAndAddButtonAndBackTwiceLeaves() throws Exception {
		RemindSmsActivity main = AppTestSupport.startMain();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertTrue(shown(main) instanceof RemindFragment);
		// Menu.FIRST is the add item; it is expected visible only while the remind screen is
		// shown.
		assertTrue(menu.findItem(Menu.FIRST).isVisible());
		// The selected bottom button is the one with a background; the others have a null one, as
		// the later asserts check.
		assertNotNull(main.findViewById(R.id.remind).getBackground());

		main.findViewById(R.id.sms).performClick();
		AppTestSupport.idle();
		assertTrue(shown(main) instanceof SmsMainTypeListFragment);
		assertEquals(main.getString(R.string.title_blessing_sms), main.getActionBar().getTitle());
		assertFalse(menu.findItem(Menu.FIRST).isVisible());
		assertNotNull(main.findViewById(R.id.sms).getBackground());
		assertNull(main.findViewById(R.id.remind).getBackground());

		main.findViewById(R.id.setting).performClick();
		AppTestSupport.idle();
		assertTrue(shown(main) instanceof SettingsFragment);
		assertEquals(main.getString(R.string.title_setting), main.getActionBar().getTitle());
		assertNull(main.findViewById(R.id.sms).getBackground());

		main.findViewById(R.id.remind).performClick();
		AppTestSupport.idle();
		assertTrue(shown(main) instanceof RemindFragment);
		assertEquals(main.getString(R.string.title_remind), main.getActionBar().getTitle());
		assertTrue(menu.findItem(Menu.FIRST).isVisible());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the exit toast and leaves the activity running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.back_exit_application), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second Back is expected to finish the activity and call System.exit(0), which would
		// end the JVM running the tests, so checkExit throws instead; checkPermission is emptied
		// so that installing and later restoring the manager are allowed.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			// Restored in finally so later tests run under the previous manager even when the
			// assert in catch fails.
			System.setSecurityManager(before);
		}
		// Checked after the catch, so finish must already have been called when the exit attempt
		// threw.
		assertTrue(main.isFinishing());
	}

	@Test
	public void remindTabsListTheirMemosPinnedFirstAndKeepTheChosenTab() throws Exception {
		// The memos are saved before startMain, so the first list is built with them in place.
		AppTestSupport.waitForDb();
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		MemoAdapter memos = MemoAdapter.getInstance(RuntimeEnvironment.getApplication());
		long today = Util.getCurrentJulianDay();
		// 相识纪念 is 200 days ahead yet expected as the first row, so the 1 it passes where the
		// others pass 0 is what puts it first; 小明的生日 passes true as its last argument and its row
		// is expected to carry the from_contacts text.
		memos.saveItem(new MemoItem("小明的生日", db.getTypeId("生日"), -2, today + 40, 0, "", null, 0, 0,
				false, false, true));
		memos.saveItem(new MemoItem("相识纪念", db.getTypeId("纪念日"), db.getTypeId("恋爱纪念日"), today + 200,
				0, "", null, 1, 0, false, false, false));
		memos.saveItem(new MemoItem("去年的", db.getTypeId("生日"), -2, today - 3, 0, "", null, 0, 0, false,
				false, false));
		RemindSmsActivity main = AppTestSupport.startMain();

		ListView all = (ListView) main.findViewById(R.id.remind_listview);
		ArrayList<String> rows = AppTestSupport.rows(all);
		assertTrue(rows.get(0), rows.get(0).startsWith("相识纪念"));
		// The all tab has as many rows as getItemAfterTime(today) returns; 去年的, at today - 3, lies
		// behind today.
		assertEquals(memos.getItemAfterTime(today).size(), rows.size());
		View pinned = all.getAdapter().getView(0, null, all);
		// The pinned row's name is drawn red and the next row's is not.
		assertEquals(Color.RED, ((TextView) pinned.findViewById(R.id.anniversary_name)).getCurrentTextColor());
		View second = all.getAdapter().getView(1, null, all);
		assertFalse(Color.RED == ((TextView) second.findViewById(R.id.anniversary_name)).getCurrentTextColor());
		// Kept so the test can show later that coming back to the remind screen does not re-add
		// this fragment.
		Fragment firstList = main.getSupportFragmentManager().findFragmentById(R.id.tab_view_mainfr);
		assertTrue(firstList instanceof AllRemindFragment);

		// Tab 2 is expected to list only 小明的生日, its row ending in 40, the days from today to its
		// date, and RemindSms.mRemindIndex records the choice.
		main.getActionBar().getTabAt(2).select();
		AppTestSupport.idle();
		assertEquals(2, RemindSms.mRemindIndex);
		rows = AppTestSupport.rows((ListView) main.findViewById(R.id.remind_listview));
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("小明的生日"));
		assertTrue(rows.get(0), rows.get(0).contains(main.getString(R.string.from_contacts)));
		assertTrue(rows.get(0), rows.get(0).endsWith("40"));

		main.getActionBar().getTabAt(3).select();
		AppTestSupport.idle();
		rows = AppTestSupport.rows((ListView) main.findViewById(R.id.remind_listview));
		assertTrue(rows.get(0), rows.get(0).startsWith("相识纪念"));

		// Tab 1 is compared with getItemsByType for the 节日 type, and the birthday must not appear
		// in it.
		main.getActionBar().getTabAt(1).select();
		AppTestSupport.idle();
		rows = AppTestSupport.rows((ListView) main.findViewById(R.id.remind_listview));
		assertEquals(memos.getItemsByType(db.getTypeId("节日"), -1).size(), rows.size());
		assertFalse(rows.toString().contains("小明"));

		// After leaving for the SMS screen and coming back, tab 1 is selected again, with a new
		// list fragment in place of firstList.
		main.findViewById(R.id.sms).performClick();
		AppTestSupport.idle();
		main.findViewById(R.id.remind).performClick();
		AppTestSupport.idle();
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
		assertFalse(firstList.isAdded());
		rows = AppTestSupport.rows((ListView) main.findViewById(R.id.remind_listview));
		assertEquals(memos.getItemsByType(db.getTypeId("节日"), -1).size(), rows.size());
	}
}
