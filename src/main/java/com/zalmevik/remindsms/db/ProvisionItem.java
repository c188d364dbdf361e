/*
 * Models one row of table_provision: a main type, a sub type, a message and a saved flag. An item
 * is built either from plain values, with id 0 until setId assigns one, or from the row a Cursor
 * is positioned on. newCV turns the data fields back into ContentValues for writing, and getTable
 * names the table those values belong to.
 */
package com.zalmevik.remindsms.db;

import android.content.ContentValues;
import android.database.Cursor;

public class ProvisionItem implements Item,DBdata {
    private long id;
    private int type;// 主类型
    private int subType;// 小类型
    private String message;// 内容
    private int saved;



    /**
     * Every other constructor delegates here. Id and saved are set through their setters, and the
     * other fields are assigned directly.
     */
    private ProvisionItem(long id,int type,int subType,String message,int saved ){
        this.setId(id);
        this.type = type;
        this.subType =subType;
        this.message = message;
        this.setSaved(saved);
    }

    /**
     * For items that are not yet stored: the id stays 0 until setId is called.
     */
    public ProvisionItem(int type, int subType, String message, int saved) {
        this(0L,type,subType,message,saved);
    }

    /**
     * Reads the row the cursor is currently on, looking up each column by name, so the caller must
     * already have moved the cursor onto a row.
     */
    public ProvisionItem(Cursor c) {
        this(
            c.getInt(c.getColumnIndex("_id")),
            c.getInt(c.getColumnIndex("main_type")),
            c.getInt(c.getColumnIndex("sub_type")),
            c.getString(c.getColumnIndex("message")),
            c.getInt(c.getColumnIndex("saved")));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long memoId) {
        id = memoId;
    }

    @Override
    public String toString(){
        // Space-separated dump with two spaces before the message; type 1, sub type 2, message
        // "hi" and saved 0 give "provision 1 2  hi 0".
        StringBuilder sb = new StringBuilder();
        sb.append("provision").append(" ")
          .append(type).append(" ")
          .append(subType).append(" ")
          .append(" ")
          .append(message).append(" ")
          .append(saved);
        return sb.toString();
    }

    @Override
    public ContentValues newCV() {
        // The id is not put into the values, so they carry only main_type, sub_type, message and
        // saved.
        ContentValues values = new ContentValues();
        values.put("main_type", getType());
        values.put("sub_type", getSubType());
        values.put("message", getMessage());
        values.put("saved", getSaved());
        return values;
    }

    @Override
    public String getTable() {
        return "table_provision";
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }
}
