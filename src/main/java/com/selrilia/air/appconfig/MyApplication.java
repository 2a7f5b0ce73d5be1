/*
 * Sets up process-wide services once at application start. It stores itself as the static instance
 * and starts a location request whose callback sets Config.isInChina. It then initializes Realm,
 * creates the app directories, installs the OkHttp client used by OkHttpUtils, binds StorageUtil's
 * preferences and initializes analytics.
 */
package com.selrilia.air.appconfig;

import android.app.Application;

import app.geofence.GeoFenceManager;
import app.ui.util.LogUtil;
import app.ui.util.StorageUtil;

import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;


public class MyApplication extends Application {
    private static MyApplication instance;

    public MyApplication() {
    }

    /**
     * Throws until onCreate has stored the instance, so it can't be used from code that runs
     * before the application is created.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            throw new NullPointerException("instance is null");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        LogUtil.logDebug("MyApplication", "onCreate-super");
        super.onCreate();
        LogUtil.logDebug("MyApplication", "onCreate");
        // Keeps the first instance stored; a later call leaves it unchanged.
        if (instance == null) {
            MyApplication.instance = this;
        }

        //判断服务器
        GeoFenceManager.getInstance(getApplicationContext(), null).requestLocation(new GeoFenceManager.LocationResultCallback() {

            @Override
            public void onLocationResult(int result) {
                // Only results 4 and 5 change the flag; any other result leaves its previous
                // value.
                switch (result) {
                    case 4:
                        Config.isInChina = true;
                        break;
                    case 5:
                        Config.isInChina = false;
                        break;
                }
            }
        });




        // Must run before any Realm.getDefaultInstance call, including the eager singletons
        // DeviceINfoSingleton and RealmSingleton on their first access.
        Realm.init(this);

        //创建工作目录
        StorageUtil.createAppDirs();

        //网络框架初始化
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("网络"))
                .build();
        // Both timeouts are 10000 ms, which is 10 seconds, and every request passes through the
        // logging interceptor.
        OkHttpUtils.initClient(okHttpClient);

        // Assigned here from outside StorageUtil, so preference access through StorageUtil relies
        // on onCreate having reached this line.
        StorageUtil.prefs = getSharedPreferences("TELDEVIO", MODE_PRIVATE);

        //获取当天日期
        Calendar scheduledDate = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String date = formatter.format(scheduledDate.getTime());

        //统计初始化
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

    }


    @Override
    public void onTerminate() {
        LogUtil.logWarn("MyApplication", "onTerminate");
        super.onTerminate();

    }


}
