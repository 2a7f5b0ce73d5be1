// Stand-in for AMap's location options (com.amap.api.location.AMapLocationClientOption). The
// stand-in always makes one fix per start, so the options are kept but change nothing. c and d
// keep their caller's short names: two of AMap's boolean option setters, which its use doesn't
// tell apart.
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
