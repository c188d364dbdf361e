/*
 * Gives the rest of the app one shared access point to the memo table. Each query goes straight to
 * DBHelper with TABLE_MEMO as the table, and the result is cast to the memo type. The class adds
 * no filtering or state of its own, so every result, including nulls and empty lists, is whatever
 * DBHelper returns.
 */
package com.zalmevik.remindsms.db;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/****************************************************************
 * Description : This class is to access MemoItem in memo table
 * 
 ******************************************************************/

public class MemoAdapter implements DBdata {
    public static final String TAG = "MemoDBAdapter";
    private static DBHelper mDBHelper;
    private static MemoAdapter mInstance = null;

    /**
     * Only the first call builds the instance and helper; Context arguments passed later are
     * ignored.
     */
    public static MemoAdapter getInstance(Context ctx) {
        Log.d(TAG, "getInstance");

        if (mInstance == null) {
            mInstance = new MemoAdapter();
            mDBHelper = DBHelper.getInstance(ctx);
        }

        return mInstance;
    }

    /**
     * The raw ArrayList cast is unchecked, so an element of another type would fail only when it
     * is read as a MemoItem.
     */
    public ArrayList<MemoItem> getMemoItems() {
        Log.d(TAG, "getMemoItems");
        return (ArrayList) mDBHelper.getItems(DBdata.TABLE_MEMO);
    }

    public ArrayList<MemoItem> getItemsByType(int type, int subtype) {
        Log.d(TAG, "getItemsByType");
        return (ArrayList) mDBHelper.getItemsByType(DBdata.TABLE_MEMO, type, subtype);
    }

    public ArrayList<MemoItem> getItemByTime(long time) {
        Log.d(TAG, "getItemsByType");
        return (ArrayList) mDBHelper.getItemsByTime(DBdata.TABLE_MEMO, time);
    }

    public ArrayList<MemoItem> getItemAfterTime(long time) {
        Log.d(TAG, "getItemsByType");
        return (ArrayList) mDBHelper.getItemsAfterTime(DBdata.TABLE_MEMO, time);
    }

    public ArrayList<MemoItem> getItemAfterTimeAndRemind(long time) {
        Log.d(TAG, "getItemsByType");
        return (ArrayList) mDBHelper.getItemAfterTimeAndRemind(DBdata.TABLE_MEMO, time);
    }

    /**
     * Passes both times through in the given order; how the bounds are treated is decided by
     * DBHelper.
     */
    public ArrayList<MemoItem> getItemBetweenTwoTime(long time1, long time2) {
        Log.d(TAG, "getItemsByType");
        return (ArrayList) mDBHelper
                .getItemBetweenTwoTime(DBdata.TABLE_MEMO, time1, time2);
    }

    public ArrayList<MemoItem> getItemByRemind(long time, int status) {
        Log.d(TAG, "getItemsByType");
        return (ArrayList) mDBHelper.getItemByRemind(DBdata.TABLE_MEMO, time, status);
    }

    /**
     * Returns the value from DBHelper.saveItem; DBInit uses it as the new memo's id for its alarm.
     */
    public long saveItem(MemoItem memoItem) {
        Log.d(TAG, "saveItem");

        return mDBHelper.saveItem(memoItem);
    }

    public long updateItem(MemoItem memoItem) {
        Log.d(TAG, "updateItem");

        return mDBHelper.updateItem(memoItem);
    }

    public int deleteItem(MemoItem memo) {
        Log.d(TAG, "deleteItem");

        return mDBHelper.deleteItem(memo);
    }

    public MemoItem getItemByMessage(String message) {
        Log.d(TAG, "getItemByMessage");
        return (MemoItem) mDBHelper.getItemByMessage(message, DBdata.TABLE_MEMO);
    }

    /**
     * Returns a single MemoItem, cast from DBHelper's result.
     */
    public MemoItem getItemsByTitle(String title) {
        Log.d(TAG, "getItemsByTitle");
        return (MemoItem) mDBHelper.getItemsByTitle(DBdata.TABLE_MEMO, title);
    }

    public MemoItem getItemsByTitleAndTime(String title, long time) {
        Log.d(TAG, "getItemsByTitleAndTime");
        return (MemoItem) mDBHelper.getItemsByTitleAndTime(DBdata.TABLE_MEMO, title, time);
    }

    public MemoItem getItemById(long id) {
        Log.d(TAG, "getItemById");
        return (MemoItem) mDBHelper.getItemById(id, DBdata.TABLE_MEMO);
    }

    /**
     * Unlike the other methods, this one writes no log line.
     */
    public ArrayList<MemoItem> getImportBirthdayRemind() {
        return (ArrayList) (mDBHelper.getImportBirthdayRemind(DBdata.TABLE_MEMO));
    }
}
