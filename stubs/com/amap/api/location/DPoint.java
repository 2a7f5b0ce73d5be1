// Stand-in for AMap's coordinate point (com.amap.api.location.DPoint): a latitude and a longitude.
package com.amap.api.location;

/**
 * Holds a latitude and a longitude in plain fields, both 0 after the no-argument constructor.
 */
public class DPoint {
    private double latitude;
    private double longitude;

    public DPoint() {
    }

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
