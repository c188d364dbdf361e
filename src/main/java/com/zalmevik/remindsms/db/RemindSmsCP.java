/*
 * Content provider that logs each call with its URI under the RemindSmsCP tag and touches no data.
 * Delete and update report 0 rows, while insert, query and getType return null.
 */
package com.zalmevik.remindsms.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class RemindSmsCP extends ContentProvider implements DBdata {

    final static String TAG = "RemindSmsCP";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete " + uri);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType " + uri);
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert " + uri);
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system that the provider loaded successfully.
        Log.d(TAG, "onCreate");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.d(TAG, "query " + uri);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Log.d(TAG, "update " + uri);
        return 0;
    }

}
