// Stand-in for AMap's location options (com.amap.api.location.AMapLocationClientOption). The
// stand-in always makes one fix per start, so the options are kept but change nothing.
package com.amap.api.location;

public class AMapLocationClientOption {
    private AMapLocationPurpose purpose;
    private boolean c;
    private boolean d;

    public enum AMapLocationPurpose {SignIn}

    public void setLocationPurpose(AMapLocationPurpose purpose) {
        this.purpose = purpose;
    }

    public void c(boolean value) {
        c = value;
    }

    public void d(boolean value) {
        d = value;
    }
}
