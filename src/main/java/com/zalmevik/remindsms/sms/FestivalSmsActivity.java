/*
 * Lists stored greeting messages of one category and sends the tapped one by SMS to contacts the
 * user picks. onCreate first reads the category from the launching intent and then sets the title
 * and the list's cursor from it, so ResolveIntent must run before InitTitle and
 * ListviewSetAdapter. A tap remembers the row in selectSMSPosition and opens a contact picker.
 * onActivityResult parses the picked contacts, joins their numbers, reads the message at the
 * remembered row and passes both to SmsSend.send.
 */
package com.zalmevik.remindsms.sms;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.ProvisionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FestivalSmsActivity extends ListActivity 
{
	private static final String TAG = "*FestivalSmsActivity*";
	private static final boolean D = true;//local debug flag
	
	private SmsCursorAdapter adapter = null;
	private static final int REQUEST_CODE_GET_CONTACTS = 1;
	private static final String ACTION_GET_CONTENTS = "com.android.contacts.action.ACTION_GET_CONTENTS";
	private int selectSMSPosition = 0;
	private int messageType = 0;
	private int subMessageType = 0;
	private String subMessageTypeName = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		  if(D) Log.d(TAG, "FestivalSmsActivity onCreate");
		  
		  ResolveIntent();
		  InitTitle();

	        //add the back button in the action bar
	        ActionBar actionBar = getActionBar();
	        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
	        		| ActionBar.DISPLAY_HOME_AS_UP);

	        setContentView(R.layout.activity_festival_sms);
		  
		  ListviewSetAdapter();
    }

	@Override
	protected void onDestroy()
	{
		// CursorAdapter.changeCursor closes the previous cursor, so this releases the query opened
		// in ListviewSetAdapter.
		adapter.changeCursor(null);
		super.onDestroy();
	}
	
	 public void onListItemClick(ListView l, View v, int position, long id) 
	 {
			super.onListItemClick(l, v, position, id);
			if(D) Log.d(TAG, "/position = "+position+" /id = "+id);	
			
			// Kept in a field because the send happens later in onActivityResult, after the picker
			// returns.
			selectSMSPosition = position;
			//launch the fetch contacts
			selectContacts();
	 }
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	    	boolean ret = false;

	    	switch (item.getItemId())
	        {
	        	//back
	        	case android.R.id.home:
	        		this.finish();
	        		ret = true;
	        		break;

	        	default:
	        		ret = super.onOptionsItemSelected(item);
	        		break;
	        }
	        
	       return ret;
	    }
	 
	 public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case REQUEST_CODE_GET_CONTACTS:
				if(resultCode == RESULT_OK)//OK
				{
					//Handle the selected contacts
					List<Map<String, Object>> listNumbers = parseSelectContactsResult(data);
					String numbers = "";
					// A cancelled pick is filtered out by resultCode; an empty selection skips
					// sending.
					if(listNumbers != null && listNumbers.size() > 0)
					{
						for(int i = 0; i < listNumbers.size(); i++)
							{
								// Each number gets a trailing separator, so picks "111" and "222"
								// give "111;222;".
								numbers = numbers + listNumbers.get(i).get("phonenumber") + ";";
							}
						
						//get the sms content
						String message = null;
						try{
							// getItem moves the adapter's cursor to the remembered row before the
							// column is read. If the lookup throws, message stays null and is
							// still passed to the send call.
							Cursor c = (Cursor) adapter.getItem(selectSMSPosition);
							if(c != null){
								message = c.getString(c.getColumnIndex("message"));
							} 
						}catch(Exception e)
						{
							Log.i(TAG, "getItem Exception"+e);
						}
						
						//send the sms
						SmsSend.send(this,numbers,message);
						}
	    }
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void ResolveIntent()
	{
		Intent intent = getIntent();
		// Missing extras default to 0 and null, which leaves the title unchanged and selects the
		// typed query.
		messageType = intent.getIntExtra("MainTypeId", 0);
		subMessageType = intent.getIntExtra("SubTypeId", 0);
		subMessageTypeName = intent.getStringExtra("SubTypeName");	
		if(D) Log.d(TAG, "ResolveIntent messageType:"+messageType+",subMessageType:"+subMessageType);
	}
	
	private void InitTitle()
	{
		// The collect category shows a fixed title; any other category uses the name from the
		// intent when present.
		if(messageType == SmsMainTypeListFragment.SMS_TYPE_COLLECT) {
			setTitle(R.string.sms_type_collect);
		} else {
			if(subMessageTypeName!=null)
				setTitle(subMessageTypeName);
		}
	}

	private void ListviewSetAdapter()
	{
		if(messageType == SmsMainTypeListFragment.SMS_TYPE_COLLECT) 
		{
			DBHelper helper = DBHelper.getInstance(FestivalSmsActivity.this);
			// Lists every message whose saved flag is 1, across all types.
			String sql="SELECT * FROM table_provision WHERE saved =?   ;";
			String selectionArgs[]={"1"};
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery(sql,selectionArgs);
			adapter = new SmsCursorAdapter(this,c);
			setListAdapter(adapter);  	
		} 
		else 
		{
			ProvisionAdapter provisionAdapter = ProvisionAdapter.getInstance(FestivalSmsActivity.this);
			// Other categories load the rows that match both the main and the sub type.
			Cursor c = provisionAdapter.getItemsCursorByType(messageType,subMessageType);   		
			if(D) Log.i(TAG, "messageType: "+messageType+", subMessageType:"+subMessageType+"cursor.count:" + c.getCount() );
			adapter = new SmsCursorAdapter(this,c);
			setListAdapter(adapter);  

		}
	}
	
	private void selectContacts()
	{
        try 
        {
        	//prepare the intent
        	Intent mContactListIntent = new Intent(ACTION_GET_CONTENTS);
            // The picker is asked for phone items; if no activity handles the action, the
            // exception is only printed and nothing is sent.
            mContactListIntent.setType("vnd.android.cursor.item/phone_v2");
            //launch the contacts
        	startActivityForResult(mContactListIntent, REQUEST_CODE_GET_CONTACTS);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
	
	//resolve the result of the fetched contacts
    public List<Map<String, Object>> parseSelectContactsResult(Intent data)
    {
        // The picker returns its selection under the same action string, used here as the extra
        // key.
        ArrayList<ContentValues> res = data.getParcelableArrayListExtra(ACTION_GET_CONTENTS);
        int count = res.size();
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
        for(int i = 0; i < count; ++i)
        {
        	Map<String, Object> map = new HashMap<String, Object>();
            // Each entry holds a list with the name at index 0 and the number at index 1.
            ArrayList<String> selinfo = (ArrayList<String>)res.get(i).get("com.android.contacts.MULTI_SEL_KEY");
            String name = selinfo.get(0);
            String phonenumber = selinfo.get(1);
            // Entries missing either a name or a number are dropped, so the result can be shorter
            // than the selection.
            if(phonenumber!=null &&phonenumber.length() > 0 && name != null && name.length() > 0){
            try{
            	map.put("name",name);
            	map.put("phonenumber",phonenumber);
            	list.add(map);
            	}catch(Exception e) {
					e.printStackTrace();
				}	
            }
        }
        return list;
    }
}
