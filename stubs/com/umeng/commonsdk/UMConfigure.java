// Stand-in for the Umeng SDK set-up call (com.umeng.commonsdk.UMConfigure).
// Analytics has no place in this build: init is accepted and starts nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
