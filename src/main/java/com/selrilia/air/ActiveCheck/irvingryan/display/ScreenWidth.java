/*
 * Reports the default display's width in pixels, read once through the WindowManager and kept in
 * one static field for every caller.
 */
package com.selrilia.air.ActiveCheck.irvingryan.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenWidth {
	private static int cachedWidth = 0;	

	public static int getScreenWidth(Context context) {
        // A stored width above zero is returned as is, so later changes to the display size are
        // not picked up.
        if (cachedWidth <= 0) {
			cacheScreenSize(context);
		}
		return cachedWidth;
	}

	private static void cacheScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		cachedWidth = width;
	}
}
