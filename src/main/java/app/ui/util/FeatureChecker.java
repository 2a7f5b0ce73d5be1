package app.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Preferences keyed by (file, key), and the firmware feature checks read from the version the
 * device reported (file and key "MagicVer": the version byte in upper-case hex, e.g. "A5" for 1.5,
 * "C3" for a beta; "" until the reply arrives).
 */
public class FeatureChecker {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    /** With nothing stored this gives the colour picker's starting green, so a colour is never 0. */
    public static int getInt(Context context, String file, String key) {
        return prefs(context, file).getInt(key, Color.GREEN);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    /** The version byte, 0 when none was reported. */
    private static int firmware(Context context) {
        try {
            return Integer.parseInt(getString(context, "MagicVer", "MagicVer", ""), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Firmware after 1.4 (the betas "Cx" included), the same bound the version screen uses to
     * show the activation time: the device keeps its own alias and has the extra colour cells.
     */
    public static boolean isSupported(Context context) {
        return firmware(context) > 0xA4;
    }

    /** Full 0-255 RGB colours (else one on/off flag per channel). */
    public static boolean supportsRgb(Context context) {
        return isSupported(context);
    }

    /** The newer advanced settings, which hide the older settings block. */
    public static boolean hasFeature(Context context) {
        return isSupported(context);
    }

    /** The accessory pulse for a device not yet activated. */
    public static boolean isFeatureEnabled(Context context) {
        return isSupported(context);
    }

    /** A device address is saved, so the app reconnects to it by itself. */
    public static boolean isAutoConnectEnabled(Context context) {
        return prefs(context, "Address_SharedKey").contains("Address_ValueKey");
    }
}
