/*
 * Receiver that reacts to any broadcast delivered to it only by writing a debug log line.
 */
package com.zalmevik.remindsms.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BCBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "BCBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
    }

}
