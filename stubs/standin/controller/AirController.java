// Stands in for the air-suspension controller at the Bluetooth layer of the host, on Robolectric's Bluetooth
// shadows: it advertises to LE scans, takes GATT connections to its address, offers the service with the data
// and pairing characteristics, hands each written frame to AirDevice and notifies the answers and its status.
// Everything it does runs on the main looper.
package standin.controller;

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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class AirController extends AirDevice {
    public static final UUID SERVICE = UUID.fromString("00005500-d102-11e1-9b23-00025b00a5a5");
    public static final UUID DATA = UUID.fromString("00005501-d102-11e1-9b23-00025b00a5a5");
    public static final UUID PAIRING = UUID.fromString("00005501-d102-11e1-9b23-00025b00a5a0");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Signal strength seen by scans and readRemoteRssi. */
    public int rssi = -60;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new ArrayList<>();
    private volatile boolean powered;
    private volatile Link link;

    /**
     * Puts a powered controller with this advertised name and address beside the host and switches the host's
     * Bluetooth on. Call on the main thread of a Robolectric test (or the start harness).
     */
    public static AirController attach(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        AirController c = new AirController(name, adapter.getRemoteDevice(address));
        c.powerOn();
        return c;
    }

    private AirController(String name, BluetoothDevice device) {
        super(name);
        this.device = device;
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::onConnectGatt);
    }

    public void powerOn() {
        if (powered) return;
        powered = true;
        main.postDelayed(tick, TICK_MS);
    }

    /** Switches the controller off: it stops advertising and drops an open link. */
    public void powerOff() {
        powered = false;
        main.removeCallbacks(tick);
        Link l = link;
        link = null;
        if (l != null) l.shadow.notifyDisconnection(device.getAddress());
    }

    /** Powers off and leaves the host's Bluetooth. */
    public void detach() {
        powerOff();
        shadowOf(device).setGattConnectionInterceptor(null);
    }

    public boolean isConnected() {
        Link l = link;
        return l != null && l.connected && !l.shadow.isClosed();
    }

    /** Every frame the programs wrote to the data characteristic, oldest first. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Notifies one frame now, as the controller would. */
    public void send(byte[] frame) {
        deliver(link, List.of(frame));
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            List<byte[]> report = step();
            Link l = link;
            if (l != null && (!l.connected || l.shadow.isClosed())) {
                link = l = null;
                ShadowBluetoothManager.reset();
            }
            if (l == null) {
                advertise();
            } else {
                l.pairChar.setValue(new byte[]{(byte) (pairing ? 1 : 0)});
                l.shadow.setRssi(rssi);
                deliver(l, report);
            }
            main.postDelayed(this, TICK_MS);
        }
    };

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) return;
        shadowOf(device).setName(name);
        byte[] record = advertisement();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                if (p.scanCallback() != null && matches(p.scanFilters(), result)) {
                    p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, record);
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter f : filters) {
            if (f.matches(result)) return true;
        }
        return false;
    }

    /** Flags, complete local name, the service's 128-bit UUID. */
    private byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(3 + 2 + n.length + 18).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{2, 1, 6}).put((byte) (n.length + 1)).put((byte) 9).put(n);
        b.put((byte) 17).put((byte) 7);
        b.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        return b.array();
    }

    /** connectGatt to this address: the controller answers when powered and not already linked. */
    private void onConnectGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link l = new Link(gatt, shadow);
        shadow.setGattCallback(l);
        shadow.setRssi(rssi);
        main.postDelayed(() -> {
            if (!powered || shadow.isClosed() || isConnected()) return;
            shadow.notifyConnection(device.getAddress());
        }, 100);
    }

    private void deliver(Link l, List<byte[]> frames) {
        for (byte[] f : frames) {
            if (l == null || l != link || !l.connected || !l.notifying || l.shadow.isClosed()) return;
            l.data.setValue(f.clone());
            l.app.onCharacteristicChanged(l.gatt, l.data, f.clone());
        }
    }

    /** One GATT connection: the controller's service on it, and the program's callback behind it. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic pairChar = new BluetoothGattCharacteristic(PAIRING,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        volatile boolean connected, notifying;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            pairChar.setValue(new byte[]{(byte) (pairing ? 1 : 0)});
            service.addCharacteristic(data);
            service.addCharacteristic(pairChar);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(data);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = powered && newState == BluetoothProfile.STATE_CONNECTED;
            // BluetoothManager.getConnectionState(device, GATT) tells the link's state, as on a phone.
            ShadowBluetoothManager.reset();
            if (connected) {
                link = this;
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class))
                        .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            } else {
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            List<byte[]> replies = null;
            if (connected && DATA.equals(c.getUuid()) && c.getValue() != null) {
                byte[] frame = c.getValue().clone();
                synchronized (received) {
                    received.add(frame);
                }
                replies = receive(frame);
            }
            app.onCharacteristicWrite(g, c, status);
            if (replies != null && !replies.isEmpty()) {
                List<byte[]> r = replies;
                main.postDelayed(() -> deliver(this, r), 20);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && d.getCharacteristic() == data) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            app.onReadRemoteRssi(g, value, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }
    }
}
