/*
 * Binds BLEService to a plain activity the way the main screen does, with a receiver that records
 * every broadcast, and runs it against an AirController attached at a fixed name and address.
 * Tests drive scanning, connecting, pairing and frame writing through the service and its session.
 * They then read back the recorded broadcasts, the frames the controller received and the saved
 * address. Queued callbacks only run when the main looper is idled, so idle is called after each
 * step. unbind detaches the controller and resets the BtnMainActivity statics that a test sets.
 */
package com.selrilia.air.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.TextView;

import com.selrilia.air.GM.GuideFour;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.activitysetting.VersionAty;
import com.selrilia.teldevio428.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ble.protocol.BleCommands;
import app.ui.util.FeatureChecker;
import standin.controller.AirController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's Bluetooth service, bound as the main screen binds it, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {
    private AirController controller;
    private Activity activity;
    private BLEService service;
    /**
     * Filled by receiver in arrival order. Tests index it by position to check order, or search it
     * with first.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Stores the bound service for the tests. The idle in bind runs the main looper so
            // that this callback has fired before any test body uses service.
            service = ((BLEService.ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void bind() {
        controller = AirController.attach("Magic-Air-01", "01:09:5B:00:15:12");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(activity, BLEService.class);
        // Robolectric does not start a service on bind by itself. This registers the binder of a
        // set-up BLEService for the intent, so the bind call delivers it to connection.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), Robolectric.setupService(BLEService.class).onBind(intent));
        BLEService.bind(activity, intent, connection, receiver);
        idle(0);
    }

    @After
    public void unbind() {
        controller.detach();
        BLEService.unbind(activity, connection, receiver);
        // Statics outlive a test in the same process. Resetting them keeps one test's session and
        // flag from reaching the next.
        BtnMainActivity.bleConnection = null;
        BtnMainActivity.hasError = false;
    }

    @Test
    public void findsTheControllerConnectsAndWritesFramesInTurn() throws InterruptedException {
        List<BluetoothDevice> found = new ArrayList<>();
        // Collects each device the scan reports. After one second of looper time, the controller's
        // device must be among them.
        service.setScanCallback((device, rssi) -> found.add(device));
        service.startScan(activity);
        idle(1000);
        assertTrue(found.contains(controller.device));

        // The main screen connects from a Timer thread.
        Thread timer = new Thread(() -> service.connect(controller.device));
        timer.start();
        // join makes sure connect has returned before the looper is idled, so whatever it queued
        // is run by the idle that follows.
        timer.join();
        idle(2500);
        // The connecting broadcast must come first and connected second, so they are checked by
        // position 0 and 1, not searched with first.
        assertEquals("com.ma.ACTION_GATT_CONNECTING", broadcasts.get(0).getAction());
        assertEquals("com.ma.ACTION_GATT_CONNECTED", broadcasts.get(1).getAction());
        Intent data = first("com.ma.ACTION_DATA_AVAILABLE");
        assertEquals(0x50, data.getByteArrayExtra("com.ma.ble.EXTRA_DATA")[0]);
        assertArrayEquals(data.getByteArrayExtra("com.ma.ble.EXTRA_DATA"), data.getByteArrayExtra("com.ma.ble.HEIGHT_DATA"));
        assertEquals(controller.rssi, first("com.ma.BROADCAST_RSSI").getIntExtra("device_rssi", 0));
        // A completed connection stores the device address under these preference keys. The
        // pairing test reads the same keys.
        assertEquals(controller.device.getAddress(), FeatureChecker.getString(activity, "Address_SharedKey", "Address_ValueKey", ""));

        // The main screen's query burst: ten frames back to back from another thread, none lost.
        List<byte[]> burst = Arrays.asList(BleCommands.HEARTBEAT, BleCommands.QUERY_SENSITIVITY,
                BleCommands.QUERY_DEVICE_STATE, BleCommands.HANDSHAKE_GENERIC, BleCommands.QUERY_RGB,
                BleCommands.QUERY_CHROMA, BleCommands.QUERY_ERRORS, BleCommands.QUERY_SERIAL,
                BleCommands.QUERY_VERSION, BleCommands.FIRST_REQUEST);
        // All ten sends come from one non-main thread with no wait between them.
        Thread sender = new Thread(() -> burst.forEach(service.session::send));
        sender.start();
        sender.join();
        idle(500);
        List<byte[]> received = controller.received();
        // Frames written while connecting can come before the burst, so only the last burst.size()
        // frames are compared, in order. For example, with 4 earlier frames, received holds 14
        // frames and the tail is indices 4 to 13.
        List<byte[]> tail = received.subList(received.size() - burst.size(), received.size());
        for (int i = 0; i < burst.size(); i++) {
            assertArrayEquals(burst.get(i), tail.get(i));
        }
    }

    @Test
    public void asksToTurnBluetoothOnWithRequestCode11() {
        // With the adapter disabled, startScan starts the enable request with request code 11, and
        // the test reads that request back.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        service.startScan(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
    }

    @Test
    public void anotherDeviceThanTheOneUsedNeedsThePairingButton() {
        // A different saved address makes the controller's device a new one. Without pairing mode,
        // connecting yields the need-pair broadcast and no data.
        service.saveAddress("01:09:5B:00:15:99");
        service.connect(controller.device);
        idle(2000);
        assertTrue(first("com.ma.ACTION_GATT_NEED_PAIR") != null);
        assertTrue(first("com.ma.ACTION_DATA_AVAILABLE") == null);

        // With the controller in pairing mode, the same connect goes through, and the controller's
        // address replaces the one saved above.
        controller.pairing = true;
        // Cleared so that first only sees broadcasts from the second connect.
        broadcasts.clear();
        service.connect(controller.device);
        idle(2000);
        assertTrue(first("com.ma.ACTION_GATT_NEED_PAIR") == null);
        assertTrue(first("com.ma.ACTION_DATA_AVAILABLE") != null);
        assertEquals(controller.device.getAddress(), FeatureChecker.getString(activity, "Address_SharedKey", "Address_ValueKey", ""));
    }

    @Test
    public void repliesReachTheGuideScreensAndTheShowingSettingsScreens() throws InterruptedException {
        service.connect(controller.device);
        idle(2000);
        // The screens built below reach the device through this static session, so it is set only
        // after the connection is up.
        BtnMainActivity.bleConnection = service.session;
        BtnMainActivity.hasError = true;
        // EventBus: GuideFour asks for the device state and shows the brightness level of the reply.
        GuideFour guide = Robolectric.buildActivity(GuideFour.class).setup().get();
        TextView level = guide.findViewById(R.id.kzq_value);
        // Polls for at most 50 rounds of 100 ms of looper time plus 20 ms of real sleep, stopping
        // once the level text matches, because the reply arrives asynchronously.
        for (int i = 0; i < 50 && !level.getText().toString().equals(guide.getString(R.string.led_gaoliang)); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertEquals(guide.getString(R.string.led_gaoliang), level.getText().toString());
        // Static reply method: VersionAty asks for the serial and shows the controller's.
        VersionAty screen = Robolectric.buildActivity(VersionAty.class).setup().get();
        idle(1000);
        assertEquals("20261217", ((TextView) screen.findViewById(R.id.tx_deviceNum)).getText().toString());
    }

    /**
     * Returns the earliest recorded broadcast with the given action, or null if there is none.
     * Callers compare with null to assert absence.
     */
    private Intent first(String action) {
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Advances the main looper clock by ms and runs what falls due. With 0, only tasks already due
     * are run.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
