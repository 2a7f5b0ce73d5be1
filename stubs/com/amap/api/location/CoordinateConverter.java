// Stand-in for AMap's coverage check (com.amap.api.location.CoordinateConverter):
// isAMapDataAvailable(latitude, longitude) tells whether a point lies in mainland China, by a
// coarse outline (longitude, latitude pairs, about 1 degree exact; Taiwan lies outside it).
package com.amap.api.location;

public class CoordinateConverter {
    private static final double[] OUTLINE = {
            121.2, 53.6, 127.5, 49.8, 134.8, 48.4, 131.0, 42.5, 124.3, 39.8, 122.8, 37.4,
            122.2, 31.0, 119.8, 25.5, 117.0, 23.2, 113.5, 22.0, 111.0, 19.8, 110.0, 18.0,
            108.5, 18.6, 108.0, 21.5, 106.7, 22.8, 103.9, 22.5, 101.2, 21.2, 98.7, 24.1,
            98.5, 28.1, 92.0, 26.9, 88.9, 27.3, 81.0, 30.2, 78.9, 32.5, 78.0, 35.5,
            74.9, 37.2, 73.6, 39.5, 80.2, 42.2, 80.8, 45.1, 87.4, 49.1, 90.9, 45.3,
            96.4, 42.7, 105.0, 41.6, 111.9, 43.7, 116.0, 45.6, 119.9, 46.7, 117.5, 49.6,
            120.0, 52.6,
    };

    /** Even-odd ray test of the point against the outline. */
    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        boolean inside = false;
        int n = OUTLINE.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = OUTLINE[2 * i], yi = OUTLINE[2 * i + 1];
            double xj = OUTLINE[2 * j], yj = OUTLINE[2 * j + 1];
            if ((yi > latitude) != (yj > latitude)
                    && longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
