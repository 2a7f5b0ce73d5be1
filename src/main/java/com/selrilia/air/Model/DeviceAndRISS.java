/*
 * Pairs an Android BluetoothDevice with a string value kept alongside it; both fields start null
 * and change only through their setters, with no checks.
 */
package com.selrilia.air.Model;

import android.bluetooth.BluetoothDevice;

public class DeviceAndRISS {
    private BluetoothDevice deviceLs;
    private String deviceRISS;

    public BluetoothDevice getDeviceLs() {
        return deviceLs;
    }

    public String getDeviceRISS() {
        return deviceRISS;
    }

    public void setDeviceLs(BluetoothDevice deviceLs) {
        this.deviceLs = deviceLs;
    }

    public void setDeviceRISS(String deviceRISS) {
        this.deviceRISS = deviceRISS;
    }
}
