// Stand-in for AMap's coordinate point (com.amap.api.location.DPoint), under the short member
// names its caller uses: b = latitude, a = longitude.
package com.amap.api.location;

public class DPoint {
    private double latitude;
    private double longitude;

    public DPoint() {
    }

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Longitude. */
    public double a() {
        return longitude;
    }

    public void a(double longitude) {
        this.longitude = longitude;
    }

    /** Latitude. */
    public double b() {
        return latitude;
    }

    public void b(double latitude) {
        this.latitude = latitude;
    }
}
