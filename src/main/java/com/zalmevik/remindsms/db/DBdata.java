/*
 * Holds the database file name, table names and column names shared by the item classes and
 * adapters, which implement this interface to use the constants unqualified.
 */
package com.zalmevik.remindsms.db;

/****************************************************************
 * Description : Database, table and column names
 * 
 ******************************************************************/

public interface DBdata {
    public static final String DATABASE = "remindsms_db";
    public static final String TABLE_MEMO = "table_memo";
    /**
     * Table of FestivalItem rows; FestivalAdapter filters it into main types and subtypes.
     */
    public static final String TABLE_TYPEID = "table_id";

    /**
     * Column for a memo's provisioned flag, written as 1 or 0 by MemoItem.
     */
    public static final String PROVISION = "provisioned";

    public static final String TABLE_PROVISION = "table_provision";

    public static final String ID = "_id";
    /**
     * In the festival table this holds the parent id, -1 for main types; in the memo table it
     * holds the memo's main type.
     */
    public static final String MAINTYPE = "main_type";
    public static final String SUBTYPE = "sub_type";
    public static final String TYPENAME = "type_name";

    public static final String TYPEDATE = "type_date";

    public static final String TYPEACTIVE = "type_active";

    // memo columns
    public static final String ALERTTIME = "alart_time";
    public static final String TITLE = "title";
    public static final String MOON = "moon";
    public static final String TOP = "top";
    public static final String MESSAGE = "message";
    public static final String CONTACT = "contact";

    public static final String SAVED = "saved";

    public static final String REMINDED = "reminded"; // alarm set if the
    // memo need a remind
    public static final String BIRTHDAY_IMPORTED = "birthdayImported";

    public static final String REPEAT = "repeat";
}
