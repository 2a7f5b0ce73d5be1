/*
 * Shows the given message as a short-duration Toast on the given Context.
 */
package com.teldevio.magicairwear.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast.
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
