package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.selrilia.air.ActiveCheck.irvingryan.display.ScreenWidth;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return ScreenWidth.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The content is laid out under a translucent status bar, so the title bar must clear it. */
    public static boolean needsTopPadding(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }
}
