/*
 * Sends every message to Android's log at error level.
 */
package com.zalterel.base.utils;

import android.util.Log;

/**
 * Logging shortcut.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
