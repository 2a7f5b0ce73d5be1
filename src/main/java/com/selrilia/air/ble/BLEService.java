/*
 * Runs scanning and one GATT connection as a started and bound service, with Bluetooth work posted
 * to a main-thread Handler. connect stores the address and opens the link; once connected,
 * services are discovered, the pairing characteristic is read and checked, notifications are
 * switched on and RSSI polling starts. Session keeps a queue and a busy flag so only one GATT
 * operation is outstanding: each write, descriptor write, read or RSSI read sets busy, and its
 * callback clears it and posts writeNext for the next frame. Notifications that look like frames
 * are fanned out by deliver; link changes go out as broadcasts with the ACTION_ constants.
 */
package com.selrilia.air.ble;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.selrilia.air.activitysetting.ColorPickerWheel;
import com.selrilia.air.activitysetting.GjsetingActivity;
import com.selrilia.air.activitysetting.SimpleModeSetting;
import com.selrilia.air.activitysetting.VersionAty;
import com.selrilia.air.activitysetting.YlscroperActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayDeque;
import java.util.UUID;

import app.ble.protocol.GattIntentFilters;
import app.geofence.BytesHolder;
import app.ui.util.FeatureChecker;

/**
 * The phone app's link to the air-suspension controller: scans, connects, checks the pairing
 * characteristic, writes frames one at a time and hands every reply to the screens. Built from the
 * watch program's com.teldevio.magicairwear.ble.BLEService.
 */
public class BLEService extends Service {
    /**
     * Receivers match on these exact strings; GjDebugNew compares the data action and extra as
     * literals.
     */
    public static final String ACTION_GATT_CONNECTING = "com.ma.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_CONNECTED = "com.ma.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.ma.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_DISCONNECTED_NO_SER = "com.ma.ACTION_GATT_DISCONNECTED_NO_SER";
    public static final String ACTION_GATT_NEED_PAIR = "com.ma.ACTION_GATT_NEED_PAIR";
    public static final String ACTION_DATA_AVAILABLE = "com.ma.ACTION_DATA_AVAILABLE";
    public static final String BROADCAST_RSSI = "com.ma.BROADCAST_RSSI";
    /**
     * deliver puts the same reply array under both extras.
     */
    public static final String EXTRA_DATA = "com.ma.ble.EXTRA_DATA";
    public static final String HEIGHT_DATA = "com.ma.ble.HEIGHT_DATA";
    public static final String RSSI_VALUE = "device_rssi";
    public static final int REQUEST_ENABLE_BT = 11;

    private static final String TAG = "BLEService";
    private static final UUID SERVICE_UUID = UUID.fromString("00005500-d102-11e1-9b23-00025b00a5a5");
    private static final UUID DATA_UUID = UUID.fromString("00005501-d102-11e1-9b23-00025b00a5a5");
    private static final UUID PAIR_UUID = UUID.fromString("00005501-d102-11e1-9b23-00025b00a5a0");
    /**
     * The notification descriptor written with ENABLE_NOTIFICATION_VALUE to make the device push
     * data.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The used address is the last device checkPairing accepted.
     */
    private static final String USED_FILE = "Address_SharedKey", USED_KEY = "Address_ValueKey";
    /**
     * The new address is the device last passed to connect; checkPairing compares it with the used
     * one.
     */
    private static final String NEW_FILE = "Address_SharedKey_New", NEW_KEY = "Address_ValueKey_New";
    /**
     * Milliseconds between RSSI reads, and before the first one after notifications are on.
     */
    private static final long RSSI_PERIOD = 2000;

    /**
     * Static so other classes can reach it; null until onCreate and on hardware without Bluetooth.
     */
    public static BluetoothAdapter bluetoothAdapter;
    public Session session = new Session();
    private final IBinder binder = new ServiceBinder();
    // All GATT work runs here, whatever thread calls in (connect may come from a Timer).
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by setScanCallback; while null, scan results are dropped.
     */
    private ScanCallback scanCallback;
    private final android.bluetooth.le.ScanCallback leScanCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Posted so onDeviceFound runs on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanCallback != null) {
                        scanCallback.onDeviceFound(result.getDevice(), result.getRssi());
                    }
                }
            });
        }
    };

    public interface ScanCallback {
        void onDeviceFound(BluetoothDevice device, int rssi);
    }

    public class ServiceBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    /**
     * Registers the receiver for the GattIntentFilters actions, then starts and binds the service.
     */
    public static void bind(Context context, Intent intent, ServiceConnection connection, BroadcastReceiver receiver) {
        // From API 33 registration takes an export flag; RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps, and the service's own still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, GattIntentFilters.buildGattFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, GattIntentFilters.buildGattFilter());
        }
        // Started as well as bound, so the service keeps running after unbind until it is stopped.
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection, BroadcastReceiver receiver) {
        // Unregisters before unbinding; the started service stays alive.
        context.unregisterReceiver(receiver);
        context.unbindService(connection);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Scanning stops and the session closes; close may finish later on the handler if a write
        // is still in flight.
        stopScan();
        session.close();
        super.onDestroy();
    }

    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * With Bluetooth off, asks the user to turn it on (request code 11, which MainBaseActivity
     * waits for); otherwise scans and hands every device with its RSSI to the ScanCallback.
     */
    public void startScan(Activity activity) {
        // A missing adapter also leads to the enable request.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            // No filters, so every advertiser is reported, and the same device can arrive many
            // times.
            scanner.startScan(null, new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), leScanCallback);
        }
    }

    private void stopScan() {
        // The scanner is null while Bluetooth is off, hence the checks.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getBluetoothLeScanner() != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(leScanCallback);
        }
    }

    /**
     * Stores the device as the new one (the pairing rule compares it with the used one) and opens
     * a GATT connection to it on the main thread.
     */
    public void connect(final BluetoothDevice device) {
        // Kept so reconnect can open the same device.
        session.device = device;
        // Stored before connecting so checkPairing has it when the pairing byte is read.
        FeatureChecker.putString(this, NEW_FILE, NEW_KEY, device.getAddress());
        // Sent on the caller's thread, before the connection attempt starts.
        broadcast(new Intent(ACTION_GATT_CONNECTING));
        // open runs on the main thread even when connect is called from a Timer thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                session.open(device);
            }
        });
    }

    public void saveAddress(String address) {
        FeatureChecker.putString(this, USED_FILE, USED_KEY, address);
    }

    public void saveName(String name) {
        FeatureChecker.putString(this, "Name_SharedKey", "Name_ValueKey", name);
    }

    private void broadcast(Intent intent) {
        sendBroadcast(intent);
    }

    /**
     * A reply goes to the main screen and the height screens (broadcast), the guide screens
     * (EventBus) and each settings screen that is showing (its static reply method).
     */
    private void deliver(byte[] data) {
        // One intent carries the frame under both extras.
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(HEIGHT_DATA, data);
        broadcast(intent);
        EventBus.getDefault().post(new BytesHolder(data));
        // Each screen's static flag gates its static handler, so a screen not showing gets
        // nothing.
        if (ColorPickerWheel.isActive) {
            ColorPickerWheel.onDataReceived(data);
        }
        if (GjsetingActivity.alive) {
            GjsetingActivity.onDataReceived(data);
        }
        if (SimpleModeSetting.isForeground) {
            SimpleModeSetting.onDataReceived(data);
        }
        if (VersionAty.isActive) {
            VersionAty.onDataReceived(data);
        }
        if (YlscroperActivity.active) {
            YlscroperActivity.filterReceivedData(data);
        }
    }

    private static void unpair(BluetoothDevice device) {
        try {
            // removeBond is not in BluetoothDevice's public API, so it is called by reflection;
            // any failure is only logged.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Log.e(TAG, "removeBond: " + e);
        }
    }

    /**
     * The one connection for the service's life. Frames queue and go out one GATT operation at a
     * time; frames sent before the link is ready are dropped, as the watch's sendOrder did.
     */
    public class Session implements BleCommandSender, BleClient {
        /**
         * Public so it can be set and read from outside; connect overwrites it.
         */
        public BluetoothDevice device;
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic dataCharacteristic;
        /**
         * Locked on itself because send can run on any thread while writeNext polls it on the main
         * thread.
         */
        private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
        /**
         * True while a GATT operation is in flight; cleared by its callback, by reset, or when the
         * operation fails to start.
         */
        private boolean busy;
        /**
         * One Runnable shared by send, opDone, onRead and the write retry.
         */
        private final Runnable writeNext = new Runnable() {
            @Override
            public void run() {
                writeNext();
            }
        };
        private final Runnable rssiTick = new Runnable() {
            @Override
            public void run() {
                // An RSSI read is skipped while another operation is in flight; when it starts,
                // busy holds until onReadRemoteRssi.
                if (gatt != null && !busy && gatt.readRemoteRssi()) {
                    busy = true;
                }
                // Rescheduled every time, read or not; only reset's removeCallbacks ends the
                // chain.
                handler.postDelayed(this, RSSI_PERIOD);
            }
        };

        @Override
        public void send(byte[] frame) {
            synchronized (queue) {
                queue.add(frame);
            }
            // Posted even before the link is ready; writeNext then discards the queue.
            handler.post(writeNext);
        }

        public void reconnect() {
            // Does nothing until connect has set a device.
            if (device != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        open(device);
                    }
                });
            }
        }

        public void disconnect() {
            if (gatt != null) {
                // Only asks to disconnect; the closing and reset happen in the STATE_DISCONNECTED
                // callback.
                gatt.disconnect();
            }
        }

        /**
         * Closes the GATT and, as the watch's closeGatt did, removes the bond.
         */
        public void close() {
            if (gatt == null) {
                return;
            }
            // Frames sent just before (BleActivity's alias and its reset) go out first.
            if (busy || !queue.isEmpty()) {
                // Checks again every 20 ms until the queue is empty and no operation is in flight,
                // so queued frames are written before the link closes.
                handler.postDelayed(this::close, 20);
                return;
            }
            // The bond is removed before the GATT is closed.
            unpair(gatt.getDevice());
            gatt.close();
            reset();
        }

        private void open(BluetoothDevice target) {
            if (gatt != null) {
                // Closing and resetting first makes late callbacks from the old GATT fail the g !=
                // gatt check.
                gatt.close();
                reset();
            }
            // autoConnect false makes a direct connection attempt instead of waiting in the
            // background for the device.
            gatt = target.connectGatt(BLEService.this, false, callback);
        }

        private void reset() {
            gatt = null;
            dataCharacteristic = null;
            busy = false;
            // Stops RSSI polling for the old link.
            handler.removeCallbacks(rssiTick);
            synchronized (queue) {
                // Queued frames are dropped, not carried to the next connection.
                queue.clear();
            }
        }

        private void writeNext() {
            byte[] frame;
            synchronized (queue) {
                // Before the data characteristic is found, every queued frame is discarded rather
                // than kept.
                if (gatt == null || dataCharacteristic == null) {
                    queue.clear();
                    return;
                }
                // While busy the frame stays queued; opDone posts writeNext again when the
                // operation ends.
                frame = busy ? null : queue.poll();
            }
            if (frame == null) {
                return;
            }
            busy = true;
            dataCharacteristic.setValue(frame);
            // false means the write never started and no callback will come, so busy is cleared,
            // the frame goes back to the head to keep order, and the write is tried again after 20
            // ms.
            if (!gatt.writeCharacteristic(dataCharacteristic)) {
                Log.e(TAG, "write failed, retrying");
                busy = false;
                synchronized (queue) {
                    queue.addFirst(frame);
                }
                handler.postDelayed(writeNext, 20);
            }
        }

        private void opDone() {
            // Called from each operation's callback; it frees the link for the next queued frame.
            busy = false;
            handler.post(writeNext);
        }

        /**
         * Pairing characteristic, byte 0: 1 accepts the device; 0 accepts it only if it is the
         * device last used (the stored used address equals the stored new one); else NEED_PAIR.
         */
        private void checkPairing(BluetoothGatt g, byte[] value) {
            if (value == null || value.length == 0) {
                return;
            }
            // The two defaults differ, so an address that was never stored never counts as a
            // match.
            String used = FeatureChecker.getString(BLEService.this, USED_FILE, USED_KEY, "01:09:5B:00:15:12");
            String fresh = FeatureChecker.getString(BLEService.this, NEW_FILE, NEW_KEY, "01:09:5B:00:15:10");
            // Reconnecting to the device accepted last time makes used equal fresh, so even a 0
            // byte is accepted; a first byte other than 0 or 1 matches neither branch.
            if (value[0] == 1 || (value[0] == 0 && used.equals(fresh))) {
                saveAddress(g.getDevice().getAddress());
                saveName(g.getDevice().getName());
                // The address and name are saved as the used device before notifications start.
                enableNotifications(g);
            } else if (value[0] == 0) {
                broadcast(new Intent(ACTION_GATT_NEED_PAIR));
                // Only the reset is limited to the current GATT; g itself is always closed.
                g.close();
                if (g == gatt) {
                    reset();
                }
                // The bond to the newly connected device is removed by its stored address.
                unpair(bluetoothAdapter.getRemoteDevice(fresh));
            }
        }

        private void enableNotifications(BluetoothGatt g) {
            // Needs the data characteristic from discovery; without it neither notifications nor
            // RSSI polling start.
            BluetoothGattCharacteristic c = dataCharacteristic;
            if (c == null) {
                return;
            }
            // Turns notifications on locally; the descriptor write below tells the device.
            g.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor descriptor = c.getDescriptor(CCCD);
            if (descriptor != null) {
                // busy holds the queue until onDescriptorWrite calls opDone.
                busy = true;
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!g.writeDescriptor(descriptor)) {
                    // The write never started, so busy is cleared to keep the queue moving.
                    busy = false;
                }
            }
            // Removing first keeps a single RSSI chain even when this runs twice.
            handler.removeCallbacks(rssiTick);
            handler.postDelayed(rssiTick, RSSI_PERIOD);
        }

        private void onData(byte[] data) {
            // Only data with at least 5 bytes and a 0x50 first byte reaches the screens; anything
            // else is ignored.
            if (data != null && data.length >= 5 && data[0] == 0x50) {
                deliver(data);
            }
        }

        private final BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks from a GATT that open or reset already replaced are ignored.
                        if (g != gatt) {
                            return;
                        }
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            // Scanning stops once a device connects.
                            stopScan();
                            broadcast(new Intent(ACTION_GATT_CONNECTED));
                            // When discovery cannot start, screens are told the link is down,
                            // though the GATT stays open.
                            if (!g.discoverServices()) {
                                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
                            }
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // On disconnect the GATT is closed and the session reset, so queued
                            // frames are lost.
                            g.close();
                            reset();
                            broadcast(new Intent(ACTION_GATT_DISCONNECTED));
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothGattService service = g.getService(SERVICE_UUID);
                        // Without the service, NO_SER is broadcast after 2 s and the GATT is left
                        // open.
                        if (service == null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    broadcast(new Intent(ACTION_GATT_DISCONNECTED_NO_SER));
                                }
                            }, 2000);
                            return;
                        }
                        dataCharacteristic = service.getCharacteristic(DATA_UUID);
                        BluetoothGattCharacteristic pairing = service.getCharacteristic(PAIR_UUID);
                        // A device without the pairing characteristic skips the check and goes
                        // straight to notifications.
                        if (pairing == null) {
                            enableNotifications(g);
                        } else if (g.readCharacteristic(pairing)) {
                            // busy holds until onRead clears it.
                            busy = true;
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Both read overloads are overridden and meet in onRead; the newer one passes the
                // value as a parameter.
                onRead(g, c, c.getValue(), status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                onRead(g, c, value, status);
            }

            private void onRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, final byte[] value, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any read result frees the queue, whatever its status.
                        busy = false;
                        // Only a successful read of the pairing characteristic is checked.
                        if (status == BluetoothGatt.GATT_SUCCESS && PAIR_UUID.equals(c.getUuid())) {
                            checkPairing(g, value);
                        }
                        handler.post(writeNext);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // A failed write is only logged; the frame is not sent again and the queue moves
                // on.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.e(TAG, "onCharacteristicWrite: " + status);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        opDone();
                    }
                });
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // The descriptor write status is not checked; the queue moves on either way.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        opDone();
                    }
                });
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, final int rssi, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The RSSI is broadcast only when the read succeeded; opDone runs either
                        // way.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            broadcast(new Intent(BROADCAST_RSSI).putExtra(RSSI_VALUE, rssi));
                        }
                        opDone();
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                // The value is copied out before posting, since the characteristic may hold a
                // later value by the time the Runnable runs.
                final byte[] value = c.getValue();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onData(value);
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, final byte[] value) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onData(value);
                    }
                });
            }
        };
    }
}
