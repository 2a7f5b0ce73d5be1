// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient). A location
// service is a device and a server, so the fix comes from settings of the run (system properties):
//   amap.location = "latitude,longitude"  (unset: the fix fails with error 13, no location source)
//   amap.adcode   = region code of the fix (default "")
//   amap.location.error = an AMap error code to report instead of a fix (e.g. 4 network, 12 permission)
// startLocation posts one fix (or error) to the listener on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = this::deliver;
    private AMapLocationClientOption option;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating: one fix is posted to the listener. */
    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    /** Stops locating: a fix not yet delivered is dropped. */
    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    private void deliver() {
        if (listener != null) {
            listener.onLocationChanged(fromRunSettings());
        }
    }

    private static AMapLocation fromRunSettings() {
        String adCode = System.getProperty("amap.adcode", "");
        String error = System.getProperty("amap.location.error");
        String fix = System.getProperty("amap.location");
        if (error != null) {
            return new AMapLocation(0, 0, adCode, Integer.parseInt(error.trim()), "error set by amap.location.error");
        }
        if (fix == null) {
            return new AMapLocation(0, 0, adCode, 13, "no location source: amap.location is not set");
        }
        String[] parts = fix.split(",");
        return new AMapLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), adCode, 0, "success");
    }
}
