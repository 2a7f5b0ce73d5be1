/*
 * Builds a new IntentFilter matching seven GATT connection, data and RSSI broadcast actions for a
 * receiver to register with. Each call returns a separate filter.
 */
package app.ble.protocol;

import android.content.IntentFilter;

public class GattIntentFilters {
    public static IntentFilter buildGattFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ma.ACTION_GATT_CONNECTED");
        filter.addAction("com.ma.ACTION_GATT_CONNECTING");
        filter.addAction("com.ma.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.ma.ACTION_GATT_DISCONNECTED_NO_SER");
        filter.addAction("com.ma.ACTION_GATT_NEED_PAIR");
        filter.addAction("com.ma.ACTION_DATA_AVAILABLE");
        filter.addAction("com.ma.BROADCAST_RSSI");
        // A broadcast whose action is not listed here does not pass this filter.
        return filter;
    }
}
