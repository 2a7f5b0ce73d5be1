// Stand-in for AMap's location fix (com.amap.api.location.AMapLocation), under the short member
// names its caller uses: a = region code (adcode), k = error code (0 = a fix), l = error text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String adCode;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(double latitude, double longitude, String adCode, int errorCode, String errorInfo) {
        super("amap");
        setLatitude(latitude);
        setLongitude(longitude);
        this.adCode = adCode;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String a() {
        return adCode;
    }

    public int k() {
        return errorCode;
    }

    public String l() {
        return errorInfo;
    }
}
