/*
 * Holds one reminder memo: title, main type and subtype, alert time, moon, message, contact, top,
 * repeat, and three flags for provisioned, reminded and birthday-imported. A memo is built either
 * from a cursor row or, before saving, from values with id 0. newCV turns it back into column
 * values keyed by the DBdata names. It can also be written with Java serialization.
 */
package com.zalmevik.remindsms.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/****************************************************************
 * Description : This class is to store memoItem data in db
 * 
 ******************************************************************/

public class MemoItem implements DBdata, Item, Serializable {
    /**
     * Kept fixed, so a change to the class does not by itself reject earlier serialized data.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private int type;
    private int subtype;
    /**
     * Stored in the alart_time column; DBInit puts a festival's Julian day here.
     */
    private long time;
    private String message;
    private String contact;
    private int top;
    private int repeat;
    private int moon;
    /**
     * The three flags are stored as 1 or 0 and read back as true for any value above 0.
     */
    private boolean isProvision;
    private boolean isReminded;
    private boolean isBirthdayImported;

    /**
     * Every other constructor ends here. All arguments are positional, so swapping the three
     * trailing booleans still compiles but stores the wrong flags.
     */
    private MemoItem(long id, String title, int type, int subtype, long time, int moon,
            String message, String contact, int top, int repeat, boolean isPro, boolean reminded,
            boolean isImported) {

        this.setId(id);
        this.setTitle(title);
        this.type = type;
        this.setSubtype(subtype);
        this.time = time;
        this.message = message;
        this.contact = contact;
        this.top = top;
        this.repeat = repeat;
        this.setMoon(moon);
        this.setProvision(isPro);
        this.isReminded = reminded;
        this.isBirthdayImported = isImported;
    }

    /**
     * Looks up each column by name; the id is read with getInt and widened to long.
     */
    public MemoItem(Cursor cursor) {
        this(cursor.getInt(cursor.getColumnIndex(DBdata.ID)), cursor.getString(cursor
                .getColumnIndex(DBdata.TITLE)), cursor.getInt(cursor
                .getColumnIndex(DBdata.MAINTYPE)), cursor.getInt(cursor
                .getColumnIndex(DBdata.SUBTYPE)), cursor.getLong(cursor
                .getColumnIndex(DBdata.ALERTTIME)), cursor.getInt(cursor
                .getColumnIndex(DBdata.MOON)), cursor.getString(cursor
                .getColumnIndex(DBdata.MESSAGE)), cursor.getString(cursor
                .getColumnIndex(DBdata.CONTACT)), cursor.getInt(cursor
                .getColumnIndex(DBdata.TOP)), cursor.getInt(cursor
                .getColumnIndex(DBdata.REPEAT)),

        cursor.getInt(cursor.getColumnIndex(DBdata.PROVISION)) > 0,
                cursor.getInt(cursor.getColumnIndex(DBdata.REMINDED)) > 0, cursor.getInt(cursor
                        .getColumnIndex(DBdata.BIRTHDAY_IMPORTED)) > 0);
    }

    /**
     * Id 0 marks a memo not yet saved; DBInit passes true, false, false for the three flags.
     */
    public MemoItem(String title, int type, int subtype, long time, int moon, String message,
            String contact, int top, int repeat, boolean isPro, boolean remind, boolean isImported) {
        this(0, title, type, subtype, time, moon, message, contact, top, repeat, isPro, remind,
                isImported);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long memoId) {
        this.id = memoId;
    }

    /**
     * The provisioned flag is not part of this text.
     */
    public String toString() {
        return this.id + " title " + this.title + " type " + this.type + " subtype "
                + this.subtype + " time " + this.time + " moon " + this.moon + " " + this.message
                + " \ncontact " + this.contact + " top " + this.top + " repeat " + this.repeat
                + " isReminded " + this.isReminded + " isBirthdayImported "
                + this.isBirthdayImported;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getMoon() {
        return moon;
    }

    public void setMoon(int moon) {
        this.moon = moon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The id is left out, so these values never set the _id column; booleans become 1 or 0 to
     * match the above-0 test in the cursor constructor.
     */
    public ContentValues newCV() {
        ContentValues cv = new ContentValues();
        cv.put(DBdata.TITLE, this.getTitle());
        cv.put(DBdata.MAINTYPE, this.getType());
        cv.put(DBdata.SUBTYPE, this.getSubtype());
        cv.put(DBdata.ALERTTIME, this.getTime());
        cv.put(DBdata.MOON, this.getMoon());
        cv.put(DBdata.MESSAGE, this.getMessage());
        cv.put(DBdata.CONTACT, this.getContact());
        cv.put(DBdata.TOP, this.getTop());
        cv.put(DBdata.REPEAT, this.getRepeat());
        cv.put(DBdata.PROVISION, this.isProvision ? 1 : 0);
        cv.put(DBdata.REMINDED, this.isReminded ? 1 : 0);
        cv.put(DBdata.BIRTHDAY_IMPORTED, this.isBirthdayImported ? 1 : 0);

        return cv;
    }

    public String getTable() {
        return TABLE_MEMO;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    /**
     * FestivalAdapter.getSubTypesInMemo only counts memos for which this is true.
     */
    public boolean getProvision() {
        return isProvision;
    }

    public void setProvision(boolean isProvision) {
        this.isProvision = isProvision;
    }

    public boolean getReminded() {
        return isReminded;
    }

    public void setReminded(boolean isReminded) {
        this.isReminded = isReminded;
    }

    public boolean getBirthdayImported() {
        return isBirthdayImported;
    }

    public void setBirthdayImported(boolean isBirthdayImported) {
        this.isBirthdayImported = isBirthdayImported;
    }
}
