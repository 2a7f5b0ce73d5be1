/*
 * Tests GeoFenceManager's location verdicts and fence status. The fix, the region code and the
 * location error are injected through amap.* system properties. setUp points StorageUtil at the
 * TELDEVIO preferences and clears the singleton's receiverContext, and tearDown clears the
 * properties. place clears all the properties, then sets only the ones given. locate and
 * fenceStatus each make one request whose callback writes into a one-element array, idle the main
 * looper once, and return -1 if no callback arrived.
 */
package app.geofence;

import android.app.Activity;
import android.content.Context;

import app.ui.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The location and fence rules of activation, against the AMap stand-in (location from amap.* properties). */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        StorageUtil.prefs = context.getSharedPreferences("TELDEVIO", Context.MODE_PRIVATE);
        // A fresh process: the singleton holds no receiver registration from an earlier test's application.
        Field registered = GeoFenceManager.class.getDeclaredField("receiverContext");
        registered.setAccessible(true);
        registered.set(GeoFenceManager.getInstance(context, null), null);
    }

    @After
    public void tearDown() {
        System.clearProperty("amap.location");
        System.clearProperty("amap.adcode");
        System.clearProperty("amap.location.error");
    }

    private void place(String fix, String adcode, String error) {
        tearDown();
        if (fix != null) System.setProperty("amap.location", fix);
        if (adcode != null) System.setProperty("amap.adcode", adcode);
        if (error != null) System.setProperty("amap.location.error", error);
    }

    private int locate() {
        // The array lets the lambda store the callback's value; -1 remains when no callback ran
        // before the looper went idle.
        int[] result = {-1};
        GeoFenceManager.getInstance(context, null).requestLocation(r -> result[0] = r);
        // Runs the work posted to the main thread, so a callback delivered through the main looper
        // lands before result[0] is read.
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    @Test
    public void locationResultFollowsRegionKeyAndErrorCode() {
        place("39.90,116.40", null, null);          // Beijing
        assertEquals(4, locate());
        place("25.03,121.56", "710000", null);      // Taipei, by its region code
        assertEquals(4, locate());
        place("52.52,13.40", null, null);           // Berlin
        assertEquals(5, locate());
        place("39.90,116.40", null, null);
        // With a key stored, the same Beijing fix that gave 4 above now gives 5.
        StorageUtil.putPref("TELDEVIO_KEY", "07070712");
        assertEquals(5, locate());
        // With no fix and only an error code, each code gets its own result: 13 gives 7, 12 gives
        // 8 and 2 gives 6.
        place(null, null, "13");
        assertEquals(7, locate());
        place(null, null, "12");
        assertEquals(8, locate());
        place(null, null, "2");
        assertEquals(6, locate());
    }

    @Test
    public void fenceReportsInsideOrOutsideByDistanceFromCentre() {
        // The centre is 39.90,116.40, passed in fenceStatus. A fix about 2.4 km away reports 1 and
        // one about 100 km away reports 2.
        assertEquals(1, fenceStatus("39.92,116.41"));   // about 2.4 km from the centre
        assertEquals(2, fenceStatus("39.00,116.40"));   // about 100 km away
    }

    @Test
    public void repeatedMonitoringFromAScreenKeepsOneReceiverOnTheApplication() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GeoFenceManager.getInstance(screen, new String[]{"39.90", "116.40"}).startMonitoring(s -> { });
        GeoFenceManager.getInstance(screen, new String[]{"39.90", "116.40"}).startMonitoring(s -> { });
        List<ShadowApplication.Wrapper> fence = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only receivers filtering the fence broadcast action are counted; the application's
            // other registrations are ignored.
            if (w.intentFilter.hasAction("com.location.apis.geofencedemo.broadcast.ma")) fence.add(w);
        }
        assertEquals(1, fence.size());
        // The single registration sits on the application's base context, not on the Activity
        // passed to getInstance.
        assertSame(RuntimeEnvironment.getApplication().getBaseContext(), fence.get(0).context);
    }

    private int fenceStatus(String fix) {
        place(fix, null, null);
        int[] status = {-1};
        GeoFenceManager.getInstance(context, new String[]{"39.90", "116.40"}).startMonitoring(s -> status[0] = s);
        ShadowLooper.idleMainLooper();
        return status[0];
    }
}
