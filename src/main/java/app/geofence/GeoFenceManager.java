/*
 * Watches a 5000 m circular fence around a centre held as latitude and longitude strings and
 * forwards fence events to a status callback. getInstance binds a context, and optionally the
 * centre, into the one shared instance; startMonitoring stores the callback, builds a fence client
 * and runs startFence, which registers the receiver, creates the fence and, once creation
 * succeeds, runs a one-off location check. The receiver passes entry (1) and exit (2) events on
 * unchanged and turns a stay event (4) into 7 or 8 when the location check ended with that code.
 */
package app.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import app.ui.util.LogUtil;
import app.ui.util.StorageUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class GeoFenceManager {
    private GeoFenceClient geoFenceClient;
    private WeakReference<Context> contextRef;
    /**
     * Set only to 7 or 8, by the location check after fence creation, and never reset, so it
     * carries over to later startMonitoring calls; while it is still 0, stay events report 4.
     */
    private int fenceStatus;
    /**
     * Index 0 is the latitude and index 1 the longitude, as startFence parses them; getInstance
     * must have supplied them before startMonitoring.
     */
    private String[] centerCoords;
    private FenceStatusCallback statusCallback;
    /**
     * The application context the receiver was last registered on, kept so the next registration
     * unregisters from the same context.
     */
    private Context receiverContext;
    private static final GeoFenceManager instance = new GeoFenceManager();

    private GeoFenceManager() {}

    /**
     * Each call rebinds the weak context, even with null coords, which keep the earlier centre.
     */
    public static GeoFenceManager getInstance(Context context, String[] coords) {
        instance.contextRef = new WeakReference<>(context); // 绑定到单例

        if (coords != null) {
            instance.centerCoords = coords; // 更新中心坐标
            LogUtil.logInfo("AmapGeoFence-", "围栏中心" + coords[0] + "-" + coords[1]);
        }
        return instance;
    }

    private void startFence() {
        registerFenceReceiver();
        // This action must match the one registerFenceReceiver adds and onReceive checks, or fence
        // events never reach the receiver.
        geoFenceClient.createPendingIntent("com.location.apis.geofencedemo.broadcast.ma");
        // 进入、离开、停留（1 | 2 | 4）
        geoFenceClient.setActivateAction(7);

        DPoint centerPoiDpoint = new DPoint();
        // Double.valueOf throws NumberFormatException for a non-numeric coordinate string.
        centerPoiDpoint.setLatitude(Double.valueOf(centerCoords[0]));
        centerPoiDpoint.setLongitude(Double.valueOf(centerCoords[1]));
        LogUtil.logInfo("AmapGeoFence-", "围栏中心转化" + centerPoiDpoint.getLongitude() + "-" + centerPoiDpoint.getLatitude());
        geoFenceClient.addGeoFence(centerPoiDpoint, 5000, "dealerFence");
        //经纬度用来设置中心点的经纬度，半径用来设置要创建的圆形围栏的半径，单位为米。

        geoFenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(List<GeoFence> list, int errorCode, String status) {
                // On success list.get(0) is read for logging; of the location results only 7 and 8
                // are kept, while 4, 5 and 6 leave fenceStatus unchanged.
                if (errorCode == 0) {
                    LogUtil.logInfo("AmapGeoFence-", "围栏创建成功" + list.size() + "-" + list.get(0).getCenter().getLongitude() + "-" + list.get(0).getCenter().getLatitude());
                    requestLocation(new LocationResultCallback() {
                        @Override
                        public void onLocationResult(int result) {
                            switch (result) {
                                case 8:
                                    fenceStatus = 8;
                                    break;
                                case 7:
                                    fenceStatus = 7;
                                    break;
                            }
                        }
                    });


                } else {
                    LogUtil.logInfo("AmapGeoFence-", "围栏创建失败");
                }

            }
        });

    }

    /**
     * One receiver handles both connectivity and fence actions, and onReceive ignores everything
     * but the fence action. From Android 13, RECEIVER_NOT_EXPORTED keeps other apps from sending
     * to it. It is registered once, on the application context: a new call first drops the
     * earlier registration.
     */
    private void registerFenceReceiver() {
        // 注册监听函数
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(fenceReceiver);
        }
        // contextRef.get() must still return a live context here; the application context outlives
        // the activity that may have been passed in.
        receiverContext = contextRef.get().getApplicationContext();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.location.apis.geofencedemo.broadcast.ma");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            receiverContext.registerReceiver(fenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            receiverContext.registerReceiver(fenceReceiver, filter);
        }
    }

    private final BroadcastReceiver fenceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also admits connectivity broadcasts, which fail this equals check and are
            // ignored; requireNonNull throws if an intent carries no action.
            if (Objects.requireNonNull(action).equals("com.location.apis.geofencedemo.broadcast.ma")) {
                Bundle bundle = intent.getExtras();
                int status = Objects.requireNonNull(bundle).getInt("event");
                LogUtil.logInfo("AmapGeoFence-BroadcastReceiver", String.valueOf(status));
                switch (status) {
                    case 1:
                        statusCallback.onStatusChanged(1);
                        // 在范围内
                        break;
                    case 2:
                        statusCallback.onStatusChanged(2);
                        // 在范围外
                        break;
                    case 4:
                        // Example: after the location check reported 8, a stay event is forwarded
                        // as 8 instead of 4; with fenceStatus still 0 it is forwarded as 4.
                        int statusToReport = (fenceStatus == 8 || fenceStatus == 7) ?
                                fenceStatus : 4;
                        statusCallback.onStatusChanged(statusToReport);
                        // 停留在范围内
                        break;
                    default:
                        break;
                }

                if (geoFenceClient != null) {
                    geoFenceClient.a();
                }
            }
        }

    };

    public void requestLocation(LocationResultCallback callback) {
        // Each call builds its own location client from the bound context, so getInstance must
        // have run and that context must still be alive.
        AMapLocationClient mLocationClient = new AMapLocationClient(contextRef.get());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位场景为签到
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        mLocationOption.c(true);
        mLocationOption.d(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        mLocationClient.stopLocation();

        mLocationClient.startLocation();

        // 声明定位回调监听器
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // This log runs before the error check, so it also fires on failed fixes.
                LogUtil.logInfo("AmapGeoFence-", "激活定位" + amapLocation.getAdCode() + "-lat:" + amapLocation.getLatitude() + "lon:" + amapLocation.getLongitude());
                // 判断是否成功回传位置信息
                if (amapLocation.getErrorCode() == 0) {
                    if (callback == null) {
                        return;
                    }
                    // Reports 4 only when one of the two location tests passes and the stored
                    // TELDEVIO_KEY (default "N/A") does not start with "070707". Otherwise it
                    // reports 5.
                    if ((CoordinateConverter.isAMapDataAvailable(amapLocation.getLatitude(), amapLocation.getLongitude())
                            || amapLocation.getAdCode().equals("710000"))
                            && !StorageUtil.getPref("TELDEVIO_KEY", "N/A").startsWith("070707")) {
                        callback.onLocationResult(4);
                    } else {
                        callback.onLocationResult(5);
                    }
                } else {
                    // 发生错误时的处理逻辑
                    LogUtil.logDebug("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                    if (callback != null) {
                        // Error mapping: codes 4 and 13 give 7, code 12 gives 8, and any other
                        // error gives 6; a successful fix gives 4 or 5 above.
                        if (amapLocation.getErrorCode() == 4 ||amapLocation.getErrorCode() == 13) {
                            callback.onLocationResult(7);
                        }else
                        if (amapLocation.getErrorCode()==12){
                            callback.onLocationResult(8);
                        }else {
                            callback.onLocationResult(6);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives 4 or 5 after a successful fix and 6, 7 or 8 after a failed one; nothing is reported
     * when the callback is null.
     */
    public interface LocationResultCallback {
        void onLocationResult(int result);
    }

    /**
     * Receives 1 on entering, 2 on leaving, and 4, 7 or 8 for a stay event, depending on
     * fenceStatus.
     */
    public interface FenceStatusCallback {
        void onStatusChanged(int status);
    }

    /**
     * Call getInstance first so contextRef is bound. statusCallback is set before startFence
     * because the receiver calls it unguarded. Each call builds a new client and registers the
     * receiver anew, in place of the earlier registration.
     */
    public void startMonitoring(FenceStatusCallback callback) {
        instance.statusCallback = callback;
        geoFenceClient = new GeoFenceClient(contextRef.get());
        startFence();
    }

}
