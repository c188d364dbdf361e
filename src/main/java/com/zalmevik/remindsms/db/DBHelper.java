/*
 * Wraps one SQLite database, remindsms_db at schema version 16, behind a single lazily created
 * instance and maps its rows to item objects. Every public method calls getWritableDatabase again
 * and stores the result in the shared mDbConnection field before it runs, so callers need no open
 * step. Read methods pair a Cursor builder, which only binds parameters into a SELECT, with a
 * wrapper that walks that cursor by position, picks MemoItem, ProvisionItem or FestivalItem from
 * the table name, then closes it. Writes use the Item's own table name and ContentValues and are
 * keyed on _id.
 */
package com.zalmevik.remindsms.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper implements DBdata, Serializable{

    private static final long serialVersionUID = 1L;
    private static final String TAG = "DBHelper";
    /**
     * Version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on the
     * next open, and onUpgrade here only logs, so no table is altered.
     */
    private static final int DATABASE_VERSION = 16;
    /**
     * Holds the last handle returned by getWritableDatabase; each method overwrites it, and no
     * method shown here closes it.
     */
    private SQLiteDatabase mDbConnection = null;
    /**
     * Filled by the first getInstance call and returned by every later one.
     */
    private static DBHelper mInstance = null;

    /**
     * The Context from the first call is the one the helper keeps; Contexts passed on later calls
     * are ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    private DBHelper(Context context) {
        // The database file name and version are fixed here; null selects the default cursor
        // factory.
        super(context, "remindsms_db", null, DATABASE_VERSION);
    }
 
    /**
     * Runs when the database file is first created; it only logs, so no table is made here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
    }

    /**
     * Runs when DATABASE_VERSION is higher than the stored version; it only logs, leaving existing
     * tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");
    }

    /**
     * Returns the _id of the table_id row whose type_name matches exactly, or -1 when no row
     * matches; with several matches, the first row the cursor yields wins.
     */
    public int getTypeId(String typeName) {
        Log.d(TAG, "getTypeId");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM table_id WHERE type_name=?;";
        String[] selectionArgs = new String[] {typeName};
        Cursor cursor = mDbConnection.rawQuery(sql, selectionArgs);
        int iRet = -1;
        // moveToFirst is false on an empty result, so iRet keeps -1.
        if (cursor != null && cursor.moveToFirst()) {
            iRet = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return iRet;
    }

    /**
     * Reverse of getTypeId: returns the type_name of the table_id row with the given _id, or null
     * when no such row exists.
     */
    public String getTypeName(int fesTypeID) {
        Log.d(TAG, "getType");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM table_id WHERE _id=?;";
        // The int is bound as text, e.g. 7 as "7"; SQLite converts it for the comparison because
        // _id has INTEGER affinity.
        String[] selectionArgs = new String[] {fesTypeID + ""};
        Cursor cursor = mDbConnection.rawQuery(sql, selectionArgs);
        String strRet = null;
        if (cursor != null && cursor.moveToFirst()) {
            strRet = cursor.getString(cursor.getColumnIndex("type_name"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return strRet;
    }

    /**
     * Counts rows by selecting the whole named table and reading the cursor count; the name goes
     * straight into the SQL, so it must name an existing table or rawQuery throws.
     */
    public int getItemSum(String table) {
        Log.d(TAG, "getItems");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table ;
        Cursor cursor = mDbConnection.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    
    /**
     * Loads a whole table into a list whose element type depends on the table name: MemoItem rows
     * sorted by alart_time, ProvisionItem and FestivalItem rows in the order SQLite returns them.
     * For any other name the query still runs first, then an error is logged and null is returned;
     * callers must cast the Object result to the matching ArrayList type.
     */
    public Object getItems(String table) {
        Log.d(TAG, "getItems");
        mDbConnection = this.getWritableDatabase();
        String sql;
        // Only memo rows are ordered, so the memo list comes back with the earliest alert first.
        if (table.equals("table_memo")) {
            sql = "SELECT * FROM " + table + " ORDER by alart_time";
        } else {
            sql = "SELECT * FROM " + table ;
        }
        Cursor cursor = mDbConnection.rawQuery(sql, null);
        int count = cursor.getCount();
        ArrayList memoItems = null;
        if (table.equals("table_memo")) {
            ArrayList<MemoItem> items = new ArrayList<MemoItem>();
            // Positions run from 0 to count-1, so a table with no rows gives an empty list, not
            // null.
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MemoItem item = new MemoItem(cursor);
                items.add(item);
            }
            memoItems = items;
        } else if (table.equals("table_provision")) {
            ArrayList<ProvisionItem> items = new ArrayList<ProvisionItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                ProvisionItem item = new ProvisionItem(cursor);
                items.add(item);
            }
            memoItems = items;
        } else if (table.equals("table_id")) {
            ArrayList<FestivalItem> items = new ArrayList<FestivalItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                FestivalItem item = new FestivalItem(cursor);
                items.add(item);
            }
            memoItems = items;
        } else {
            Log.e(TAG, "error table: " + table);
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return memoItems;
    }

    /**
     * Inserts the item's ContentValues into its own table and writes the new row id back into the
     * item, so the same object can later go to updateItem or deleteItem. SQLiteDatabase.insert
     * returns -1 on failure, and that -1 is then stored as the id and returned.
     */
    public long saveItem(Item item) {
        Log.d(TAG, "saveItem " + item.toString());
        mDbConnection = this.getWritableDatabase();
        ContentValues cv = item.newCV();
        item.setId(mDbConnection.insert(item.getTable(), null, cv));
        return item.getId();
    }

    /**
     * Overwrites every column carried by the item's ContentValues in the row whose _id equals
     * item.getId(), and returns how many rows changed: 0 when no such row exists, e.g. for an item
     * whose id is still -1 after a failed insert.
     */
    public long updateItem(Item item) {
        Log.d(TAG, "updateItem");
        mDbConnection = this.getWritableDatabase();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(item.getId())};
        ContentValues cv = item.newCV();
        return mDbConnection.update(item.getTable(), cv, whereClause, whereArgs);
    }

    /**
     * Deletes the rows of the item's table whose _id matches the item's id and returns how many
     * were removed, 0 when none has that id.
     */
    public int deleteItem(Item item) {
        Log.d(TAG, "deleteItem");
        mDbConnection = this.getWritableDatabase();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(item.getId())};
        return mDbConnection.delete(item.getTable(), whereClause, whereArgs);
    }
    
    /**
     * Removes provisioned memo rows whose alert lies outside [beginTime, endTime], and rows
     * exactly at either bound stay. For example, with 100 and 200 a provisioned row at 50 or 250
     * is deleted, one at 150 or 200 is kept, and rows without provisioned=1 are never touched. It
     * uses the same filter as getItemsCursorBetweenTwoTime.
     */
    public int deleteItem(long beginTime, long endTime) {
        Log.d(TAG, "deleteItem");
        mDbConnection = this.getWritableDatabase();
        String whereClause = "(alart_time< ? OR alart_time>?) AND provisioned=?";
        String[] whereArgs = new String[] {beginTime+"", endTime+"", "1"};
        return mDbConnection.delete("table_memo", whereClause, whereArgs);
    }
    /**
     * Wraps the first row of table whose message matches exactly as a MemoItem or ProvisionItem.
     * It returns null when nothing matches, and also for table_id or any other name, which only
     * logs an error.
     */
    public Item getItemByMessage(String message, String table) {
        Log.d(TAG, "getItemByMessage");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE message=?;";
        String[] selectionArgs = new String[] {message};
        Cursor cursor = mDbConnection.rawQuery(sql, selectionArgs);
        Item memoItem = null;
        if (cursor != null && cursor.moveToFirst()) {
            if(table.equals("table_memo")){
                memoItem =  new MemoItem(cursor);
            } else if(table.equals("table_provision")) {
                memoItem =  new ProvisionItem(cursor);
            } else {
                Log.e(TAG, "error table: " + table);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return memoItem;
    }

    /**
     * Same lookup as getItemByMessage but on the title column; only the first matching row comes
     * back, or null.
     */
    public Item getItemsByTitle(String table, String title) {
        Log.d(TAG, "getItemByMessage");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE title=? ;";
        String[] selectionArgs = new String[] {title};
        Cursor cursor = mDbConnection.rawQuery(sql, selectionArgs);
        Item memoItem = null;
        if (cursor != null && cursor.moveToFirst()) {
            if(table.equals("table_memo")){
                memoItem =  new MemoItem(cursor);
            } else if(table.equals("table_provision")) {
                memoItem =  new ProvisionItem(cursor);
            } else {
                Log.e(TAG, "error table: " + table);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return memoItem;
    }

    
    /**
     * Matches title and an exact alart_time together and builds an item only for table_memo; any
     * other table logs an error after the query and yields null. The long is bound as text, e.g.
     * 1500 as "1500".
     */
    public Item getItemsByTitleAndTime(String table, String title, long alertTime) {
        Log.d(TAG, "getItemsByTitleAndTime");
        mDbConnection = this.getWritableDatabase();
        
        String sql = "SELECT * FROM " + table + " WHERE title=? AND alart_time=?;";
        String[] selectionArgs = new String[] {title, alertTime+""};
        Cursor cursor = mDbConnection.rawQuery(sql, selectionArgs);
        Item memoItem = null;
        if (cursor != null && cursor.moveToFirst()) {
            if(table.equals("table_memo")){
                memoItem =  new MemoItem(cursor);
            } else {
                Log.e(TAG, "error table: " + table);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return memoItem;
    }
    
    /**
     * Lists rows with the given main_type, and also the given sub_type unless subType is -1,
     * building item types per table as getItems does; memo rows come ordered by alart_time. For
     * table_id an error line is logged but FestivalItems are still built, and any other name
     * returns null.
     */
    public Object getItemsByType(String table, int mainType, int subType) {
        Log.d(TAG, "getItemsByType");
        mDbConnection = this.getWritableDatabase();
        
        Cursor cursor = getItemsCursorByType(table, mainType, subType);
        int count = cursor.getCount();
        ArrayList memoItems = null;
        if (table.equals("table_memo")) {
            ArrayList<MemoItem> items = new ArrayList<MemoItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MemoItem item = new MemoItem(cursor);
                items.add(item);
            }
            memoItems = items;
        } else if (table.equals("table_provision")) {
            ArrayList<ProvisionItem> items = new ArrayList<ProvisionItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                ProvisionItem item = new ProvisionItem(cursor);
                items.add(item);
            }
            memoItems = items;
        } else if (table.equals("table_id")) {
            Log.e(TAG, "error table: " + table);
            ArrayList<FestivalItem> items = new ArrayList<FestivalItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                FestivalItem item = new FestivalItem(cursor);
                items.add(item);
            }
            memoItems = items;
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return memoItems;
    }
    
    /**
     * Returns table_memo rows whose alart_time is strictly before time, as MemoItems; for any
     * other table name the query still runs but null is returned.
     */
    public Object getItemsByTime(String table, long time) {
        Log.d(TAG, "getItemsByTime");
        mDbConnection = this.getWritableDatabase();
        
        Cursor cursor = getItemsCursorByTime(table, time);
        int count = cursor.getCount();
        ArrayList<MemoItem> memoItems = null;
        if (table.equals("table_memo")) {
            ArrayList<MemoItem> items = new ArrayList<MemoItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MemoItem item = new MemoItem(cursor);
                items.add(item);
            }
            memoItems = items;
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return memoItems;
    }
    
    /**
     * Lists, for table_memo, the provisioned memos outside [beginTime, endTime], which are the
     * same rows deleteItem(long, long) removes.
     */
    public Object getItemBetweenTwoTime(String table, long beginTime, long endTime) {
        Log.d(TAG, "getItemsByTime");
        mDbConnection = this.getWritableDatabase();
        
        Cursor cursor = getItemsCursorBetweenTwoTime(table, beginTime, endTime);
        int count = cursor.getCount();
        ArrayList<MemoItem> memoItems = null;
        if (table.equals("table_memo")) {
            ArrayList<MemoItem> items = new ArrayList<MemoItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MemoItem item = new MemoItem(cursor);
                items.add(item);
            }
            memoItems = items;
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return memoItems;
    }

    
    /**
     * Returns MemoItems with alart_time at or before time and reminded equal to isRemind; for
     * example, the current time with isRemind 0 selects due memos whose reminded flag is 0.
     */
    public Object getItemByRemind(String table, long time, int isRemind) {
        Log.d(TAG, "getItemsByTime");
        mDbConnection = this.getWritableDatabase();
        
        Cursor cursor = getItemsCursorByRemind(table, time, isRemind);
        int count = cursor.getCount();
        ArrayList<MemoItem> memoItems = null;
        if (table.equals("table_memo")) {
            ArrayList<MemoItem> items = new ArrayList<MemoItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MemoItem item = new MemoItem(cursor);
                items.add(item);
            }
            memoItems = items;
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return memoItems;
    }
    
    /**
     * Returns MemoItems whose birthdayImported flag is 1, in no set order; other tables give null.
     */
    public Object getImportBirthdayRemind(String table) {
        Log.d(TAG, "getImportBirthdayRemind");
        mDbConnection = this.getWritableDatabase();
        
        Cursor cursor = getImportBirthdayRemindItemsCursor(table);
        int count = cursor.getCount();
        ArrayList<MemoItem> memoItems = null;
        if (table.equals("table_memo")) {
            ArrayList<MemoItem> items = new ArrayList<MemoItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MemoItem item = new MemoItem(cursor);
                items.add(item);
            }
            memoItems = items;
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return memoItems;
    }
    
    /**
     * Returns MemoItems with alart_time at or after time, which is the complement of
     * getItemsByTime for the same value; rows with a NULL alart_time fall in neither.
     */
    public Object getItemsAfterTime(String table, long time) {
        Log.d(TAG, "getItemsByTime");
        mDbConnection = this.getWritableDatabase();
        
        Cursor cursor = getItemsCursorAfterTime(table, time);
        int count = cursor.getCount();
        ArrayList<MemoItem> memoItems = null;
        if (table.equals("table_memo")) {
            ArrayList<MemoItem> items = new ArrayList<MemoItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MemoItem item = new MemoItem(cursor);
                items.add(item);
            }
            memoItems = items;
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return memoItems;
    }
    
    /**
     * Like getItemsAfterTime, but keeps only rows whose reminded flag is 1.
     */
    public Object getItemAfterTimeAndRemind(String table, long time) {
        Log.d(TAG, "getItemsByTime");
        mDbConnection = this.getWritableDatabase();
        
        Cursor cursor = getItemsCursorAfterTimeAndRemind(table, time);
        int count = cursor.getCount();
        ArrayList<MemoItem> memoItems = null;
        if (table.equals("table_memo")) {
            ArrayList<MemoItem> items = new ArrayList<MemoItem>();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                MemoItem item = new MemoItem(cursor);
                items.add(item);
            }
            memoItems = items;
        }
        
        if (cursor != null) {
            cursor.close();
        }

        return memoItems;
    }
    /**
     * Each Cursor builder below returns an open Cursor that the caller must close; values are
     * bound as strings, and only the table name is concatenated into the SQL. This one selects
     * rows with birthdayImported equal to 1.
     */
    public Cursor getImportBirthdayRemindItemsCursor(String table) {
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * "
                +" FROM " + table + " WHERE birthdayImported=? ;";
        
        String[] selectionArgs = new String[] {"1"};
        return mDbConnection.rawQuery(sql, selectionArgs);
    }
    /**
     * With subType -1 only main_type is bound, e.g. (3, -1) binds ["3"] and matches every
     * sub_type; with (3, 2) the clause becomes main_type=? and sub_type=? and binds ["3","2"].
     * ORDER BY is appended after the WHERE and only for table_memo, so the placeholders always
     * match the argument count.
     */
    public Cursor getItemsCursorByType(String table, int mainType, int subType) {
        Log.d(TAG, "getItemsByType");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE main_type=?";
        String[] selectionArgs;
        if(subType!=-1){
            sql+=" and sub_type =? ";
            selectionArgs = new String[] {mainType+"", subType+""};
        } else {
            selectionArgs = new String[] {mainType+""};
        }
        if (table.equals("table_memo")) {
            sql+=" ORDER by alart_time";
        }
        sql+=" ;";
        return mDbConnection.rawQuery(sql, selectionArgs);
    }
    /**
     * Filters on sub_type alone, with no ordering.
     */
    public Cursor getItemsCursorBySubType(String table, int subType) {
        Log.d(TAG, "getItemsByType");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE sub_type=?";
        String[] selectionArgs = new String[] {subType + ""};
        sql+=" ;";

        return mDbConnection.rawQuery(sql, selectionArgs);
    }
    /**
     * Strictly earlier than time, so a row whose alart_time equals time is left out here but
     * included by getItemsCursorAfterTime and getItemsCursorByRemind.
     */
    public Cursor getItemsCursorByTime(String table, long time) {
        Log.d(TAG, "getItemsByType");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE alart_time< ?";
        String[] selectionArgs = new String[] {time+""};
        sql+=" ;";
        return mDbConnection.rawQuery(sql, selectionArgs);
    }
    public Cursor getItemsCursorAfterTime(String table, long time) {
        Log.d(TAG, "getItemsByType");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE alart_time>= ? ";
        String[] selectionArgs = new String[] {time+""};

        sql+=" ;";

        return mDbConnection.rawQuery(sql, selectionArgs);
    }
    /**
     * reminded is bound as "1", so only rows already flagged as reminded at or after time are
     * returned.
     */
    public Cursor getItemsCursorAfterTimeAndRemind(String table, long time) {
        Log.d(TAG, "getItemsByType");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE alart_time>= ? AND reminded=?";
        String[] selectionArgs = new String[] {time+"", "1"};

        sql+=" ;";

        return mDbConnection.rawQuery(sql, selectionArgs);
    }
    /**
     * The OR is in brackets so that provisioned=1 applies to both sides; without them, AND would
     * bind tighter and unprovisioned rows before beginTime would match too.
     */
    public Cursor getItemsCursorBetweenTwoTime(String table, long beginTime, long endTime) {
        Log.d(TAG, "getItemsByType");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE "
                + "(alart_time< ? OR alart_time>?) "
                + "AND provisioned=?";
        String[] selectionArgs = new String[] { beginTime + "", endTime + "", "1"};

        sql += " ;";
        Log.v("dbtrace", "sql=======" + sql + ",beginTime=" + beginTime + ",endTime=" + endTime);
        return mDbConnection.rawQuery(sql, selectionArgs);
    }

    /**
     * Uses <= so a memo due exactly at time is included, unlike in getItemsCursorByTime.
     */
    public Cursor getItemsCursorByRemind(String table, long time, int remind) {
        Log.d(TAG, "getItemsByType");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE alart_time<= ?  and reminded=?";
        String[] selectionArgs = new String[] {time+"", remind+""};
        sql+=" ;";
        return mDbConnection.rawQuery(sql, selectionArgs);
    }
    /**
     * Fetches one row by _id and picks the Item subclass from the table name; it is the only
     * single-row lookup here that also handles table_id, returning a FestivalItem. It returns null
     * when the id is absent or the table name is unknown.
     */
    public Item getItemById(long itemId, String table) {
        Log.d(TAG, "getItemByMessage");
        mDbConnection = this.getWritableDatabase();
        String sql = "SELECT * FROM " + table + " WHERE _id=?;";
        String[] selectionArgs = new String[] {String.valueOf(itemId)};
        Cursor cursor = mDbConnection.rawQuery(sql, selectionArgs);
        Item memoItem = null;
        if (cursor != null && cursor.moveToFirst()) {
            if(table.equals("table_memo")){
                memoItem =  new MemoItem(cursor);
            } else if(table.equals("table_provision")) {
                memoItem =  new ProvisionItem(cursor);
            } else if (table.equals("table_id")){
                memoItem = new FestivalItem(cursor);
            }else {
                Log.e(TAG, "error table: " + table);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return memoItem;
    }

    /**
     * Empties table_provision by dropping and recreating it; dropping also clears its
     * AUTOINCREMENT counter, so new ids start again at 1. Any column an item writes must be in
     * this schema, or the insert fails.
     */
    public void cleanProvision() {
        Log.d(TAG, "cleanProvision");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("drop table if exists table_provision");
        db.execSQL(" create table table_provision ("
                + "_id INTEGER primary key autoincrement, "
                + "title TEXT, "
                + "main_type INTEGER, sub_type INTEGER, "
                + "saved INTEGER, "
                + "message TEXT "
                + " ) ");
    }
    
    /**
     * Same reset for table_id, whose _id and type_name columns are what getTypeId and getTypeName
     * look up; the log line reuses the cleanProvision label.
     */
    public void cleanFestival() {
        Log.d(TAG, "cleanProvision");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("drop table if exists table_id");
        db.execSQL(" create table table_id ("
                + "_id INTEGER primary key autoincrement, "
                + "type_name TEXT, main_type INTEGER, "
                + "type_date TEXT, alart_time INTEGER, "
                + "type_active INTEGER "
                + " ) ");
    }
}
