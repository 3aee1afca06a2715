/*
 * Passes info logs straight to android.util.Log under whatever tag the caller gives; TAG is a
 * shared tag that callers can pass.
 */
package com.galrodex.utils;

import android.util.Log;

public class DodLog {
    public static final String TAG = "DodSdk";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
