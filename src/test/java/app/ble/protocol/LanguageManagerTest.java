/*
 * Checks that LanguageManager.applyLocale sets the activity's resource configuration and that
 * getLocale reads back the same locale. Applying null falls back to the system locale.
 */
package app.ble.protocol;

import android.app.Activity;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @Test
    public void theChosenLanguageIsTheOneReadBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageManager.applyLocale(activity, Locale.CHINA);
        assertEquals(Locale.CHINA, LanguageManager.getLocale(activity));
        assertEquals(Locale.CHINA, activity.getResources().getConfiguration().locale);
        // Null means the system locale: the read-back then equals the locale from
        // Resources.getSystem().
        LanguageManager.applyLocale(activity, null);
        assertEquals(Resources.getSystem().getConfiguration().locale, LanguageManager.getLocale(activity));
    }
}
