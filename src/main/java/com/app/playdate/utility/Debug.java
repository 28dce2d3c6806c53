/*
 * Thin wrapper that writes messages at Android's error log level.
 */
package com.app.playdate.utility;

import android.util.Log;

public class Debug {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
