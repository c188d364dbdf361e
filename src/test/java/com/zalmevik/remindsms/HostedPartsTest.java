/*
 * These tests cover the parts that run inside something else: SmsFragment and CollectionFragment
 * attached to a plain FragmentActivity, the receiver registered for boot completion, and the app's
 * memo content provider. The default time zone is set to Asia/Shanghai before any test and
 * restored after all of them, so date logic runs east of GMT. The holiday test checks that the
 * fragment's rows match RemindSms.mHolidaylist, in ascending date order and within a year from
 * today.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zalmevik.remindsms.db.BCBroadcastReceiver;
import com.zalmevik.remindsms.sms.CollectionFragment;
import com.zalmevik.remindsms.sms.SmsFragment;
import com.zalmevik.remindsms.util.Util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The fragments a host activity attaches, the boot receiver and the provider. */
@RunWith(RobolectricTestRunner.class)
public class HostedPartsTest {

	/**
	 * Captured when the class loads, before eastOfGmt replaces the default, so restoreZone can put
	 * back the original zone.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	/** East of GMT, as a phone in China, from before the app starts. */
	@BeforeClass
	public static void eastOfGmt() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@AfterClass
	public static void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
	}

	/**
	 * A bare host activity is built and the fragment added to its content view; the idle runs the
	 * commit, without which getView would still be null.
	 */
	private ListView attach(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		AppTestSupport.idle();
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	@Test
	public void holidaysOfTheComingYearAreSortedByDateAndSamplesAreListed() throws Exception {
		AppTestSupport.waitForDb();
		// reset nulls mHolidaylist, yet it is read right after attaching, so attaching the
		// fragment is expected to have filled it.
		ArrayList<String> rows = AppTestSupport.rows(attach(new SmsFragment()));
		assertEquals(RemindSms.mHolidaylist.size(), rows.size());
		ArrayList<String> dates = new ArrayList<String>(), shown = new ArrayList<String>();
		for (HashMap<String, String> f : RemindSms.mHolidaylist) {
			dates.add(LocalDate.ofEpochDay(Long.parseLong(f.get("julianday")) - 2440588).toString());
		}
		Collections.sort(dates);
		String today = Util.parseLongToDate(Util.getCurrentJulianDay());
		// yearOn is the date one year after today; every shown date must be on or after today and
		// before yearOn.
		String yearOn = Util.parseLongToDate(Util.getNextYearJulianDay((int) Util.getCurrentJulianDay()));
		String last = today;
		for (String row : rows) {
			// Field 1 of a row is its date in yyyy-MM-dd form, where string order equals date
			// order.
			String date = row.split(" \\| ")[1];
			shown.add(date);
			// Each date must also be at least the previous one, which checks the rows are sorted.
			assertTrue(row, date.compareTo(last) >= 0 && date.compareTo(yearOn) < 0);
			last = date;
		}
		assertEquals(dates, shown);
		assertEquals(4, attach(new CollectionFragment()).getAdapter().getCount());
	}

	@Test
	public void bootReceiverAndProviderAreRegisteredAndAnswerAsTheirCodeSays() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest must route BOOT_COMPLETED for this package to BCBroadcastReceiver.
		assertEquals(BCBroadcastReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		RuntimeEnvironment.getApplication().sendBroadcast(boot);
		AppTestSupport.idle();
		assertEquals("onReceive", ShadowLog.getLogsForTag("BCBroadcastReceiver").get(0).msg);

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse("content://com.zalmevik.remindsms.provider/memo");
		// Each provider call returns null or 0; the second log line under RemindSmsCP must record
		// the query with its URI.
		assertNull(resolver.query(uri, null, null, null, null));
		assertNull(resolver.insert(uri, new ContentValues()));
		assertEquals(0, resolver.delete(uri, null, null));
		assertEquals(0, resolver.update(uri, new ContentValues(), null, null));
		assertNull(resolver.getType(uri));
		assertEquals("query " + uri, ShadowLog.getLogsForTag("RemindSmsCP").get(1).msg);
	}
}
