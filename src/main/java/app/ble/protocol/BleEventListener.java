/*
 * Declares five callbacks an implementer receives: ready, mode chosen, button bound, vibration
 * pattern, stopped.
 */
package app.ble.protocol;

import com.selrilia.air.irregularbtn.IrregularButton;

public interface BleEventListener {
    void onReady();
    void onModeSelected(int mode);
    void onButtonBound(IrregularButton button);
    void onVibrate(long[] pattern);
    void onStopped();
}
