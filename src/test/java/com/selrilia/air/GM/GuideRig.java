package com.selrilia.air.GM;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.ble.BLEService;
import com.selrilia.teldevio428.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.NoExit;
import standin.controller.AirController;
import standin.server.WebService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program started from its launcher against the controller and web-service stand-ins; every
 * screen it starts is launched in turn, as on a phone.
 */
final class GuideRig {
    private static WebService web;
    AirController controller;
    Activity current;

    /** Starts the program with the controller beside it and waits until the main screen has heard the device. */
    static GuideRig start(boolean accessory) {
        NoExit.install();
        if (web == null) web = WebService.start();
        GuideRig rig = new GuideRig();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                Robolectric.setupService(BLEService.class).onBind(null));
        rig.controller = AirController.attach("Magic-Air-01", "01:09:5B:00:15:12");
        rig.controller.accessory = accessory;
        rig.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        rig.until(() -> rig.current instanceof BtnMainActivity && BtnMainActivity.hasError);
        return rig;
    }

    /** Starts a screen with the intent the program would use, as the previous screen does. */
    <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            current = Robolectric.buildActivity(type, intent).setup().get();
            return type.cast(current);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    <T extends Activity> T open(Class<T> screen) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Runs the main looper (and the network threads) for the given time, following started screens. */
    void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) launch(next);
        }
    }

    void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) run(50);
        if (!done.getAsBoolean()) throw new AssertionError("timed out; showing " + current);
    }

    /** The text of the latest toast, plain or custom. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        if (toast.getView() != null) return ((TextView) toast.getView().findViewById(R.id.textView1)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    /** True when the controller received a frame starting with these bytes (after 50 LEN). */
    boolean received(int... head) {
        for (byte[] frame : controller.received()) {
            boolean same = frame.length >= head.length + 2;
            for (int i = 0; same && i < head.length; i++) same = (frame[i + 2] & 0xff) == head[i];
            if (same) return true;
        }
        return false;
    }
}
