/*
 * Runs the watch program's MainActivity, SearchActivity, TestActivity and BLEService against an
 * AirController attached at ADDRESS. The tests check reconnecting, searching and pairing, the mode
 * and auto commands, the height gauge, the centre button and switching Bluetooth on. setUp resets
 * the program's statics and attaches the controller before each test. Most tests call saveDevice
 * first, so the program reconnects instead of searching. Time moves through idle, which steps the
 * main looper in slices with short real sleeps. sent polls the controller's received frames,
 * because the service writes from another thread.
 */
package com.teldevio.magicairwear;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldevio.magicairwear.aniview.RoundProcessBar;
import com.teldevio.magicairwear.ble.BLEService;
import com.teldevio.magicairwear.config.DataProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import host.Host;
import standin.controller.AirController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch program's jobs, from its MainActivity (TestActivity for the older screen), against the controller. */
@RunWith(RobolectricTestRunner.class)
public class WatchProgramTest {
    private static final String ADDRESS = "01:09:5B:00:20:01";
    private Application app;
    private AirController c;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A controller away from the programs' default address, so that the pairing rule applies to it.
        Host.attach().detach();
        c = AirController.attach(Host.NAME, ADDRESS);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fresh process: the program's statics start as they are declared.
        MainActivity.myDevice = null;
        MainActivity.isFromSearch = false;
        MainActivity.btnAnimate = false;
        MainActivity.get_currentModel = 0;
        BLEService.isNeedPairing = true;
    }

    @After
    public void tearDown() {
        c.detach();
    }

    @Test
    public void reconnectsToTheSavedDevice() throws Exception {
        // With the address saved, the program connects without starting SearchActivity. So no
        // activity is started, and the loading indicator ends invisible.
        saveDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4000);
        assertTrue(c.isConnected());
        assertTrue(sent(DataProtocol.ACTIVE_PAIRED));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.avloadingIndicatorView_BallClipRotatePulse).getVisibility());
    }

    @Test
    public void searchListsTheDeviceAndTheChosenOneIsPairedThroughTheTip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing saved, MainActivity is expected to have started SearchActivity within 2.5 s
        // of looper time.
        idle(2500);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity list = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        idle(2500);
        // The list's first child holds the rows, and the first row must show the controller's
        // name.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.search_list)).getChildAt(0);
        assertEquals(Host.NAME, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Robolectric does not pass results between activities built separately, so the list's
        // result is handed to MainActivity by hand.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle(2000);
        // Not the saved device and the controller is not in pairing mode: the tip asks to pair.
        assertFalse(sent(DataProtocol.ACTIVE_PAIRED));
        TextView tip = main.findViewById(R.id.tv_frame);
        assertEquals(main.getString(R.string.txt_pairing), tip.getText().toString());
        // Only once the controller is in pairing mode does a tap on the tip pair. After that, the
        // paired address is saved.
        c.pairing = true;
        main.findViewById(R.id.tip_frame).performClick();
        idle(4000);
        assertTrue(c.isConnected());
        assertTrue(sent(DataProtocol.ACTIVE_PAIRED));
        assertEquals(ADDRESS, app.getSharedPreferences(BLEService.USED_DEVICE_ADDRESSES, 0)
                .getString(BLEService.USED_DEVICE_ADDRESSES_INFO, null));
    }

    @Test
    public void modeButtonsSendTheirModeAndAutoNeedsAMode() throws Exception {
        saveDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4000);
        // ids and frames are parallel arrays. Button i must send frames[i] and leave the
        // controller in mode i + 1. For example, btn_auto_up at index 3 sends AUTO_4_SWITCH, and
        // the mode becomes 4.
        int[] ids = {R.id.btn_auto_1, R.id.btn_auto_2, R.id.btn_auto_3, R.id.btn_auto_up, R.id.btn_auto_down};
        byte[][] frames = {DataProtocol.AUTO_1_SWITCH, DataProtocol.AUTO_2_SWITCH, DataProtocol.AUTO_3_SWITCH,
                DataProtocol.AUTO_4_SWITCH, DataProtocol.AUTO_5_SWITCH};
        for (int i = 0; i < ids.length; i++) {
            View button = main.findViewById(ids[i]);
            button.performClick();
            assertTrue(sent(frames[i]));
            idle(1000);
            assertEquals(i + 1, c.mode);
            assertTrue(MainActivity.btnAnimate); // the confirmed mode blinks
            // Waits in real time, up to 60 × 50 ms = 3 s, for btnAnimate to clear. It then idles
            // once, so the button's selected state is applied before the check.
            for (int t = 0; MainActivity.btnAnimate && t < 60; t++) {
                Thread.sleep(50);
            }
            idle(100);
            assertFalse(MainActivity.btnAnimate);
            assertTrue(button.isSelected());
        }
        View auto = main.findViewById(R.id.btn_auto);
        auto.performClick();
        assertTrue(sent(DataProtocol.SET_AUTO_ROLLING_ON));
        idle(600);
        assertTrue(c.auto);
        // A second tap on auto switches auto rolling off again.
        auto.performClick();
        idle(600);
        assertFalse(c.auto);
        // With mode 0 reported, and 1.2 s for the program to learn it, a tap on auto must send no
        // frame and leave the button unselected.
        c.mode = 0;
        idle(1200);
        // Counts the frames before the tap, so any new frame would show up as a larger size.
        int before = c.received().size();
        auto.performClick();
        idle(600);
        assertEquals(before, c.received().size());
        assertFalse(auto.isSelected());
        for (byte[] frame : c.received()) {
            assertEquals(frame.length, frame[1]); // each frame states its own length
        }
    }

    @Test
    public void gaugeShowsTheCornersModeAndAuto() throws Exception {
        saveDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4000);
        // The expected gauge values run opposite to the raw numbers. 26 must show 99, 232 must
        // show 0, and 129 and 180 must show 49 and 19.
        c.heights[0] = 26;  // front left: highest
        c.heights[1] = 232; // front right: lowest
        c.heights[2] = 129; // rear left
        c.heights[3] = 180; // rear right
        c.mode = 3;
        c.auto = true;
        idle(3000);
        RoundProcessBar gauge = main.findViewById(R.id.height_progress);
        assertEquals(99, gauge.getProgress());
        assertEquals(0, gauge.getProgress_rf());
        assertEquals(49, gauge.getProgress_lb());
        assertEquals(19, gauge.getProgress_rb());
        assertTrue(main.findViewById(R.id.btn_auto_3).isSelected());
        assertTrue(main.findViewById(R.id.btn_auto).isSelected());
    }

    @Test
    public void centreButtonTogglesTheMenuAndLongPressForgetsTheDevice() throws Exception {
        saveDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4000);
        View centre = main.findViewById(R.id.center_auto);
        View gauge = main.findViewById(R.id.height_progress);
        View item = main.findViewById(R.id.btn_auto_1);
        // Clicks on the centre alternate: the first shows the gauge and hides the mode buttons,
        // and the second does the reverse.
        centre.performClick();
        idle(500);
        assertEquals(View.VISIBLE, gauge.getVisibility());
        assertEquals(View.INVISIBLE, item.getVisibility());
        centre.performClick();
        idle(500);
        assertEquals(View.INVISIBLE, gauge.getVisibility());
        assertEquals(View.VISIBLE, item.getVisibility());

        // A long press must drop the link, store "N/A" as the device name and open SearchActivity.
        centre.performLongClick();
        idle(2500);
        assertFalse(c.isConnected());
        assertEquals("N/A", app.getSharedPreferences(BLEService.USED_DEVICE_NAME, 0)
                .getString(BLEService.USED_DEVICE_NAME_INFO, null));
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testScreenReconnectsAndShowsTheMode() throws Exception {
        saveDevice();
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        idle(5000);
        assertTrue(c.isConnected());
        c.mode = 2;
        // After the controller reports mode 2, 1.2 s of looper time lets the screen select the
        // matching button.
        idle(1200);
        assertTrue(test.findViewById(R.id.btn_auto_2).isSelected());
        // A mode tap goes through the shared click handler to TestActivity's device, and blinks when confirmed.
        View button = test.findViewById(R.id.btn_auto_3);
        button.performClick();
        assertTrue(sent(DataProtocol.AUTO_3_SWITCH));
        idle(1000);
        assertEquals(3, c.mode);
        assertTrue(MainActivity.btnAnimate);
        for (int t = 0; MainActivity.btnAnimate && t < 60; t++) {
            Thread.sleep(50);
        }
        idle(100);
        assertTrue(button.isSelected());
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnAndConnectsOnceItIs() throws Exception {
        saveDevice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false); // no scanner while it is off
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's enable request is read straight after setup, before any idle.
        Intent enable = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        main.findViewById(R.id.center_auto).performLongClick(); // before the service is bound
        idle(500);
        shadowOf(adapter).setEnabled(true);
        // The enable request's result is fed back by hand with Bluetooth now on. The program must
        // then bind and connect within 4 s.
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        idle(4000);
        assertTrue(c.isConnected());
    }

    @Test
    public void testScreenAsksForBluetoothAndConnectsOnceItIsOn() throws Exception {
        saveDevice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false); // no scanner while it is off
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Here the request is read after 500 ms of looper time, and the connect is given 5 s.
        idle(500);
        Intent enable = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        test.findViewById(R.id.center_auto).performLongClick(); // before the service is bound
        shadowOf(adapter).setEnabled(true);
        shadowOf(test).receiveResult(enable, Activity.RESULT_OK, null);
        idle(5000);
        assertTrue(c.isConnected());
    }

    @Test
    public void searchListShowsADeviceWhoseNameIsNoLongerKnown() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(2500);
        SearchActivity list = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        idle(1000);
        // The controller powers off and the device's name is cleared. The row must then show an
        // empty name.
        c.powerOff(); // gone, and its name no longer known
        shadowOf(c.device).setName(null);
        idle(1500);
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.search_list)).getChildAt(0);
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aDeviceContextReconnectsAfterTheLinkDropped() throws Exception {
        // The service is built and created directly, with no activity, so that one device
        // context's reconnect can be tested on its own.
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        service.addDevices(c.device);
        idle(1000);
        assertTrue(c.isConnected());
        // getUsedDevices is keyed by address. The context is taken while the link is still up.
        BLEService.BLEDeviceContext device = service.getUsedDevices().get(ADDRESS);
        c.powerOff();
        idle(500);
        c.powerOn();
        // After the controller powers off and on, the context's own connect must restore the link.
        device.connect();
        idle(1000);
        assertTrue(c.isConnected());
    }

    /**
     * Writes the address and name the program reads as its saved device. commit writes
     * synchronously, so both are stored before any activity is built.
     */
    private void saveDevice() {
        app.getSharedPreferences(BLEService.USED_DEVICE_ADDRESSES, 0).edit()
                .putString(BLEService.USED_DEVICE_ADDRESSES_INFO, ADDRESS).commit();
        app.getSharedPreferences(BLEService.USED_DEVICE_NAME, 0).edit()
                .putString(BLEService.USED_DEVICE_NAME_INFO, Host.NAME).commit();
    }

    /** The service writes on its own thread: waits up to a second for the frame. */
    private boolean sent(byte[] frame) throws InterruptedException {
        // Checks 50 times with 20 ms of real sleep between checks. Each round also runs the main
        // looper, so work posted there can produce the frame.
        for (int i = 0; i < 50; i++) {
            if (c.received().stream().anyMatch(f -> Arrays.equals(f, frame))) return true;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return false;
    }

    /** Runs the main looper in steps, giving the service's worker threads real time between them. */
    private static void idle(int ms) throws InterruptedException {
        // Splits ms into slices of at most 100 ms, each followed by 5 ms of real sleep. For
        // example, idle(250) runs 100, 100 and 50 ms, three slices with about 15 ms of real time
        // between them.
        for (int t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(Math.min(100, ms - t), TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
