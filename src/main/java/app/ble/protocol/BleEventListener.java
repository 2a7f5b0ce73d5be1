package app.ble.protocol;

import com.selrilia.air.irregularbtn.IrregularButton;

/**
 * Implementers must provide all five callbacks.
 */
public interface BleEventListener {
    void onReady();
    void onErrorCode(int code);
    void onButtonBound(IrregularButton button);
    void onTimestamps(long[] timestamps);
    void onStopped();
}
