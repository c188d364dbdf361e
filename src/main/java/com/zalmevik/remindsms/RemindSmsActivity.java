/*
 * Main screen with three bottom tabs, each of which swaps its fragment into fragment_container and
 * highlights its own tab. showView remembers the shown tab in mId, so tapping the current tab does
 * nothing. The action-bar item created in onCreateOptionsMenu opens AddRemindActivity; it is shown
 * with the add icon on the remind tab and hidden on the other two. Pressing back twice within two
 * seconds finishes the activity and ends the process.
 */
package com.zalmevik.remindsms;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalmevik.remindsms.remind.AddRemindActivity;
import com.zalmevik.remindsms.remind.RemindFragment;
import com.zalmevik.remindsms.settings.SettingsFragment;
import com.zalmevik.remindsms.sms.SmsMainTypeListFragment;

public class RemindSmsActivity extends FragmentActivity {
	private String TAG = "RemindSms";
	private LinearLayout remind;
	private LinearLayout sms;
	private LinearLayout setting;
	private LinearLayout bodyView;
	private LinearLayout[] layoutArray;
	private static final int MENU_ID_ADDREMIND = Menu.FIRST;
	private MenuItem settingInfo;
	RemindFragment remindFr;
	SettingsFragment settingFr;
	SmsMainTypeListFragment smsFr;
	private FragmentTransaction transaction;
	private ActionBar actionBar;
	
	@Override  
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remindsms_main);
		overridePendingTransition(0, 0);
        initMainView(); 
        // This first call happens before onCreateOptionsMenu has created settingInfo, which is why
        // showRemind checks it for null.
        showView(R.id.remind);
        
        remind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showView(R.id.remind);
			}
		});
        sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showView(R.id.sms);
			}
		});
        setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showView(R.id.setting);
			}
		});
    }
    
    public void initMainView() {
    	bodyView = (LinearLayout) findViewById(R.id.bodyL);
    	remind = (LinearLayout) findViewById(R.id.remind);
    	sms = (LinearLayout) findViewById(R.id.sms);
    	setting = (LinearLayout) findViewById(R.id.setting);
    	
	    // Tab order here is the order highLight walks. Each of the three tabs must appear so its
	    // background gets cleared.
	    layoutArray = new LinearLayout[] { 
	    		remind, sms,setting };
	    actionBar = getActionBar();
	}
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
    //get which item has been selected in bottom, then show the corresponding content in fragment_container
    int mId = -1;
	public void showView(int which){
    	// Repeat taps on the tab already shown cause no fragment transaction.
    	if( mId != which)
    	{
			switch (which) {
			  case R.id.remind:
				  showRemind();
	              break;
			  case R.id.sms:
			      showSms();
				  break;
			  case R.id.setting:
	              showSetting();
				  break;
			}
			// mId is updated even when which matches no case, so a later call with that value is
			// ignored too.
			mId=which;
    	}
    }
	/**
	 * show RemindFragment  -- remind content
	 */
	public void showRemind() {
		actionBar.setTitle(getResources().getString(R.string.title_remind));
		transaction = getSupportFragmentManager().beginTransaction();
		// A new RemindFragment is built on every switch and takes the shared static
		// RemindSms.mRemindIndex as its starting index.
		transaction.replace(R.id.fragment_container, new RemindFragment(RemindSms.mRemindIndex));	
		transaction.commit();	
		highLight(remind);
		if(settingInfo != null){
			settingInfo.setVisible(true);
			// This restores the add icon that showSms and showSetting hide when they are shown.
			settingInfo.setIcon(R.drawable.add);
			settingInfo.setTitle(getResources().getString(R.string.title_remind));
		}
	}
	
	/**
	 * show SmsMainTypeListFragment  --sms content
	 */
	public void showSms(){
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		settingInfo.setVisible(false);
		actionBar.setTitle(getResources().getString(R.string.title_blessing_sms));
		// The sms and settings fragments are created once and reused on later switches, unlike the
		// remind fragment.
		if (smsFr == null) {
			smsFr = new SmsMainTypeListFragment();
		}
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, smsFr);	
		transaction.commit();
		highLight(sms);
	}
	/**
	 * show SettingsFragment -- settings content
	 */
	public void showSetting(){
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		settingInfo.setVisible(false);
		actionBar.setTitle(getResources().getString(R.string.title_setting));
		if (settingFr == null) {
			settingFr = new SettingsFragment();
		}
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, settingFr);
		transaction.commit();	
		highLight(setting);
	}
	
	public void highLight(LinearLayout layout){
		for(int i=0;i< layoutArray.length; i++){ 
			// Only the matching tab gets the selected background; a layout not in layoutArray
			// leaves all three cleared.
			if(layoutArray[i].equals(layout)){
				layoutArray[i].setBackgroundResource(R.drawable.bg_select);
			}else{
				// Resource 0 removes the background.
				layoutArray[i].setBackgroundResource(0);
			}
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.v(TAG, "in onCreateOptionsMenu....");
		// Item id MENU_ID_ADDREMIND (Menu.FIRST) is the value onOptionsItemSelected matches to
		// open AddRemindActivity.
		settingInfo = menu.add(0, MENU_ID_ADDREMIND, 0, R.string.add_remind);
		settingInfo.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		settingInfo.setIcon(R.drawable.add);
		settingInfo.setTitle(getResources().getString(R.string.add_remind));
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ID_ADDREMIND:
				Intent intent = new Intent();
				intent.setClass(RemindSmsActivity.this, AddRemindActivity.class);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}	
	}
	
	private long exitTime = 0; 
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){  
			// exitTime starts at 0, so the first back press always shows the toast. Example: a
			// press at t followed by one at t+1500 ms exits, while a second press at t+2500 ms
			// shows the toast again and restarts the window.
			if((System.currentTimeMillis()-exitTime) > 2000){  
				Toast.makeText(RemindSmsActivity.this, getString(R.string.back_exit_application), Toast.LENGTH_SHORT).show();                                
				exitTime = System.currentTimeMillis();   
			} else {  
				finish();
				// After finishing, the whole process is terminated.
				System.exit(0);
			}  
			// Back presses are always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}
}
