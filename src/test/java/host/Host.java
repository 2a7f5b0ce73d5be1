package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.controller.AirController;
import standin.server.WebService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android would do and Robolectric does not: it binds the programs' Bluetooth services when an
 * activity asks, and attaches the controller and web-service stand-ins. Used by the start harness and the tests.
 */
public final class Host {
    public static final String NAME = "Magic-Air-01";
    public static final String ADDRESS = "01:09:5B:00:15:12";
    private static WebService web;

    private Host() { }

    /** Binds both Bluetooth services on request and attaches a controller that advertises. */
    public static AirController attach() {
        NoExit.install();
        bindOnRequest("com.selrilia.air.ble.BLEService");
        bindOnRequest("com.teldevio.magicairwear.ble.BLEService");
        return AirController.attach(NAME, ADDRESS);
    }

    /** The web-service stand-in, started once per JVM; the proxy settings it makes stay for the run. */
    public static synchronized WebService web() {
        if (web == null) web = WebService.start();
        return web;
    }

    /** Runs the main looper, with the real time that the app's own threads need, until done holds (at most ~36 s). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static void bindOnRequest(String serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(serviceClass);
            Service service = Robolectric.setupService(type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                    new ComponentName(app, type), service.onBind(new Intent(app, type)));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
