/*
 * Drives the update check against the Host's WebService, which serves a published APK of a given
 * version. The check runs from BtnMainActivity's start and from a tap on SetingsActivity's version
 * row. Each test publishes a version, starts a screen, then polls with until. until sleeps and
 * advances the main looper in 20 ms steps up to 200 times and fails if the condition never held.
 * download goes further: it accepts the offer, waits for the progress dialog to close and returns
 * any install intent. Signatures are arranged so that only the archive's package name decides
 * whether it matches the app.
 */
package app.update;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.util.FeatureChecker;

import com.selrilia.air.activitymain.SetingsActivity;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.teldevio428.R;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.controller.AirController;
import standin.server.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check from the main screen's start and from the settings' version row, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the downloaded APK is expected: the installer test checks its size, and the
     * other-package test checks that it is gone.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "download/teldevio-release_1.1.apk");
    private WebService web;
    private AirController controller;

    @Before
    public void setUp() {
        web = Host.web();
        controller = Host.attach();
    }

    @After
    public void tearDown() {
        controller.detach();
        // Deletes the files publishApk left in the WebService's apk directory, so one test's
        // version does not carry over to the next.
        for (File f : web.apkDir.listFiles()) f.delete();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The settings screen, and a tap on its version row. */
    private SetingsActivity versionRow() {
        SetingsActivity settings = Robolectric.buildActivity(SetingsActivity.class).setup().get();
        // Cleared before the tap, so a toast from an earlier step cannot satisfy a later toast
        // check.
        ShadowToast.reset();
        settings.findViewById(R.id.seting_version_text_btn).performClick();
        return settings;
    }

    private static boolean dialogTitled(Context context, int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matches only when the latest dialog is showing and its R.id.title text equals the string
        // resource; an older dialog left open does not count.
        return dialog != null && dialog.isShowing()
                && context.getString(title).equals(((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void newerVersionIsMarkedAtStartAndOfferedFromSettings() throws Exception {
        web.publishApk("1.1", new byte[10]);
        Robolectric.buildActivity(BtnMainActivity.class).setup();
        // The start-up check records its outcome under PASS_VERSION/isHasNew: hasNew here, latest
        // in alreadyLatestIsTold.
        until(() -> "hasNew".equals(FeatureChecker.getString(app, "PASS_VERSION", "isHasNew", "")));
        SetingsActivity settings = versionRow();
        until(() -> dialogTitled(settings, R.string.soft_update_title));
    }

    @Test
    public void twoDigitPartIsNewerThanOneDigit() throws Exception {
        // Installed 1.9 against published 1.10: compared part by part as numbers, 10 is above 9,
        // so an update is offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        web.publishApk("1.10", new byte[10]);
        SetingsActivity settings = versionRow();
        until(() -> dialogTitled(settings, R.string.soft_update_title));
    }

    /** Offers 1.1, taps "update" and lets the download run; returns what was handed to the installer, if anything. */
    private Intent download(String archivePackage) throws Exception {
        web.publishApk("1.1", new byte[5000]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // What Android reads from a signed archive, as the host's package manager gives it.
        Signature signature = new Signature(new byte[]{1, 2, 3});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = archivePackage;
        archive.signatures = new Signature[]{signature};
        // Registers the archive info for the same path the download writes to, so the package
        // manager reports it for that file.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        SetingsActivity settings = versionRow();
        until(() -> dialogTitled(settings, R.string.soft_update_title));
        // Accepting the offer replaces the latest dialog with the progress dialog, which is
        // captured before waiting for it to close.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(dialogTitled(settings, R.string.soft_updating));
        until(() -> !progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
        // Drains every started activity, skipping other intents, and returns the first
        // ACTION_INSTALL_PACKAGE one; null means none was started.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction())) return next;
        }
        return null;
    }

    @Test
    public void downloadIsHandedToTheInstaller() throws Exception {
        Intent install = download(app.getPackageName());
        assertEquals(5000, apk.length());
        // The intent carries a content URI from the app's provider for the download path, not a
        // file path, together with read permission.
        assertEquals(Uri.parse("content://com.selrilia.teldevio428.provider/external/download/teldevio-release_1.1.apk"),
                install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void archiveOfAnotherPackageIsDeletedNotInstalled() throws Exception {
        // With a different package name in the archive, no install intent is started and the
        // downloaded file is removed.
        assertNull(download("com.example.other"));
        assertFalse(apk.exists());
    }

    @Test
    public void alreadyLatestIsTold() throws Exception {
        web.publishApk("1.0", new byte[10]);
        SetingsActivity settings = versionRow();
        until(() -> settings.getString(R.string.str_already_latest).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("latest", FeatureChecker.getString(app, "PASS_VERSION", "isHasNew", ""));
    }

    @Test
    public void noNetworkIsTold() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the toast is read right after the tap without polling, so it
        // must be shown during the click itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        SetingsActivity settings = versionRow();
        assertEquals(settings.getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast());
    }
}
