// Stand-in for AMap's location fix (com.amap.api.location.AMapLocation): the region code
// (adcode), the error code (0 = a fix) and the error text.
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

    public String getAdCode() {
        return adCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
