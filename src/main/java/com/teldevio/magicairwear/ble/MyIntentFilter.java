/*
 * Builds a new IntentFilter on each call that matches seven broadcast action strings, for
 * connection events, incoming data and RSSI, so one receiver registered with it gets all of them;
 * senders must use exactly these strings.
 */
package com.teldevio.magicairwear.ble;

import android.content.IntentFilter;

public class MyIntentFilter {

    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        /*蓝牙连接等事件*/
        intentFilter.addAction("com.selrilia.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.selrilia.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("BROADCAST__DEVICE_ADDED_AND_USING");
        intentFilter.addAction("com.selrilia.ACTION_GATT_NOT_CLEAR_PAIR");
        /*接收蓝牙数据*/
        intentFilter.addAction("com.selrilia.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("BROADCAST_RSSI");
        intentFilter.addAction("com.selrilia.ACTION_GATT_DISCONNECTED_NO_SER");
        return intentFilter;
    }
}
