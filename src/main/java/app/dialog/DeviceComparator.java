/*
 * Orders scanned devices by the signal strength parsed from their RSSI text.
 */
package app.dialog;

import com.selrilia.air.Model.DeviceAndRISS;

import java.util.Comparator;

/** Strongest signal first. */
public class DeviceComparator implements Comparator<DeviceAndRISS> {
    @Override
    public int compare(DeviceAndRISS a, DeviceAndRISS b) {
        // b is compared before a, so -40 sorts ahead of -70; text that is not an integer makes
        // parseInt throw.
        return Integer.compare(Integer.parseInt(b.getDeviceRISS()), Integer.parseInt(a.getDeviceRISS()));
    }
}
