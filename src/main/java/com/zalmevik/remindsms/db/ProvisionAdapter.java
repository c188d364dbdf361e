/*
 * Gives shared access to the provision table through DBHelper, returning either item lists or raw
 * cursors filtered by type and subtype. Like the other adapters, it keeps one static instance and
 * helper, both created on the first getInstance call.
 */
package com.zalmevik.remindsms.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

/****************************************************************
 * Description : This class is to access ProvisionItem in provision table
 * 
 ******************************************************************/

public class ProvisionAdapter implements DBdata {

	public static final String TAG = "ProvisionAdapter";
	private static DBHelper mDBHelper;
    private static ProvisionAdapter mInstance = null;

    /**
     * Context arguments passed after the instance exists are ignored.
     */
    public static ProvisionAdapter getInstance(Context ctx) {
        Log.d(TAG, "getInstance");
		
        if (mInstance == null) {
            mInstance = new ProvisionAdapter();
            mDBHelper = DBHelper.getInstance(ctx);
        }
		
        return mInstance;
    }
	
	public ArrayList<ProvisionItem> getItems() {
        Log.d(TAG, "getItems");
        return (ArrayList)mDBHelper.getItems(TABLE_PROVISION);
	}
    
	public ArrayList<ProvisionItem> getItemsByType(int type, int subtype) {
        Log.d(TAG, "getItemsByType");
        return (ArrayList)mDBHelper.getItemsByType(TABLE_PROVISION, type, subtype);
	}
    
    /**
     * The Cursor is passed through as it is, so the caller must close it.
     */
    public Cursor getItemsCursorByType(int type, int subtype) {
        Log.d(TAG, "getItemsByType");
        return mDBHelper.getItemsCursorByType(TABLE_PROVISION, type, subtype);
	}
    
    public Cursor getItemsCursorBySubType(int subtype) {
        Log.d(TAG, "getItemsByType");
        return mDBHelper.getItemsCursorBySubType(TABLE_PROVISION, subtype);
	}

	public long saveItem(ProvisionItem item) {
		Log.d(TAG, "saveItem");
		
		return mDBHelper.saveItem(item);
	}

	public long updateItem(ProvisionItem item) {
		Log.d(TAG, "updateItem");
		
		return mDBHelper.updateItem(item);
	}

	/**
	 * Accepts any Item, not only a ProvisionItem; which row is deleted is decided by DBHelper.
	 */
	public int deleteItem(Item memo) {
		Log.d(TAG, "deleteItem");
		
		return mDBHelper.deleteItem(memo);
	}
  
    public ProvisionItem getItemByMessage(String message) {
		Log.d(TAG, "getItemByMessage");
        return (ProvisionItem)mDBHelper.getItemByMessage(message, TABLE_PROVISION);
	}
}
