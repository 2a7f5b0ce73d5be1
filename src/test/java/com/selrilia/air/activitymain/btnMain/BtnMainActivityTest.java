/*
 * Runs the main control screen end to end against an AirController that Host attaches. The
 * controller records the frames the app sends, can send frames itself, drop and restore its link,
 * go silent, and report pairing and accessory states. start() reproduces a launch: it sets
 * Bluetooth and permission state, stores a saved address and the first-run state, runs
 * LoadingActivity, then builds BtnMainActivity with the intent the loading screen started. run()
 * advances the main looper in step with wall time so the app's own timers and threads progress.
 * Static state on BtnMainActivity, BleState and DeviceListDialog persists across tests, so setUp
 * resets it and tearDown closes the list and detaches the controller.
 */
package com.selrilia.air.activitymain.btnMain;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.dialog.DeviceListDialog;
import app.ui.adapter.DeviceListAdapter;
import app.ui.util.FeatureChecker;
import app.ui.util.LoadingDialog;
import app.ui.util.StorageUtil;
import app.ui.util.SystemUtil;

import com.selrilia.air.Model.DeviceAndRISS;
import com.selrilia.air.Model.DeviceInfoN;
import com.selrilia.air.activitymain.LoadingActivity;
import com.selrilia.air.appconfig.DeviceINfoSingleton;
import com.selrilia.air.activitymain.SetingsActivity;
import com.selrilia.air.drawview.ChromaImg;
import com.selrilia.air.drawview.RectMainPointBarNew;
import com.selrilia.air.drawview.RectProcessbarNew;
import com.selrilia.teldevio428.R;

import host.Host;
import host.NoExit;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.controller.AirController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen against the controller stand-in, started as the launcher starts it. The screen's search
 * check runs on a java.util.Timer in real time and can outlive a test, so the methods run by name and the
 * device-list test, which such a timer would disturb, comes first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BtnMainActivityTest {
    /**
     * The address the attached controller answers to. Starting with it connects at once, while the
     * unknown address 01:09:5B:00:15:99 leaves the screen unconnected with the device list open.
     */
    private static final String SAVED = Host.ADDRESS;
    /**
     * Assigned by every test, through start() or directly, because tearDown detaches it without a
     * null check.
     */
    private AirController controller;
    private ActivityController<BtnMainActivity> screen;
    private BtnMainActivity main;
    /**
     * Set only by the permission test before start(). JUnit makes a new instance per test method,
     * so it is false for every other test.
     */
    private boolean bluetoothOff;

    @Before
    public void setUp() {
        NoExit.install();
        // The device state a fresh process starts with; the tests of this class share one process.
        DeviceListDialog.scannedDevices.clear();
        BleState.connected = false;
        BtnMainActivity.isConnected = false;
        BtnMainActivity.isPairing = false;
        BtnMainActivity.errorList.clear();
    }

    @After
    public void tearDown() {
        // Dismissing the static list dialog keeps a later test from finding one still showing.
        DeviceListDialog.dismiss();
        controller.detach();
    }

    private void start(String saved, boolean accessory) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // With Bluetooth off, the location permission is also left ungranted, so that test sees
        // the screen request both.
        if (!bluetoothOff) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.web();
        controller = Host.attach();
        // Set before any screen starts; notActivatedAccessoryBlocksModes expects the accessory
        // icon to be showing right after start().
        controller.accessory = accessory;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(!bluetoothOff);
        // The stored address decides the start path: SAVED connects directly, and any other
        // address leads to the device list.
        FeatureChecker.putString(app, "Address_SharedKey", "Address_ValueKey", saved);
        // State 37 makes the loading screen go to the main screen instead of the guide, as in
        // StartTest.
        FeatureChecker.putInt(app, "isFirstin", "state", 37);
        Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        run(1500);
        Intent home = shadowOf(app).getNextStartedActivity();
        // The main screen is built with the very intent the loading screen started, and it is
        // given window focus. The 3 s run afterwards lets the connection and its first queries
        // complete.
        screen = Robolectric.buildActivity(BtnMainActivity.class, home).setup().windowFocusChanged(true);
        main = screen.get();
        run(3000);
    }

    /** Runs the main looper in step with real time, which the app's own timers and threads use. */
    private static void run(long ms) throws InterruptedException {
        // Steps 50 ms at a time while t < ms, so run(1500) makes 30 steps and run(120) makes 3
        // steps, about 150 ms. Each step idles the looper clock and then sleeps the same 50 ms of
        // wall time.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private int sent(byte[] frame) {
        int n = 0;
        // Counts exact byte-for-byte matches among everything the controller has received since it
        // attached, so counts add up over a test: a frame sent twice counts 2.
        for (byte[] f : controller.received()) if (Arrays.equals(f, frame)) n++;
        return n;
    }

    private void touch(int id, int action, float fx, float fy) {
        View v = main.findViewById(id);
        // fx and fy are fractions of the view's size: on a 200×100 view, (0.5, 0.8) lands at (100,
        // 80).
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                v.getWidth() * fx, v.getHeight() * fy, 0));
    }

    @Test
    public void connectsToSavedDeviceAndShowsItsState() throws Exception {
        start(SAVED, false);
        assertTrue(controller.isConnected());
        assertEquals(37, FeatureChecker.getInt(main, "isFirstin", "state"));
        // FIRST_REQUEST must go exactly once. The other queries may repeat, so they are only
        // checked as sent at least once.
        assertEquals(1, sent(BleCommands.FIRST_REQUEST));
        assertTrue(sent(BleCommands.QUERY_SENSITIVITY) > 0 && sent(BleCommands.QUERY_ERRORS) > 0
                && sent(BleCommands.QUERY_SERIAL) > 0 && sent(BleCommands.QUERY_VERSION) > 0);
        // These slot values are what the controller's default replies lead to;
        // statusFrameSetsBarsAndConfirmsANewModeOnceThenShowsItsTargets shows other controller
        // settings giving other values.
        assertEquals(49, BleState.slot1);
        assertEquals(141, BleState.slot5);
        assertEquals("A4", FeatureChecker.getString(main, "MagicVer", "MagicVer", ""));
        // get(0) requires the Realm store to hold at least one DeviceInfoN, and that first record
        // must be the saved device.
        DeviceInfoN record = DeviceINfoSingleton.getInstance().getRealm().where(DeviceInfoN.class).findAll().get(0);
        assertEquals(SAVED, record.getBleSN());
        assertTrue(Host.web().connectedDevices() > 0);
        assertEquals(R.drawable.sen2, shadowOf(main.findViewById(R.id.laySen).getBackground()).getCreatedFromResId());
        assertEquals(0xFF00FF00, ((ColorDrawable) main.findViewById(R.id.llbgColor).getBackground()).getColor());
        // A weaker signal must switch the signal background to bg_wifi2 within the next 2.5 s.
        controller.rssi = -80;
        run(2500);
        assertEquals(R.drawable.bg_wifi2, shadowOf(main.findViewById(R.id.llbgWifi).getBackground()).getCreatedFromResId());
    }

    @Test
    public void lostLinkResetsTheScreenAndReconnects() throws Exception {
        start(SAVED, false);
        // Dropping the link must reset the sensor background, slot1 and the stored TELDEVIO_KEY
        // within a second, without the test touching the screen.
        controller.powerOff();
        run(1000);
        assertEquals(R.drawable.sen5, shadowOf(main.findViewById(R.id.laySen).getBackground()).getCreatedFromResId());
        assertEquals(-5, BleState.slot1);
        assertEquals("FFFFFFFF", StorageUtil.getPref("TELDEVIO_KEY", ""));
        controller.powerOn();
        run(3000);
        // Once the controller is back, the screen must reconnect on its own within 3 s.
        assertTrue(controller.isConnected());
    }

    @Test
    public void newDeviceIntentSearchesWithoutTheDisconnectPrompt() throws Exception {
        start(SAVED, false);
        // newIntent delivers the extra to the running screen. The screen must enter pairing and
        // reset slot1 to -5, the same value a lost link gives.
        screen.newIntent(new Intent(main, BtnMainActivity.class).putExtra("newDevice", "newDevice"));
        assertTrue(BtnMainActivity.isPairing);
        assertEquals(-5, BleState.slot1);
    }

    @Test
    public void addsADeviceChosenFromTheListAfterPairing() throws Exception {
        start("01:09:5B:00:15:99", false);
        // The saved address is not the controller's, so nothing connects and the device list must
        // be showing after start().
        assertFalse(controller.isConnected());
        assertTrue(DeviceListDialog.isShowing());
        // Row 0 is the controller, as the saved address afterwards shows. Clicking it first brings
        // a prompt whose negative button carries the dialog_to_pair text.
        DeviceListDialog.listViewRef.get().performItemClick(null, 0, 0);
        run(1000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.dialog_to_pair),
                ((TextView) prompt.findViewById(R.id.negativeButton)).getText().toString());
        // Pairing is switched on before the prompt's button is pressed; only then is the link
        // expected within 1.5 s.
        controller.pairing = true;
        prompt.findViewById(R.id.negativeButton).performClick();
        run(1500);
        assertTrue(controller.isConnected());
        assertEquals(SAVED, FeatureChecker.getString(main, "Address_SharedKey", "Address_ValueKey", ""));
    }

    /** Six devices in reach: the list sizes four rows, and its 3 s refresh changes the rows only on the main thread. */
    @Test
    public void deviceListShowsFourRowsAndRefreshesOnTheMainThread() throws Exception {
        DeviceListDialog.cancelRefresh(); // a fresh process has no refresh running
        for (int i = 1; i <= 5; i++) {
            // Five addresses, 01:09:5B:00:16:01 to :05, each with an RSSI string of -70, are added
            // before start() so the list opens with them next to the controller.
            DeviceListDialog.scannedDevices.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("01:09:5B:00:16:0" + i));
            DeviceListDialog.rssiByAddress.put("01:09:5B:00:16:0" + i, "-70");
        }
        start("01:09:5B:00:15:99", false);
        ListView list = DeviceListDialog.listViewRef.get();
        // One row from the adapter, measured without constraints, gives the height the list's
        // layout is compared against.
        View row = list.getAdapter().getView(0, null, list);
        row.measure(0, 0);
        // Four rows plus the three dividers between them: rows of 60 px with 2 px dividers give
        // 4*60 + 3*2 = 246 px.
        assertEquals(4 * row.getMeasuredHeight() + 3 * list.getDividerHeight(), list.getLayoutParams().height);
        // Clearing the scanned set before the refresh starts gives the timer a change to apply.
        DeviceListDialog.scannedDevices.clear();
        DeviceListDialog.startRefresh();
        Thread.sleep(3500); // the refresh timer fires while the main thread is busy
        // Equal counts show that the list and its adapter still agree on the rows after the
        // refresh has fired from its timer.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // The same rows with mode icons: a row named as a mode's save failure shows that mode's icon.
        BluetoothDevice named = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("01:09:5B:00:16:09");
        // Index 1 of modelErrorStrings must map to the mod_2 icon, so string indexes and icon
        // numbers are one apart.
        shadowOf(named).setName(BtnMainActivity.modelErrorStrings[1]);
        DeviceAndRISS item = new DeviceAndRISS();
        item.setDeviceLs(named);
        ImageView icon = new DeviceListAdapter(main, Arrays.asList(item), false).getView(0, null, list).findViewById(R.id.imv_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.mod_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A chosen device that never answers: the connecting spinner goes after 5 s instead of holding the screen. */
    @Test
    public void connectingSpinnerGoesWhenTheDeviceNeverAnswers() throws Exception {
        // The added device has an RSSI of -40. The test relies on it being row 0 and on nothing
        // answering at its address.
        DeviceListDialog.scannedDevices.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("01:09:5B:00:16:01"));
        DeviceListDialog.rssiByAddress.put("01:09:5B:00:16:01", "-40");
        start("01:09:5B:00:15:99", false);
        DeviceListDialog.listViewRef.get().performItemClick(null, 0, 0);
        // Taken after the click: the spinner must show a second later and be gone once 5 s more
        // have passed.
        Dialog spinner = LoadingDialog.getInstance(main).getDialog();
        run(1000);
        assertTrue(spinner.isShowing());
        run(5000);
        assertFalse(spinner.isShowing());
    }

    @Test
    public void modeButtonsSendModeAndConfirm() throws Exception {
        start(SAVED, false);
        main.findViewById(R.id.btns_2).performClick();
        // PACKET_MODE_2 must go exactly once, while its confirm may repeat; the button shows as
        // selected only after a further 1.5 s.
        run(600);
        assertEquals(1, sent(BleCommands.PACKET_MODE_2));
        assertTrue(sent(BleCommands.MODE_CONFIRM_2) > 0);
        run(1500);
        assertTrue(main.findViewById(R.id.btns_2).isSelected());
        // A long press of the fourth button sends the mode-5 packet, yet the fourth button, not
        // the fifth, shows as selected.
        main.findViewById(R.id.btns_4).performLongClick();
        run(2000);
        assertEquals(1, sent(BleCommands.PACKET_MODE_5));
        assertTrue(main.findViewById(R.id.btns_4).isSelected());
        assertFalse(main.findViewById(R.id.btns_5).isSelected());
    }

    @Test
    public void autoLevellingNeedsAMode() throws Exception {
        start(SAVED, false);
        // With no mode chosen, the levelling button sends nothing.
        main.findViewById(R.id.btns_6).performClick();
        run(600);
        assertEquals(0, sent(BleCommands.AUTO_ON));
        main.findViewById(R.id.btns_1).performClick();
        run(2000);
        main.findViewById(R.id.btns_6).performClick();
        run(600);
        assertEquals(1, sent(BleCommands.AUTO_ON));
        // A second press after levelling is on sends AUTO_OFF.
        main.findViewById(R.id.btns_6).performClick();
        run(600);
        assertEquals(1, sent(BleCommands.AUTO_OFF));
    }

    @Test
    public void holdToMoveTakesOnlyTheArrowAndStopsOnRelease() throws Exception {
        start(SAVED, false);
        // A press at 2% across and 10% down, near the button's top-left corner, lies off its arrow
        // and must send nothing.
        touch(R.id.btn_top_left_up, MotionEvent.ACTION_DOWN, 0.02f, 0.1f);
        run(100);
        assertEquals(0, sent(BleCommands.BASE_UP_1));
        // A press at half width and 80% height lies on the arrow and starts the move.
        touch(R.id.btn_top_left_up, MotionEvent.ACTION_DOWN, 0.5f, 0.8f);
        run(100);
        assertEquals(1, sent(BleCommands.BASE_UP_1));
        // Releasing the finger must send STOP.
        touch(R.id.btn_top_left_up, MotionEvent.ACTION_UP, 0.5f, 0.8f);
        run(100);
        assertEquals(1, sent(BleCommands.STOP));
        // A gesture that a parent takes over (cancel) stops too.
        touch(R.id.btn_top_left_up, MotionEvent.ACTION_DOWN, 0.5f, 0.8f);
        touch(R.id.btn_top_left_up, MotionEvent.ACTION_CANCEL, 0.5f, 0.8f);
        run(100);
        // STOP counts add up through sent(), so 2 means the cancel added one.
        assertEquals(2, sent(BleCommands.STOP));
    }

    @Test
    public void pumpButtonsStartAndStopThePump() throws Exception {
        start(SAVED, false);
        // The start and stop buttons each send their command exactly once per click.
        main.findViewById(R.id.imv_pump_start).performClick();
        run(600);
        assertEquals(1, sent(BleCommands.PUMP_START));
        main.findViewById(R.id.imv_pump_stop).performClick();
        run(600);
        assertEquals(1, sent(BleCommands.PUMP_STOP));
    }

    @Test
    public void settingsOpenByButtonAndLeftSwipe() throws Exception {
        start(SAVED, false);
        main.findViewById(R.id.imv_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetingsActivity.class.getName(), next.getComponent().getClassName());
        // Read with default true, so this passes only if the button puts isauto=false on the
        // intent; SetingsActivityTest starts with isauto=true instead.
        assertFalse(next.getBooleanExtra("isauto", true));
        View frame = main.findViewById(R.id.framemain);
        long t = SystemClock.uptimeMillis();
        // A right-to-left swipe across the frame also opens settings: down 2 px from the right
        // edge, up 2 px from the left edge 100 ms later, with no move events between.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, frame.getWidth() - 2, 5, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 2, 5, 0));
        assertEquals(SetingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notActivatedAccessoryBlocksModes() throws Exception {
        start(SAVED, true);
        // An accessory reported as not activated shows iv_acc. A mode button then sends no packet
        // and shows a dialog instead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_acc).getVisibility());
        main.findViewById(R.id.btns_1).performClick();
        run(600);
        assertEquals(0, sent(BleCommands.PACKET_MODE_1));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void doubleBackQuits() throws Exception {
        start(SAVED, false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first Back only shows the press-again toast. The second, right after it, reaches the
        // exit that NoExit turns into ExitCalled.
        assertEquals(main.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertThrows(NoExit.ExitCalled.class, () -> main.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void asksForLocationAndBluetoothAndClosesWhenBluetoothIsRefused() throws Exception {
        bluetoothOff = true;
        start(SAVED, false);
        // Request code 1 asks for coarse location and code 11 asks to enable Bluetooth; both are
        // made during start().
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(11, request.requestCode);
        // Refusing Bluetooth must finish the screen.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        // The thread that reads logcat for a location refusal ends once that output ends (no logcat here).
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getClass().getName().startsWith(SystemUtil.class.getName() + "$"));
        }
    }

    // ---- the rules the screen rests on: reply parsing, mode confirm, error list ----

    private static byte[] frame(int... b) {
        // Builds a frame two bytes longer than its arguments: 0x50 first, then the total length,
        // then the arguments from index 2. The last byte is set to 0x41 after the copy, replacing
        // the final argument, so frame(0x35, 0x67, 0x31, 0) gives 50 06 35 67 31 41 in hex.
        byte[] f = new byte[b.length + 2];
        f[0] = 0x50;
        f[1] = (byte) f.length;
        for (int i = 0; i < b.length; i++) f[i + 2] = (byte) b[i];
        f[f.length - 1] = 0x41;
        return f;
    }

    /** A fresh link of a device that answers none of the query burst gets the connection-error prompt 7 s on. */
    @Test
    public void silentDeviceBringsTheConnectionErrorPrompt() throws Exception {
        start(SAVED, false);
        run(1500); // the watchdogs of earlier tests end while this link's replies keep them quiet
        // Muted before the link drops, so the reconnect that follows gets no replies to its
        // queries.
        controller.mute = true;
        controller.powerOff();
        run(1000);
        controller.powerOn();
        // 10 s covers the reconnect plus the 7 s wait before the prompt.
        run(10000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.dialog_bad_error_con),
                ((TextView) prompt.findViewById(R.id.negativeButton)).getText().toString());
        // The positive button must close the prompt.
        prompt.findViewById(R.id.positiveButton).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void errorPumpAndBatteryReportsBlinkTheirIconsUntilCleared() throws Exception {
        start(SAVED, false);
        ShadowChoreographer.setPaused(true); // animation frames follow the clock
        int[] icons = {R.id.imv_haserror, R.id.imv_cmpon, R.id.imv_battry};
        // Three reports start the error, pump and battery icons blinking.
        controller.send(frame(0x33, 0x7C, 0x34, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        controller.send(frame(0x35, 0x67, 0x31, 0));
        controller.send(frame(0x34, 0x65, 0x32, 1, 0));
        run(350); // mid-blink: the fade 1 -> 0.2 -> 1 takes 700 ms
        for (int id : icons) assertTrue(main.findViewById(id).getAlpha() < 0.5f);
        // These three reports end each condition, and the icons must stop within 200 ms.
        controller.send(frame(0x33, 0x7C, 0x34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        controller.send(frame(0x35, 0x67, 0x32, 0));
        controller.send(frame(0x35, 0x6C, 0x31, 0));
        run(200);
        for (int id : icons) assertEquals(0.2f, main.findViewById(id).getAlpha(), 0.01f); // stopped, left dimmed
    }

    @Test
    public void statusFrameSetsBarsAndConfirmsANewModeOnceThenShowsItsTargets() throws Exception {
        start(SAVED, false);
        // The values set on the controller go out in its following status frames; the slot and bar
        // values asserted after 2 s follow from them.
        controller.pressureMin = 0;
        controller.pressure = 0;
        controller.heights[0] = 232;
        controller.heights[1] = 26;
        controller.heights[2] = 0;
        controller.mode = 3;
        run(2000);
        assertEquals(-1, BleState.slot1);
        assertEquals(111, BleState.slot2);
        assertEquals(99, BleState.slot3);
        assertEquals(49, BleState.slot4);
        assertEquals(-45, BleState.slot5);
        assertTrue(main.findViewById(R.id.btns_3).isSelected());
        // Status frames keep arriving with mode 3 for 2 s, yet MODE_CONFIRM_3 is sent exactly
        // once.
        assertEquals(1, sent(BleCommands.MODE_CONFIRM_3));
        // After the confirm, the point bar shows at full alpha with progress 67.
        assertEquals(255, BtnMainActivity.pointBar.getAlpha1());
        assertEquals(67, BtnMainActivity.pointBar.getProgress());
    }

    @Test
    public void errorReportFillsTheErrorList() throws Exception {
        start(SAVED, false);
        controller.send(frame(0x33, 0x7C, 0x34, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0));
        run(200);
        // This report must yield exactly one sensor error and one mode error, in that order, since
        // List.equals also compares order.
        assertEquals(Arrays.asList(main.getString(R.string.sensor_error_1), main.getString(R.string.model_error_1)),
                BtnMainActivity.errorList);
        // With errors listed, the warning icon opens a dialog.
        main.findViewById(R.id.imv_warning).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.send(frame(0x33, 0x7C, 0x34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // A shorter report of ones follows the all-clear, and the list must still be empty
        // afterwards.
        controller.send(frame(0x33, 0x7C, 0x34, 1, 1, 1, 1, 1, 1, 1));
        run(200);
        assertTrue(BtnMainActivity.errorList.isEmpty());
    }

    /** The accessory and logo image, built in code without its drawable, or given a plain colour background. */
    @Test
    public void chromaImageDrawsWithoutItsDrawableAndTakesAColourBackground() {
        // Attached only so that tearDown has a controller to detach; no screen is started here.
        controller = Host.attach();
        Application app = RuntimeEnvironment.getApplication();
        ChromaImg plain = new ChromaImg(app);
        ChromaImg coloured = new ChromaImg(app);
        coloured.setBackground(new ColorDrawable(Color.RED));
        for (ChromaImg image : new ChromaImg[]{plain, coloured}) {
            // Laid out at 72×72 and drawn into a bitmap of the same size; the test passes if draw
            // returns and the layout width holds.
            image.layout(0, 0, 72, 72);
            image.draw(new Canvas(Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888)));
            assertEquals(72, image.getWidth());
        }
    }

    /** The dashboard's bars drawn with what they can be given: no bar colour yet, readouts outside 0..99. */
    @Test
    public void dashboardBarsDrawWithoutAColourAndWithReadoutsOutsideTwoDigits() throws Exception {
        start(SAVED, false);
        RectProcessbarNew bars = main.findViewById(R.id.pbRectBar_1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888));
        // A fresh point bar that has never received a colour, laid out at the bar's size.
        RectMainPointBarNew points = new RectMainPointBarNew(main);
        points.layout(0, 0, bars.getWidth(), bars.getHeight());
        points.draw(canvas);
        // Readouts of -1 on either value must draw without throwing; the test asserts nothing
        // beyond completing.
        bars.setProgress(-1);
        bars.draw(canvas);
        bars.setProgress(20);
        bars.setProgress3(-1);
        bars.draw(canvas);
    }
}
