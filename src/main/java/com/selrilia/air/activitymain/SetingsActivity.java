/*
 * Settings menu in which each row gets a SettingClickListener whose number selects the activity to
 * open with a slide-in transition. From onCreate to onDestroy, a receiver listens for two
 * Bluetooth GATT broadcast actions and sends the user to the main screen when either arrives; the
 * Back key does the same. A debug screen opens on a long press of the version row, but only while
 * the hidden text view is being held, which debugTouched tracks. Each onResume zeroes two BleState
 * indices and shows the update tip when the stored flag says so.
 */
package com.selrilia.air.activitymain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.protocol.BleState;
import app.ble.protocol.LanguageManager;
import app.ui.util.FeatureChecker;
import app.ui.util.LogUtil;
import app.ui.util.ScreenUtil;
import app.update.AppUpdater;

import com.selrilia.air.GM.GuideOne;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.activitysetting.BleActivity;
import com.selrilia.air.activitysetting.ColorPickerWheel;
import com.selrilia.air.activitysetting.GjDebugNew;
import com.selrilia.air.activitysetting.GjsetingActivity;
import com.selrilia.air.activitysetting.HeightDebug;
import com.selrilia.air.activitysetting.LanguageSwitchActivity;
import com.selrilia.air.activitysetting.SimpleModeSetting;
import com.selrilia.air.activitysetting.VersionAty;
import com.selrilia.air.activitysetting.YlscroperActivity;
import com.selrilia.teldevio428.R;
import com.umeng.analytics.MobclickAgent;

public class SetingsActivity extends AppCompatActivity {


    /**
     * Incremented by action 10 on the hidden view and reset to 0 on every pause.
     */
    private int hideClickCount = 0;
    /**
     * True from ACTION_DOWN to ACTION_UP on the hidden view, so it limits the version long press
     * to times when that view is held.
     */
    private boolean debugTouched = false;
    private TextView versionTip;
    /**
     * Read once from the launching intent's isauto extra, defaulting to false, and forwarded only
     * to the advanced settings screen.
     */
    private boolean autoStart;
    /**
     * Set by action 5 and cleared only in onDestroy. After the guide has been opened, every later
     * launch from this instance also carries isFromSetting.
     */
    private boolean fromSetting;


    private final BroadcastReceiver gattReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if ("com.ma.ACTION_GATT_DISCONNECTED".equals(action) || "com.ma.ACTION_GATT_NEED_PAIR".equals(action)) {           //连接断开或需要配对时返回主界面
                        // Starts the main screen without finishing this one.
                        startActivity(new Intent(SetingsActivity.this, BtnMainActivity.class));
                        SetingsActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                }
            };

    /**
     * These two actions must match the strings tested in gattReceiver.onReceive.
     */
    private static IntentFilter buildGattFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.ma.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.ma.ACTION_GATT_NEED_PAIR");
        return filter;
    }

    private void initViews() {
        final RelativeLayout heightModelBtn = (RelativeLayout) findViewById(R.id.seting_height_model_btn);
        // Each number passed here must match a case in SettingClickListener.onClick; an unmatched
        // number makes the row do nothing.
        heightModelBtn.setOnClickListener(new SettingClickListener(1));


        //预览
        final RelativeLayout ylscroperBtn = (RelativeLayout) findViewById(R.id.seting_yl_scroper_btn);
        ylscroperBtn.setOnClickListener(new SettingClickListener(2));


        //高级设置
        final RelativeLayout gjsetingBtn = (RelativeLayout) findViewById(R.id.seting_gj_seting_btn);
        gjsetingBtn.setOnClickListener(new SettingClickListener(3));



        //设置-蓝牙选择
        final RelativeLayout bleBtn = (RelativeLayout) findViewById(R.id.seting_ble);
        bleBtn.setOnClickListener(new SettingClickListener(4));


        //新手指导
        final RelativeLayout guide = (RelativeLayout) findViewById(R.id.seting_guide);
        guide.setOnClickListener(new SettingClickListener(5));


        //个性化设置
        final RelativeLayout personalityBtn = (RelativeLayout) findViewById(R.id.seting_personality_seting_btn);
        personalityBtn.setOnClickListener(new SettingClickListener(6));


        //版本
        final RelativeLayout versionBtn = (RelativeLayout) findViewById(R.id.seting_version_text_btn);
        versionBtn.setOnClickListener(new SettingClickListener(7));

        // Always returns true, which consumes the long press so the action 7 click listener does
        // not also fire, whether or not the debug screen opens.
        versionBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (debugTouched) {
                    Intent intent = new Intent(SetingsActivity.this, GjDebugNew.class);
                    startActivity(intent);
                    SetingsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                return true;
            }
        });

        versionTip = (TextView) findViewById(R.id.tv_version_tip);
        final TextView versionNumber = (TextView) findViewById(R.id.tv_version_show);
        // The version name is shown prefixed with "V".
        String version = AppUpdater.getVersionName(getApplicationContext());
        versionNumber.setText("V" + version);

        //高度校准
        final RelativeLayout heightDebug = (RelativeLayout) findViewById(R.id.seting_height_debug);
        heightDebug.setOnClickListener(new SettingClickListener(8));

        //debug
        final RelativeLayout debug = (RelativeLayout) findViewById(R.id.seting_debug);
        debug.setOnClickListener(new SettingClickListener(9));


        final TextView hide = (TextView) findViewById(R.id.btn_hide);
        hide.setOnClickListener(new SettingClickListener(10));

        // Returns false so the click listener for action 10 still receives the gesture.
        hide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        debugTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        debugTouched = false;
                        break;
                }

                return false;
            }
        });

        RelativeLayout languageLayout = (RelativeLayout) findViewById(R.id.language_setting);
        languageLayout.setOnClickListener(new SettingClickListener(11));

        LogUtil.logDebug("屏幕高：" + ScreenUtil.getScreenHeight(this) + "屏幕宽：" + ScreenUtil.getScreenWidth(this));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only API 26 gets the FullScreen theme, applied before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setTheme(R.style.FullScreen);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setings);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LanguageManager.init(this);
        // Registered here and unregistered in onDestroy, so broadcasts are handled even while a
        // child settings screen is in front.
        registerReceiver(gattReceiver, buildGattFilter());

        Intent intent = getIntent();
        autoStart = intent.getBooleanExtra("isauto", false);


        initViews();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(gattReceiver);
        fromSetting = false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the main screen instead of finishing and is consumed here; other keys go
        // on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, BtnMainActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtil.logDebug("清零");

        hideClickCount = 0;

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计时长

        // Both indices go back to 0 whenever this screen returns to the front.
        BleState.maxPressureIndex = 0;
        BleState.minPressureIndex = 0;
        LogUtil.logDebug("版本信息" + FeatureChecker.getString(getApplicationContext(), "PASS_VERSION", "isHasNew", "latest"));
        // The tip shows only when the stored value equals "hasNew". INVISIBLE rather than GONE
        // keeps its layout space.
        if (FeatureChecker.getString(getApplicationContext(), "PASS_VERSION", "isHasNew", "latest").equals("hasNew")) {
            versionTip.setVisibility(View.VISIBLE);
        } else {
            versionTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An inner class, so it reads autoStart and writes fromSetting and hideClickCount on the
     * enclosing activity.
     */
    class SettingClickListener implements View.OnClickListener {

        private final int action;


        SettingClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Stays null for action 10 and for any unlisted number, so no activity is started.
            Class clazz = null;
            boolean putAutoStart = false;
            switch (action) {
                case 1:
                    clazz = SimpleModeSetting.class;
                    break;
                case 2:
                    clazz = YlscroperActivity.class;
                    break;
                case 3:
                    clazz = GjsetingActivity.class;
                    putAutoStart = true;
                    break;
                case 4:
                    clazz = BleActivity.class;
                    break;
                case 5:
                    clazz = GuideActivity.class;
                    fromSetting = true;
                    break;
                case 6:
                    clazz = ColorPickerWheel.class;
                    break;
                case 7:
                    // The version row both starts an update check and opens the version screen.
                    AppUpdater updater = new AppUpdater(SetingsActivity.this, 3);
                    updater.checkUpdate();
                    clazz = VersionAty.class;
                    break;
                case 8:
                    clazz = HeightDebug.class;
                    break;
                case 9:
                    clazz =  GuideOne.class;
                    break;
                case 10:
                    hideClickCount++;
                    break;
                case 11:
                    clazz = LanguageSwitchActivity.class;
                    break;

            }

            if (clazz != null) {
                Intent intent = new Intent(SetingsActivity.this, clazz);
                // putAutoStart is true only for action 3, so only advanced settings receives
                // isauto.
                if (putAutoStart) intent.putExtra("isauto", autoStart);
                // GuideActivity reads this extra and, when it is true, finishes without starting
                // the main screen.
                if (fromSetting)
                    intent.putExtra("isFromSetting", fromSetting);
                SetingsActivity.this.startActivity(intent);

                SetingsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

        }
    }
}
