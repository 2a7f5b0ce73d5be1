package app.ble.protocol;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The activities the app has opened, so that they can all be closed together. */
public class ActivityCollector {
    public static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }
}
