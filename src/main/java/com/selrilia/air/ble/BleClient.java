package com.selrilia.air.ble;

/**
 * The connection as the guide screens see it; BLEService.Session is the one implementation.
 */
public interface BleClient {
    void send(byte[] frame);
}
