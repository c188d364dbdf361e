package com.zalmevik.remindsms.db;

import android.content.ContentValues;

/****************************************************************
 * Description : Common interface of the items stored in db
 * 
 ******************************************************************/

public interface Item {
    /**
     * getTable names the table that the values from newCV belong to, and getId/setId hold the row
     * id.
     */
    String myTable = null;

    long getId();

    void setId(long memoId);

    ContentValues newCV();

    String getTable();
}
