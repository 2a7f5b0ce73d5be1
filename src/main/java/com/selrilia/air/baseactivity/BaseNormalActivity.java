/*
 * Base screen that works like BaseActivity but keeps no title layout field and offers no way to
 * hide the title bar, and its initViews is private. On each resume it finds the title and back
 * button, applies any title parked by setTitleText, and adjusts top padding when ScreenUtil asks
 * for it. In onCreate it keeps the display on, registers with ActivityCollector and subscribes a
 * GATT receiver, which onDestroy unregisters. A disconnect or pairing broadcast finishes the
 * screen and opens BtnMainActivity.
 */
package com.selrilia.air.baseactivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.protocol.ActivityCollector;
import app.ble.protocol.GattIntentFilters;
import app.ui.util.LogUtil;
import app.ui.util.ScreenUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.teldevio428.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Silences the lint warning for an activity class not declared in the manifest.
 */
@SuppressLint("Registered")
public class BaseNormalActivity extends AppCompatActivity {


    private TextView titleView;

    private ImageView backButton;
    /**
     * Holds a title set before the title view exists, and is cleared once shown.
     */
    private String pendingTitle;


    private void openActivity(Class aClass) {
        openActivityWithBundle(aClass, null);
    }

    private void openActivityWithBundle(Class targetActivity, Bundle bundle) {
        Intent intent = new Intent(this, targetActivity);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }


    /**
     * Private, so subclasses can't override or call it; it runs only from onResume.
     */
    private void initViews() {

        this.titleView = ((TextView) findViewById(R.id.public_title));
        // An empty pending title is neither applied nor cleared.
        if (pendingTitle != null && !pendingTitle.isEmpty()) {
            titleView.setText(pendingTitle);
            pendingTitle = null;
        }

        // Adds 80 px of top padding and sets the parent height to 180 px; the title's parent must
        // be a FrameLayout.
        if (ScreenUtil.needsTopPadding(this)) {
            titleView.setPadding(0, 80, 0, 0);
            FrameLayout parent = (FrameLayout) titleView.getParent();
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.height = 180;
        }
        this.backButton = ((ImageView) findViewById(R.id.public_back_btn));
        final LinearLayout titleLayout = ((LinearLayout) findViewById(R.id.base_title_layout));

        // Back finishes the screen with a slide-out transition to the right.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                //离开动画
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

            }
        });

    }

    protected void setTitleText(String text) {
        // Before the first onResume titleView is null, so the text waits in pendingTitle.
        if (this.titleView == null) {
            pendingTitle = text;
        } else {
            this.titleView.setText(text);
        }
    }


    /*
     *
     * gatt的订阅
     * */

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Both actions lead to the same result.
            if ("com.ma.ACTION_GATT_DISCONNECTED".equals(action)
                    || "com.ma.ACTION_GATT_NEED_PAIR".equals(action)) {
                finish();
                BaseNormalActivity.this.openActivity(BtnMainActivity.class);
                //离开动画
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logInfo("BaseNormalActivity", "onDestroy");
        unregisterReceiver(gattReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only API level 26 exactly gets the FullScreen theme, applied before super.onCreate.
        if (Build.VERSION.SDK_INT == 26)
            setTheme(R.style.FullScreen);

        super.onCreate(savedInstanceState);
        //亮屏常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActivityCollector.add(this);
        // Registered for the activity's lifetime; onDestroy unregisters it.
        registerReceiver(gattReceiver, GattIntentFilters.buildGattFilter());

    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtil.logWarn("注销EventBus");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the subclass has set its content view, so the title views can be found.
        initViews();
        MobclickAgent.onResume(this);
        LogUtil.logWarn("注册EventBus");

    }

}
