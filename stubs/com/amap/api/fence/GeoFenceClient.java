// Stand-in for AMap's geofence client (com.amap.api.fence.GeoFenceClient). Round fences are
// checked against the location stand-in (AMapLocationClient: a setting of the run) now and then
// every CHECK_INTERVAL_MS; each check measures the real distance from the fence's centre and
// broadcasts the fence action with the int extra "event": 1 entered, 2 left (or outside at the
// first fix), 4 stayed inside, filtered by setActivateAction. a() removes the fences and stops;
// it keeps its caller's short name, as that use doesn't tell AMap's removeGeoFence() from
// pauseGeoFence().
package com.amap.api.fence;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceClient {
    static final long CHECK_INTERVAL_MS = 10000;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private final Runnable check = this::check;
    private String action;
    private int activateAction = 1 | 2;
    private GeoFenceListener listener;

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Names the broadcast action that fence events are sent with. */
    public void createPendingIntent(String action) {
        this.action = action;
    }

    /** Which events to send: a mask of 1 (enter), 2 (leave), 4 (stay). */
    public void setActivateAction(int mask) {
        activateAction = mask;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    /** Adds a round fence (radius in metres); creation is reported, then the first check runs. */
    public void addGeoFence(DPoint center, float radius, final String customId) {
        final GeoFence fence = new GeoFence(customId, center, radius);
        fences.add(fence);
        handler.post(() -> {
            if (listener != null) {
                List<GeoFence> created = new ArrayList<>();
                created.add(fence);
                listener.onGeoFenceCreateFinished(created, 0, customId);
            }
            handler.removeCallbacks(check);
            check();
        });
    }

    /** Removes all fences and stops checking. */
    public void a() {
        fences.clear();
        handler.removeCallbacks(check);
    }

    private void check() {
        if (fences.isEmpty()) {
            return;
        }
        AMapLocationClient locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(this::onFix);
        locationClient.startLocation();
    }

    private void onFix(AMapLocation fix) {
        if (fix.getErrorCode() == 0) {
            for (GeoFence fence : new ArrayList<>(fences)) {
                report(fence, event(fence, fix));
            }
        }
        if (!fences.isEmpty()) {
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
    }

    /** 1 entered, 2 left (or outside at the first fix), 4 stayed inside, 0 still outside. */
    private static int event(GeoFence fence, AMapLocation fix) {
        float[] metres = new float[1];
        Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), fence.center.getLatitude(), fence.center.getLongitude(), metres);
        int status = metres[0] <= fence.radius ? 1 : 2;
        int previous = fence.lastStatus;
        fence.lastStatus = status;
        if (status == 1) {
            return previous == 1 ? 4 : 1;
        }
        return previous == 2 ? 0 : 2;
    }

    private void report(GeoFence fence, int event) {
        if (event == 0 || action == null || (activateAction & event) == 0) {
            return;
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.putExtra("event", event);
        intent.putExtra("customId", fence.customId);
        context.sendBroadcast(intent);
    }
}
