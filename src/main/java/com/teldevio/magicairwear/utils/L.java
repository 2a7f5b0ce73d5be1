package com.teldevio.magicairwear.utils;

import android.util.Log;

/**
 * Debug log with one tag.
 */
public class L {
    private static final String TAG = "MagicAirWear";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
