package com.selrilia.air.ble;

/**
 * Writes one frame to the connected controller; BLEService.Session is the one implementation.
 */
public interface BleCommandSender {
    void send(byte[] frame);
}
