// Stand-in for the Umeng analytics page-statistics agent (com.umeng.analytics.MobclickAgent).
// Analytics has no place in this build: the calls are accepted and reach no server.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
