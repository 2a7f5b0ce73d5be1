package app.ui.util;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayChecker {

    /** A long (tall) screen takes the guide art as a foreground over the page. */
    public static boolean isForegroundSupported(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK)
                == Configuration.SCREENLAYOUT_LONG_YES;
    }
}
