/*
 * The one-argument forms tag each message with TAG. The check sits in the two-argument forms, so a
 * disabled build still builds the message string at the call site but writes nothing.
 */
package com.norlenia.pricebook.utils;

import android.util.Log;

import com.norlenia.pricebook.BuildConfig;

/**
 * Logging that is written only when BuildConfig.LOG_DEBUG is on.
 */
public class LogUtil {
    private static final String TAG = "PriceBook";

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }
}
