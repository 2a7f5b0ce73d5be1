/*
 * Checks the app's start-up path under Robolectric. It covers the application object's setup of
 * region, preferences and storage folders, and LoadingActivity choosing between the intro guide
 * and the main screen by a stored first-run state. It also covers the guide's page dots and enter
 * button. A location property set for the whole class places the device outside China, and each
 * test installs NoExit first. launch() mixes looper idling with a real sleep so that both
 * looper-posted delays and wall-time work can finish. nextStarted() reads the application's
 * shadow, so it sees starts made by any activity and consumes each intent once.
 */
package com.selrilia.air.activitymain;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.ui.util.FeatureChecker;
import app.ui.util.StorageUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.appconfig.Config;
import com.selrilia.air.appconfig.DeviceINfoSingleton;
import com.selrilia.teldevio428.R;

import host.NoExit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone app's start: the application, the launcher screen and the intro guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void outsideChina() {
        // These coordinates are what applicationSetsRegionPreferencesAndFolders expects to leave
        // Config.isInChina false.
        System.setProperty("amap.location", "48.85,2.35");
    }

    @AfterClass
    public static void clearLocation() {
        // Cleared so that later test classes in the same JVM do not inherit this location.
        System.clearProperty("amap.location");
    }

    @Before
    public void setUp() {
        NoExit.install();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches LoadingActivity as the launcher does and returns the screen it opens after its delays. */
    private static Intent launch() throws InterruptedException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // Idles 300 ms of looper time, then waits 1.5 s of wall time before running whatever is
        // due. The isFinishing check shows the loading screen handed over rather than staying up.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertTrue(loading.isFinishing());
        return nextStarted();
    }

    @Test
    public void applicationSetsRegionPreferencesAndFolders() {
        // One second of looper time lets the application's posted start-up work run before its
        // results are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(Config.isInChina);
        assertNotNull(StorageUtil.prefs);
        // The folder is checked under the external storage root, not the app's private directory.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TeldeVio/datas").isDirectory());
    }

    @Test
    public void firstStartShowsGuideAndStoresSuitId() throws Exception {
        // No first-run state is stored in this test, so the launcher must pick the guide.
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertNotNull(DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getSuitId());
    }

    @Test
    public void laterStartOpensMainScreen() throws Exception {
        // 37 is the stored first-run state that makes the launcher skip the guide;
        // BtnMainActivityTest stores the same value.
        FeatureChecker.putInt(RuntimeEnvironment.getApplication(), "isFirstin", "state", 37);
        assertEquals(BtnMainActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** Taps the enter button, which only the last page shows. */
    private static void enter(ViewPager pager) {
        // Idling first lets the pager create its page views. Only created pages are child views,
        // so a page the pager has not built cannot be tapped.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.btn_enter_app);
            // The click goes to the imv_guide view inside the visible enter button, not to the
            // button view itself.
            if (enter.getVisibility() == View.VISIBLE) enter.findViewById(R.id.imv_guide).performClick();
        }
    }

    @Test
    public void guideDotsTurnPagesAndLastPageEntersApp() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        LinearLayout dots = guide.findViewById(R.id.ll);
        assertEquals(4, pager.getAdapter().getCount());
        // Tapping the fourth dot jumps straight to page index 3. The current page's dot is then
        // disabled while the others, such as dot 0, stay enabled.
        dots.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertFalse(dots.getChildAt(3).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        enter(pager);
        assertEquals(BtnMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideFromSettingsOnlyCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("isFromSetting", true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Jumps to the last page directly so that its enter button is the visible one.
        pager.setCurrentItem(3);
        enter(pager);
        assertTrue(guide.isFinishing());
        // Opened from settings, the guide only finishes and starts no other activity.
        assertNull(nextStarted());
    }
}
