// Stand-in for AMap's geofence record (com.amap.api.fence.GeoFence): a circle with an id.
package com.amap.api.fence;

import com.amap.api.location.DPoint;

public class GeoFence {
    final String customId;
    final DPoint center;
    final float radius;
    /** 0 until the first fix, then 1 inside or 2 outside. */
    int lastStatus;

    GeoFence(String customId, DPoint center, float radius) {
        this.customId = customId;
        this.center = center;
        this.radius = radius;
    }

    public DPoint getCenter() {
        return center;
    }
}
