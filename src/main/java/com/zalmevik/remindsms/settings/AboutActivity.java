/*
 * Shows the about screen with the app's version line and closes when the action bar's up arrow is
 * tapped: onCreate fills the version text once, and onOptionsItemSelected turns the home item into
 * finish.
 */
package com.zalmevik.remindsms.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.util.Util;

/**
 * Shows the app's name and the version name from the manifest.
 */
public class AboutActivity extends Activity {
	private static String TAG = "RemindSms";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ActionBar actionBar = getActionBar();
		// OR-ing keeps the display options already set and only adds the up arrow.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				| ActionBar.DISPLAY_HOME_AS_UP);
		TextView version = (TextView) findViewById(R.id.version_content_textview);
		// If the version name can't be read, the error is logged and the line keeps its layout
		// text, so the screen still opens.
		try {
			version.setText(getString(R.string.about_version_NO) + Util.getVersionName(this));
		} catch (Exception e) {
			Log.e(TAG, "no version name: " + e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
