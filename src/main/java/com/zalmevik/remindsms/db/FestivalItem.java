/*
 * Holds one row of the festival table: a name, a parent id, a date string and an active flag. It
 * also carries an in-memory datetime that is neither read from nor written to the database. The
 * cursor constructor loads a row and newCV turns the item back into column values, so the two must
 * agree on column names.
 */
package com.zalmevik.remindsms.db;

import android.content.ContentValues;
import android.database.Cursor;

/****************************************************************
 * Description : This class is to set festivalItem and store data in db
 * 
 ******************************************************************/

public class FestivalItem implements Item, DBdata {
    private long id;
    private String name;
    private int pid;
    private String date;
    /**
     * Not stored: the cursor constructor sets it to 0, and newCV leaves it out.
     */
    private long datetime;
    private boolean active;

    private FestivalItem(long id, String name, int pid, String date, long datetime, boolean active) {
        this.setId(id);
        this.name = name;
        this.pid = pid;
        this.setDate(date);
        this.setDatetime(datetime);
        this.setActive(active);
    }

    /**
     * Id 0 marks an item not yet saved.
     */
    public FestivalItem(String name, int pid, String date, long datetime, boolean active) {
        this(0, name, pid, date, datetime, active);
    }

    /**
     * Reads the id with getInt and treats any active value above 0 as true.
     */
    public FestivalItem(Cursor cursor) {
        this(cursor.getInt((cursor.getColumnIndex(DBdata.ID))), cursor.getString(cursor
                .getColumnIndex(DBdata.TYPENAME)), cursor.getInt(cursor
                .getColumnIndex(DBdata.MAINTYPE)), cursor.getString(cursor
                .getColumnIndex(DBdata.TYPEDATE)), 0, cursor.getInt(cursor
                .getColumnIndex(DBdata.TYPEACTIVE)) > 0);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long memoId) {
        this.id = memoId;
    }

    public String toString() {
        return "festival: " + name + " sid " + id + " mid " + pid + " " + date + " " + active;
    }

    /**
     * The id is left out, so these values never set the _id column.
     */
    public ContentValues newCV() {
        ContentValues cv = new ContentValues();
        cv.put(DBdata.TYPENAME, this.getName());
        cv.put(DBdata.MAINTYPE, this.getPid());
        cv.put(DBdata.TYPEDATE, this.getDate());
        cv.put(DBdata.TYPEACTIVE, this.isActive() ? 1 : 0);

        return cv;
    }

    public String getTable() {
        return TABLE_TYPEID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * Goes through the decimal string of id; an id outside the int range makes Integer.decode
     * throw NumberFormatException.
     */
    public int getTypeid() {
        return Integer.decode("" + this.id);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
