package com.selrilia.air.GM;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.ble.protocol.BleState;
import app.dialog.DeviceListDialog;
import app.ui.util.FeatureChecker;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.teldevio428.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.Host;
import standin.controller.AirController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program started from its launcher against the controller and web-service stand-ins; every
 * screen it starts is launched in turn, as on a phone.
 */
public final class GuideRig {
    public AirController controller;
    public Activity current;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Starts the program with the controller beside it and waits until the main screen has heard the device. */
    public static GuideRig start(boolean accessory) {
        Host.web();
        GuideRig rig = new GuideRig();
        Application app = RuntimeEnvironment.getApplication();
        rig.controller = Host.attach();
        rig.controller.accessory = accessory;
        // A fresh process, and a returning user: the first-run intro is behind.
        BtnMainActivity.hasError = false;
        DeviceListDialog.scannedDevices.clear();
        BleState.connected = false;
        BleState.pendingMode = 0;
        BleState.retryCount = 0;
        GuideActive.active = false;
        FeatureChecker.putInt(app, "isFirstin", "state", 37);
        rig.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        rig.until(() -> rig.current instanceof BtnMainActivity && BtnMainActivity.hasError);
        // The rest of the main screen's first exchange with the device.
        rig.run(1000);
        return rig;
    }

    /** Starts a screen with the intent the program would use, as the previous screen does. */
    public <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // A singleTask screen that is still open gets the intent through onNewIntent.
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                    .launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> open : screens) {
                    if (open.get().getClass() == type && !open.get().isFinishing()) {
                        open.newIntent(intent);
                        current = open.get();
                        return type.cast(current);
                    }
                }
            }
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            current = screen.get();
            return type.cast(current);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the run as the process would: every screen paused and destroyed, the controller gone. */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen already finished, or one that quits the process on destroy
            }
        }
        controller.detach();
    }

    public <T extends Activity> T open(Class<T> screen) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Runs the main looper (and the network threads) for the given time, following started screens. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) launch(next);
        }
    }

    public void until(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) run(50);
        if (!done.getAsBoolean()) throw new AssertionError("timed out; showing " + current + ", link " + controller.isConnected() + ", " + controller.received().size() + " frames");
    }

    /**
     * The test's own web answer: every request of the app gets this JSON body until
     * OkHttpUtils.initClient(null). Only tests that begin behind the licence check use it.
     */
    public static void answer(String body) {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build()).build());
    }

    /** The text of the latest toast, plain or custom. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        if (toast.getView() != null) return ((TextView) toast.getView().findViewById(R.id.textView1)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    /** True when a plain toast with this text has been shown. */
    public static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Clicks the first visible view that shows this text in a showing dialog, the latest first. */
    public static void clickInDialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), text, true) : null;
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in a dialog");
    }

    /** True when a showing dialog has a text containing this one. */
    public static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text, false) != null) return true;
        }
        return false;
    }

    private static View find(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && (exact ? text.contentEquals(((TextView) view).getText())
                : ((TextView) view).getText().toString().contains(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** True when the controller received a frame starting with these bytes (after 50 LEN). */
    public boolean received(int... head) {
        for (byte[] frame : controller.received()) {
            boolean same = frame.length >= head.length + 2;
            for (int i = 0; same && i < head.length; i++) same = (frame[i + 2] & 0xff) == head[i];
            if (same) return true;
        }
        return false;
    }
}
