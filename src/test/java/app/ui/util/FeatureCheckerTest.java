/*
 * Checks FeatureChecker's answers that come from preferences. It covers firmware feature support
 * from the stored MagicVer string, the stored colour with its default, and auto-connect depending
 * on a saved device address.
 */
package app.ui.util;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeatureCheckerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Both feature checks must hold. Below, an empty string and A4 give false, while A5 and C1
     * give true.
     */
    private boolean newFirmware(String version) {
        FeatureChecker.putString(ctx, "MagicVer", "MagicVer", version);
        return FeatureChecker.isSupported(ctx) && FeatureChecker.supportsRgb(ctx);
    }

    @Test
    public void featuresFollowTheReportedFirmware() {
        assertFalse(newFirmware(""));
        assertFalse(newFirmware("A4"));
        assertTrue(newFirmware("A5"));
        assertTrue(newFirmware("C1"));
    }

    @Test
    public void colourIsNeverZeroAndAutoConnectNeedsASavedDevice() {
        // With nothing stored the colour read returns Color.GREEN, not zero.
        assertEquals(Color.GREEN, FeatureChecker.getInt(ctx, "myColor", "xColor"));
        FeatureChecker.putInt(ctx, "myColor", "xColor", Color.RED);
        assertEquals(Color.RED, FeatureChecker.getInt(ctx, "myColor", "xColor"));
        // Auto-connect stays off until an address is stored under Address_SharedKey.
        assertFalse(FeatureChecker.isAutoConnectEnabled(ctx));
        FeatureChecker.putString(ctx, "Address_SharedKey", "Address_ValueKey", "01:09:5B:00:15:12");
        assertTrue(FeatureChecker.isAutoConnectEnabled(ctx));
    }
}
