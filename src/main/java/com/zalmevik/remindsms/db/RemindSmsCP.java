package com.zalmevik.remindsms.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Every operation only logs its call. query, insert and getType return null; delete and update
 * report 0 rows.
 */
public class RemindSmsCP extends ContentProvider implements DBdata {

    final static String TAG = "RemindSmsCP";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete " + uri);
        return 0;
    }

    @Override
    public String getType(Uri arg0) {
        Log.d(TAG, "getType " + arg0);
        return null;
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        Log.d(TAG, "insert " + arg0);
        return null;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        // Returning true tells the platform the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3,
            String arg4) {
        Log.d(TAG, "query " + arg0);
        return null;
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2,
            String[] arg3) {
        Log.d(TAG, "update " + arg0);
        return 0;
    }

}
