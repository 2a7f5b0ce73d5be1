/*
 * Both methods open the same private preferences file by name. savePreferences writes
 * synchronously through commit, and getPreferences returns an empty string for a key never saved.
 */
package com.teldevio.magicairwear.utils;

import android.content.Context;

/**
 * One string per key in the program's own preferences file.
 */
public class Preferences {
    private static final String NAME = "MAGIC_AIR_WEAR";

    public static void savePreferences(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getPreferences(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
