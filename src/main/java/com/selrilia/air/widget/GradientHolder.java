/*
 * Holds no state; its constructor accepts a GradientDrawable and ignores it.
 */
package com.selrilia.air.widget;

import android.graphics.drawable.GradientDrawable;

public class GradientHolder {

    public GradientHolder(GradientDrawable drawable) {
    }
}
