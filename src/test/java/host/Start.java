package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting a program, and no more: Robolectric stands in for Android. It creates the
 * application, launches the program's first activity, runs the main looper, launches each activity that the
 * program starts, and prints which screen is showing with its visible texts. Not a test.
 * Run: mvn -q test-compile exec:exec@phone  (or @watch).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final int SECONDS = 20;

    public static void main(String[] args) {
        System.setProperty("start.program", args.length > 0 ? args[0] : "phone");
        NoExit.install();
        JUnitCore.runClasses(Start.class).getFailures()
                .forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.out.println("[host] end");
        NoExit.uninstall();
        Runtime.getRuntime().halt(0);
    }

    /** Before the application exists: the app's HTTP client trusts the stand-in's certificate only if made first. */
    @BeforeClass
    public static void webService() {
        if (!"watch".equals(System.getProperty("start.program"))) Host.web();
    }

    @Test
    public void start() throws Exception {
        boolean watch = "watch".equals(System.getProperty("start.program"));
        Host.attach();
        Intent intent = watch
                ? new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.teldevio.magicairwear.MainActivity")
                : RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = launch(intent);
        String shown = "";
        for (int ms = 0; ms <= SECONDS * 1000; ms += 250) {
            String now = describe(current);
            if (!now.equals(shown)) {
                System.out.println("[host] " + (ms / 1000.0) + " s  " + now);
                shown = now;
            }
            Thread.sleep(250); // the app's Timer threads run on real time
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) current = launch(next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[host] starting " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "") + ": " + texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
