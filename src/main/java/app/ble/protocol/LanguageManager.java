package app.ble.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose, stored as Locale.toString() ("zh_CN", "en") under
 * "system_locale_languague_string", or "no_languague" to follow the system.
 */
public class LanguageManager {
    private static final String KEY = "system_locale_languague_string";

    /** Set when the user picks a language. */
    public static boolean localeChanged;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    /** The stored language, or the system's when none is chosen. */
    public static Locale getLocale(Context context) {
        String s = getPreferences(context).getString(KEY, "no_languague");
        if (s.equals("no_languague")) {
            return Resources.getSystem().getConfiguration().locale;
        }
        String[] parts = s.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Stores the choice (null: follow the system) and applies it to the activity. */
    public static void applyLocale(Activity activity, Locale locale) {
        getPreferences(activity).edit().putString(KEY, locale == null ? "no_languague" : locale.toString()).apply();
        init(activity);
    }

    /** Applies the stored language to the activity's resources. */
    public static void init(Activity activity) {
        Locale locale = getLocale(activity);
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
