/*
 * Binds message rows from a cursor to list items that show the text and a collect button whose
 * background reflects the row's saved flag. getView adds a click listener that flips that flag in
 * the database through ProvisionAdapter and requeries the cursor. It then posts a message to
 * mDataChangedHandler so the list redraws. bindView and the listener read columns by name, so the
 * cursor must include message, saved, _id, main_type and sub_type.
 */
package com.zalmevik.remindsms.sms;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.db.DBdata;
import com.zalmevik.remindsms.db.ProvisionAdapter;
import com.zalmevik.remindsms.db.ProvisionItem;

public class SmsCursorAdapter extends CursorAdapter implements DBdata{
	private String TAG = "SmsCursorAdapter";
	private LayoutInflater inflater ;
	protected static final int   NOTIFY_DATA_CHANGED            = 1;
	private Activity activity = null;
    
	public  SmsCursorAdapter (Activity context,Cursor c){
		// The two-argument support CursorAdapter constructor turns on auto-requery, so content
		// changes reach onContentChanged.
		super(context, c);
		inflater = LayoutInflater.from(context);
		activity = context;
	}
	

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
		// Redraws the rows after the base class has handled the change.
		notifyDataSetChanged();
	}

	@Override
	public void bindView(View contentView, Context ctx, Cursor c) {
        Log.v(TAG, "this is in bindview.............");
        
        String msText = c.getString(c.getColumnIndex("message"));
        int saved = c.getInt(c.getColumnIndex("saved"));
        
        TextView festival_sms_content = ( TextView ) contentView.findViewById(R.id.festival_sms_content);
        festival_sms_content.setText(msText);
        
        Button button = (Button)contentView.findViewById(R.id.collection_button);
        // Any nonzero saved value counts as collected.
        if(saved == 0)
        {
            button.setBackgroundResource(R.drawable.button_uncollect_src);
        } else 
        {
        	button.setBackgroundResource(R.drawable.button_collect_src);
        }
        
        Log.v(TAG, " in bindview saveFlag=="+saved);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so layout params from the item's root element are not
        // applied.
        View v = inflater.inflate(R.layout.festival_sms_item, null);
        Log.v(TAG, "this is in SmsCursorAdapter newView....");
		return v;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			//inflate a new item view when there is none to reuse
			if (convertView == null) {
				
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.festival_sms_item, parent, false);
			}	
		View v = null;
		if (convertView == null) {
			
			Log.i(TAG,  "getView convertView == null ");
			v =  super.getView(position, convertView, parent);
		} else {
			Button mCollectionButton = (Button)convertView.findViewById(R.id.collection_button);
	
			//toggle the saved flag of the message at this position
			mCollectionButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Log.i(TAG,  "getView onClick  "+ "collectButton");
	                int mainType = 0;
	                int subType = 0;
	                int id = 0;
	                int saveFlag = 0;
					Cursor c = (Cursor)getItem(position);
	                
					if ( c != null )
					{
						id = c.getInt(c.getColumnIndex("_id"));
						saveFlag = c.getInt(c.getColumnIndex("saved"));
						mainType = c.getInt(c.getColumnIndex("main_type"));
						subType = c.getInt(c.getColumnIndex("sub_type"));

					}
					
					int newSaveFlag = 0;
					// Toggle: 0 becomes 1 and any other value becomes 0.
					if(saveFlag == 0)
					{
						newSaveFlag = 1;
					} else
					{
						newSaveFlag = 0;
					}
					
		            Log.i(TAG,  "update id:"+id+"mainType: "+mainType+" subType: "+ subType + " saveFlag: "+saveFlag + " newSaveFlag:"+newSaveFlag   );
					// The item is built from the cursor while getItem still has it on this row,
					// before the requery.
					ProvisionItem item = new ProvisionItem(c);
					ProvisionAdapter adapter = ProvisionAdapter.getInstance(activity);
					item.setSaved(newSaveFlag);
					long ret = adapter.updateItem(item);
					Log.d(TAG, "updateItem return:"+ret);
					// requery refreshes the cursor from the database so the next bind shows the
					// new flag.
					c.requery();
					mDataChangedHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED) ;					
				}
			});
			v =  super.getView(position, convertView, parent);
			
		}
		
		return v;
	}
	
	/**
	 * Created on the thread that builds the adapter, so notifyDataSetChanged runs on that thread's
	 * looper after the click returns.
	 */
	private Handler mDataChangedHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage what:"+msg.what);
			switch (msg.what) {
				case NOTIFY_DATA_CHANGED:
					notifyDataSetChanged();
					break;
			}
		}
	};


	@Override
	public Object getItem(int position) {
		Log.i(TAG,  "getItem position: "+position);
		// The base class moves the cursor to the position and returns the cursor itself, not a
		// copy of the row.
		return super.getItem(position);
	}


	
}
