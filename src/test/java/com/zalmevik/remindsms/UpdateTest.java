/*
 * Runs the database update from the settings screen against an UpdateServer on a local port and
 * checks the merged SMS library and each failure toast. The test saves two birthday messages,
 * builds a served test.db from the bundled remindsms_db asset without the second saved message and
 * with one new message, and points the OTAUrl preference at the server. It then updates repeatedly
 * while changing version.txt, deleting test.db, stopping the server, clearing Update's singleton
 * and reopening the main activity. birthdaySms walks the SMS screen, 通用 and 生日 to the message
 * list; update clicks the update row and the dialog's OK and waits for the named toast.
 */
package com.zalmevik.remindsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.ProvisionAdapter;
import com.zalmevik.remindsms.db.ProvisionItem;
import com.zalmevik.remindsms.sms.FestivalSmsActivity;
import com.zalmevik.remindsms.sms.SmsSubTypeListActivity;
import com.zalmevik.remindsms.update.Update;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

/** Settings → update row → Update, against the stand-in update server of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.NullTextToast.class)
public class UpdateTest {

	/** Android takes Toast.makeText(context, null, ...) as Update does; Robolectric's shadow throws. */
	@Implements(Toast.class)
	public static class NullTextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// A null text becomes an empty string, so the toast is shown instead of throwing.
			return ShadowToast.makeText(context, text == null ? "" : text, duration);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() throws Exception {
		AppTestSupport.reset();
		// where DownloadFile saves the new database on the host
		new File("/data/data/com.zalmevik.remindsms/databases/test.db").delete();
	}

	/** SMS tab → 通用 → 生日, the messages as FestivalSmsActivity lists them. */
	private ListView birthdaySms(RemindSmsActivity main) {
		main.findViewById(R.id.sms).performClick();
		AppTestSupport.idle();
		click(((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
				.getListView(), "通用");
		SmsSubTypeListActivity sub = AppTestSupport.next(main, SmsSubTypeListActivity.class);
		click(sub.getListView(), "生日");
		return AppTestSupport.next(sub, FestivalSmsActivity.class).getListView();
	}

	private static void click(ListView list, String row) {
		// Finds the row by its text and clicks it through performItemClick with its view, position
		// and id.
		int i = AppTestSupport.rows(list).indexOf(row);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** Settings → update row → OK, then waits for a new toast. */
	private static void update(RemindSmsActivity main, int toast) throws Exception {
		main.findViewById(R.id.setting).performClick();
		AppTestSupport.idle();
		main.findViewById(R.id.update_database_linearlayout).performClick();
		// The count is taken before OK, so the wait needs a toast shown after it; the text alone
		// could match the previous update's toast.
		int shown = ShadowToast.shownToastCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String want = main.getString(toast);
		AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown && want.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateMergesNewLibraryKeepingSavedThenNoNewVersionThenFailures() throws Exception {
		RemindSmsActivity main = AppTestSupport.startMain();
		ListView sms = birthdaySms(main);
		// After the update one more row is expected: the served library drops saved[1] and adds
		// one message, and saved[1] is kept because it was saved.
		int before = sms.getAdapter().getCount();
		String[] saved = new String[2];
		for (int i = 0; i < 2; i++) {
			View row = sms.getAdapter().getView(i, null, sms);
			saved[i] = ((TextView) row.findViewById(R.id.festival_sms_content)).getText().toString();
			// Saves the first two messages; both must still be there after the update with
			// getSaved() equal to 1.
			row.findViewById(R.id.collection_button).performClick();
		}

		// the server's library: the bundled one without saved[1], plus one new birthday message
		File dir = tmp.newFolder();
		// The served version 1 is taken as newer than the installed library, so the first update
		// merges.
		Files.write(new File(dir, "version.txt").toPath(), "1".getBytes());
		File served = new File(dir, "test.db");
		Files.copy(main.getAssets().open("remindsms_db"), served.toPath());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(served, null);
		db.delete("table_provision", "message = ?", new String[] { saved[1] });
		DBHelper helper = DBHelper.getInstance(main);
		db.insert("table_provision", null,
				new ProvisionItem(helper.getTypeId("通用"), helper.getTypeId("生日"), "新版生日短信", 0).newCV());
		db.close();
		// Port 0 lets the system pick a free port, read back through getPort for the OTAUrl.
		UpdateServer server = UpdateServer.start(0, dir);
		// The OTAUrl preference in "pref" points the update at the local listing URL.
		main.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("OTAUrl",
				"http://127.0.0.1:" + server.getPort() + "/GetAppData.do?path=remindsms/").commit();
		try {
			update(main, R.string.sms_update_all_over);
			ArrayList<String> rows = AppTestSupport.rows(birthdaySms(main));
			assertEquals(before + 1, rows.size());
			assertTrue(rows.toString(), rows.toString().contains("新版生日短信"));
			for (String message : saved) {
				assertTrue(rows.toString(), rows.toString().contains(message));
				assertEquals(message, 1, ProvisionAdapter.getInstance(main).getItemByMessage(message).getSaved());
			}

			// The same version 1 a second time reports no new version.
			update(main, R.string.sms_update_no_new_version);
			Files.write(new File(dir, "version.txt").toPath(), "0".getBytes()); // older than ours
			update(main, R.string.sms_update_no_new_version);
			Files.write(new File(dir, "version.txt").toPath(), "2".getBytes()); // newer, but its download fails
			served.delete();
			// With test.db deleted, the listing built from the folder no longer names it, so the
			// update ends in the common failure.
			update(main, R.string.sms_update_common_failed);
		} finally {
			server.stop();
		}
		// the same Update, its version lookup failing
		update(main, R.string.sms_update_connect_net_failed);
		// a fresh Update, as after a restart: it asks the stopped server for its listing again
		Field instance = Update.class.getDeclaredField("mInstance");
		// mInstance is reached by reflection, so renaming that field in Update makes
		// getDeclaredField throw NoSuchFieldException.
		instance.setAccessible(true);
		instance.set(null, null);
		update(main, R.string.sms_update_connect_net_failed);

		// left with Back and opened again: the new main screen shows the progress
		main.finish();
		// setup() takes the new activity through create, start and resume.
		RemindSmsActivity again = Robolectric.buildActivity(RemindSmsActivity.class).setup().get();
		update(again, R.string.sms_update_connect_net_failed);
		// The reopened activity shows a ProgressDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
