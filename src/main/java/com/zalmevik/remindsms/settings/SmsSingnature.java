/*
 * Lets the user edit an SMS signature and keeps it in shared preferences. onCreate loads the
 * stored value through the static getSingnature, which other code can also call, and shows it in
 * the text field. The save menu item writes the field back with setSingnaturePref and closes the
 * screen. Reads and writes use the same preferences file name and key, so the two must change
 * together.
 */
package com.zalmevik.remindsms.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zalmevik.remindsms.R;

public class SmsSingnature  extends Activity
{
	private EditText singnature_edittext;
	private static String TAG="RemindSms";
	private static final int MENU_ID_SAVE = 1;
	private MenuItem settingInfo;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sms_singnature);

		//add the back button in the action bar
		ActionBar actionBar = getActionBar();
	    // ORing keeps the existing display options and only adds the up arrow; taps on it arrive
	    // as android.R.id.home in onOptionsItemSelected.
	    actionBar.setDisplayOptions(actionBar.getDisplayOptions()
	    		| ActionBar.DISPLAY_HOME_AS_UP);
	    
	    //initialize the singnature information
	    singnature_edittext = (EditText) findViewById(R.id.singnature_edittext);

	    //set the singnature information in the editText
	    String metaSig = SmsSingnature.getSingnature(this);
	    
	    Log.v(TAG, "singnature is ::"+metaSig);
	    // getSingnature returns "" when nothing is saved, so in that case the field keeps its
	    // layout default.
	    if (!"".equals(metaSig)) {
	    	singnature_edittext.setText(metaSig);
	    }
	    
	  //set the font in the editText
	    singnature_edittext.setTypeface(Typeface.SANS_SERIF);
	    singnature_edittext.requestFocus();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		settingInfo  = menu.add(0,MENU_ID_SAVE,0,R.string.setting_save);
		settingInfo.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		settingInfo.setIcon(R.drawable.save);
		String title = getResources().getString(R.string.setting_save);
		settingInfo.setTitle(title);
		return super.onCreateOptionsMenu(menu);
	}
	 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
	   		case android.R.id.home:
	   			this.finish();
	   			break;

	   		case MENU_ID_SAVE:
	   			// An empty field is saved as "", which the next onCreate treats as no signature.
	   			String signature = singnature_edittext.getText().toString();
	   			setSingnaturePref(this, signature);
	   			Toast.makeText(this, "短信署名设置成功！", Toast.LENGTH_SHORT).show();
	   			this.finish();
	   			break;
	   		default:
	   			break;
		}   
		return true;
	}
	
	private void setSingnaturePref(Context context, String singnature){
		 
    	SharedPreferences sp = context.getSharedPreferences("SmsSingnaturepref", Context.MODE_MULTI_PROCESS);
		// commit writes synchronously, so the value is stored before finish runs.
		sp.edit().putString("singnature", singnature).commit();
	}
	
	public static  String getSingnature(Context context){
		 
		String singaturestr = "";
		SharedPreferences sp = context.getSharedPreferences("SmsSingnaturepref", Context.MODE_MULTI_PROCESS);
		// Falls back to "" when the key was never written.
		singaturestr = sp.getString("singnature", "");
		return singaturestr;
	}
}
