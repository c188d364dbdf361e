/*
 * Reads and writes festival rows through the shared DBHelper and filters them in memory. Main
 * types are rows whose parent id is -1. Subtypes are found by resolving a name to an id with
 * getTypeId and listing the rows under that id, and most lists keep only active rows.
 * getSubTypesInMemo joins the memo table back to festival rows to list the subtypes that
 * provisioned memos use.
 */
package com.zalmevik.remindsms.db;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/****************************************************************
 * Description : This class is to access FestivalItem in festival data table
 * 
 ******************************************************************/

public class FestivalAdapter implements DBdata {
    public static final String TAG = "FeteAdapter";
    private static DBHelper mDBHelper;
    private static FestivalAdapter mInstance = null;

    /**
     * Only the first call builds the instance and helper; Context arguments passed later are
     * ignored.
     */
    public static FestivalAdapter getInstance(Context ctx) {
        Log.d(TAG, "getInstance");

        if (mInstance == null) {

            mInstance = new FestivalAdapter();
            mDBHelper = DBHelper.getInstance(ctx);
        }

        return mInstance;
    }

    // returns only the active items
    public ArrayList<FestivalItem> getItems() {
        Log.d(TAG, "getItems");
        ArrayList<FestivalItem> fl1 = new ArrayList<FestivalItem>();
        ArrayList<FestivalItem> fl = (ArrayList) mDBHelper
                .getItems(DBdata.TABLE_TYPEID);
        // Inactive rows are dropped, and the helper's order is kept.
        for (FestivalItem f : fl) {
            if (f.isActive()) {
                fl1.add(f);
            }
        }

        return fl1;
    }

    // main types are the items without a parent (pid == -1)
    public ArrayList<FestivalItem> getMainTypes() {
        Log.d(TAG, "getItemsByType");
        ArrayList<FestivalItem> ms = new ArrayList<FestivalItem>();
        ArrayList<FestivalItem> ls = (ArrayList) mDBHelper
                .getItems(DBdata.TABLE_TYPEID);
        // A null from the helper is passed on as null rather than an empty list; inactive main
        // types are kept, unlike in getItems.
        if (ls == null) {
            ms = null;
        } else {
            for (FestivalItem fi : ls) {
                if (fi.getPid() == -1) {
                    ms.add(fi);
                }
            }
        }

        return ms;
    }

    public ArrayList<FestivalItem> getSubTypes(String type) {
        Log.d(TAG, "getItemsByType");

        int typeid = mDBHelper.getTypeId(type);

        // An unknown name yields -1 from getTypeId, and that -1 is passed on unchanged.
        return getSubtypeByMID(typeid);
    }

    public ArrayList<FestivalItem> getSubtypeByMID(int typeid) {
        ArrayList<FestivalItem> fl1 = new ArrayList<FestivalItem>();
        ArrayList<FestivalItem> fl = (ArrayList) mDBHelper.getItemsByType(
                DBdata.TABLE_TYPEID, typeid, -1);
        for (FestivalItem f : fl) {
            if (f.isActive()) {
                fl1.add(f);
            }
        }
        return fl1;
    }

    public long saveItem(FestivalItem item) {
        Log.d(TAG, "saveItem");
        return mDBHelper.saveItem(item);
    }

    public long updateItem(FestivalItem item) {
        Log.d(TAG, "updateItem");
        return mDBHelper.updateItem(item);
    }

    public int deleteItem(Item memo) {
        Log.d(TAG, "deleteItem");
        return mDBHelper.deleteItem(memo);
    }

    // returns null if no festival with this name is found
    public FestivalItem getFestivalItem(String type) {
        Log.d(TAG, "getSubtype " + type);
        // The name is resolved to an id first, then the row is loaded by that id.
        int id = mDBHelper.getTypeId(type);
        if (id == -1) {
            Log.e(TAG, "no found fest: " + type);
            return null;
        } else {
            return (FestivalItem) mDBHelper.getItemById(id, DBdata.TABLE_TYPEID);
        }
    }

    public ArrayList<FestivalItem> getSubTypesInMemo(String type) {
        Log.d(TAG, "getItemsByType");
        int typeid = mDBHelper.getTypeId(type);
        ArrayList<MemoItem> ml = (ArrayList) mDBHelper.getItemsByType(
                DBdata.TABLE_MEMO, typeid, -1);

        ArrayList<FestivalItem> fl = new ArrayList<FestivalItem>();

        // Example: provisioned memos with subtypes 5, 5 and 7 give festival rows 5 and 7 once
        // each, if both are active; memos that are not provisioned are ignored.
        for (MemoItem m : ml) {
            if (!contains(fl, m.getSubtype()) && m.getProvision()) {
                FestivalItem f = (FestivalItem) mDBHelper.getItemById(m.getSubtype(),
                        DBdata.TABLE_TYPEID);
                // An inactive subtype is never added, so each further memo with it loads the row
                // again.
                if (f.isActive()) {
                    fl.add(f);
                }
            }
        }

        return fl;
    }

    /**
     * A linear scan by id, so the loop above costs one pass over the collected list per memo.
     */
    private boolean contains(ArrayList<FestivalItem> fl, long id) {
        for (FestivalItem f : fl) {
            if (f.getId() == id) {
                return true;
            }
        }
        return false;
    }

}
