/*
 * Base activity for the main screens: it registers each instance with ActivityCollector, reports
 * resume and pause to the analytics agent, and on every start checks coarse location permission,
 * requesting location and storage permission with request code 1 when it is missing. Permission
 * outcomes go to the optional permissionListener field, both from that start-time check and from
 * onRequestPermissionsResult, and each is checked again through a SystemUtil callback. The back
 * key goes through a two-press exit guarded by a static flag, and a declined Bluetooth-enable
 * request closes the screen.
 */
package com.selrilia.air.activitymain.btnMain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.protocol.ActivityCollector;
import app.ui.util.FeatureChecker;
import app.ui.util.LogUtil;
import app.ui.util.SystemUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.ble.BLEService;
import com.selrilia.teldevio428.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面基类
 */
@SuppressLint("Registered")
public class MainBaseActivity extends AppCompatActivity{


    /**
     * Static, so it is shared by all instances; true only during the two-second window after the
     * first back press, and reset by a Timer thread.
     */
    private static  Boolean isQuit = false;


    /**
     * Optional observer assigned outside this class; every notification checks it for null first,
     * so leaving it unset just skips those reports.
     */
    PermissionResultListener permissionListener;

    /**
     * Reports the permission state twice. First it reports synchronously from checkSelfPermission,
     * to permissionListener and then to listener. Then it reports again from SystemUtil's
     * callback, where denied is inverted into granted. Callers must therefore tolerate repeated,
     * possibly differing results.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkLocationPermission(final PermissionResultListener listener) {

        int checkCoarseLocationPermission = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            LogUtil.logDebug("checkPermissionMix", "initEvent"+ checkCoarseLocationPermission);

        if (checkCoarseLocationPermission != PackageManager.PERMISSION_GRANTED)
        {
            if(null!=permissionListener)
                permissionListener.onResult(false);

            listener.onResult(false);

            LogUtil.logWarn("checkPermissionMix-Result-", "PERMISSION_DENIED");
        }
        else
            {
                if(null!=permissionListener)
                            permissionListener.onResult(true);
                        listener.onResult(true);

                LogUtil.logDebug("checkPermissionMix", "PERMISSION_GRANTED");
            }
        SystemUtil.checkCoarseLocationPermission(new SystemUtil.PermissionCallback() {
            @Override
            public void onResult(boolean denied) {
                LogUtil.logWarn("checkPermissionMix-Sr-", denied + "");

                if (denied) {
                    if(null!=permissionListener)
                        permissionListener.onResult(false);
                } else {
                    if(null!=permissionListener)
                        permissionListener.onResult(true);
                }
                listener.onResult(!denied);
            }
        });
}

    interface PermissionResultListener {
        void onResult(boolean granted);
    }


       @Override
    protected void onCreate(Bundle savedInstanceState) {

         // The theme must be set before super.onCreate builds the window; it is applied only on
         // API 26 exactly.
         if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setTheme(R.style.FullScreen);
        }

        super.onCreate(savedInstanceState);

            //--------------添加  清理全部activity  start-----------------
        ActivityCollector.add(this);
        //--------------添加  清理全部activity  end-----------------

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Guards the grantResults[0] reads below when the result array comes back empty.
        if (grantResults.length < 1) {
            return;
        }
        LogUtil.logWarn("checkPermissionMix-Result", requestCode + "--" + grantResults[0] + "--" + grantResults.length);

        // Only request code 1, the one onStart uses, is handled here. Only the first grant result,
        // coarse location, decides the outcome, so a refused storage permission alone still
        // reports granted.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if(null!=permissionListener)
                        permissionListener.onResult(false);

                LogUtil.logWarn("checkPermissionMix-Result-", "PERMISSION_DENIED");
            } else {
                if(null!=permissionListener)
                        permissionListener.onResult(true);

                LogUtil.logWarn("checkPermissionMix-Result-", "PERMISSION_GRANTED");
            }
            SystemUtil.checkCoarseLocationPermission(new SystemUtil.PermissionCallback() {
                @Override
                public void onResult(boolean denied) {
                    LogUtil.logWarn("checkPermissionMix-log-", denied + "");

                    if (denied) {
                            if(null!=permissionListener)
                                permissionListener.onResult(false);
                    } else {
                        if(null!=permissionListener)
                                permissionListener.onResult(true);
                    }
                    SystemUtil.clearLogcat();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
                  /*友盟统计*/
                MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        /*友盟统计*/
                MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logWarn("checkPermissionMix-onStart()", "回调" + permissionListener);
        // Runs on every start, so coming back from the system permission dialog runs the check
        // again. Any not-granted report issues a new request for both permissions with code 1.
        checkLocationPermission(new PermissionResultListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                }
            }
        });
    }

    void showMessage(String s) {
        ToastUtil.showCustomToastLong(this, s);
    }

    void markFirstRun() {
        // Writes 37 under isFirstin/state only when a different value is stored, so calls after
        // the first change nothing.
        if (FeatureChecker.getInt(this, "isFirstin", "state") != 37) {
            FeatureChecker.putInt(this, "isFirstin", "state", 37);
        }
    }

    // 两秒内再按一次返回键退出程序
    private void exitByDoubleClick() {
        // A first press shows the hint and arms the flag, and a TimerTask clears it after 2000 ms.
        // A second press inside that window shows the shut-down message, finishes, and ends the
        // process with System.exit(0).
        if (!isQuit) {
            isQuit = true;
            Toast.makeText(this, getString(R.string.press_again_to_quit), Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isQuit = false;
                }
            }, 2000L);
        } else {
            ToastUtil.showCustomToastLong(this, getString(R.string.manual_to_shut_down_bluetooth));
            onDestroy();
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("777777777777777777777777777-\u5728\u8fd9\u513f\u6267\u884c\u4e86\u4e3b\u9875\u7684onDestroy()-super\u524d");
        // Every destroy records latest under PASS_VERSION/isHasNew before the framework teardown
        // runs.
        FeatureChecker.putString(getApplicationContext(), "PASS_VERSION", "isHasNew", "latest");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the double-press handler. Every key returns false, and super.onKeyDown is
        // never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByDoubleClick();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logWarn("onActivityResult", "requestCode" + requestCode + "resultCode" + resultCode);
        //  用户不同意打开蓝牙 点击拒绝 ---关闭退出
        if (requestCode == BLEService.REQUEST_ENABLE_BT && resultCode != Activity.RESULT_OK) {

            // Reached when the Bluetooth enable request returns anything other than RESULT_OK,
            // including a cancel; the screen then closes.
            Toast.makeText(this, getString(R.string.ble_not_open), Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
