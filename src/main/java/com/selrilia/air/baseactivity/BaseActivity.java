/*
 * Base screen for subclasses. It keeps the display on, registers the activity with
 * ActivityCollector, reports pause and resume to analytics, and wires a shared title bar with a
 * back button. The title views are looked up in initViews on every onResume. A title set before
 * the first resume is therefore parked in pendingTitle and applied then. A GATT receiver
 * registered in onCreate and unregistered in onDestroy closes the screen and opens BtnMainActivity
 * when the link drops or pairing is needed.
 */
package com.selrilia.air.baseactivity;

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

public class BaseActivity extends AppCompatActivity {


    private TextView titleView;

    private ImageView backButton;
    /**
     * Holds a title set before the title view is found, and is cleared once applied.
     */
    private String pendingTitle;
    private LinearLayout titleLayout;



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
     * titleView stays null until the first onResume runs initViews, so early calls are deferred.
     */
    protected void setTitleText(String text) {
        if (titleView == null) {
            pendingTitle = text;
        } else {
            titleView.setText(text);
        }
    }


    //外部调用，隐藏titleView
    protected void setTitleLayoutVisible(boolean visible) {
        // Only hides the layout; passing true does nothing. titleLayout is null before the first
        // onResume.
        if (!visible) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a layout with these ids; runs on each resume, re-finding views and re-attaching the
     * back listener.
     */
    protected void initViews() {
        this.titleView = ((TextView) findViewById(R.id.public_title));
        // An empty pending title is neither applied nor cleared.
        if (pendingTitle != null && !pendingTitle.isEmpty()) {
            titleView.setText(pendingTitle);
            pendingTitle = null;
        }

        // Adds 80 px of top padding and sets the parent height to 180 px; the title's parent must
        // be a FrameLayout or the cast fails.
        if (ScreenUtil.needsTopPadding(this)) {
            titleView.setPadding(0, 80, 0, 0);
            FrameLayout parent = (FrameLayout) titleView.getParent();
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            layoutParams.height = 180;
        }
        this.backButton = ((ImageView) findViewById(R.id.public_back_btn));
        this.titleLayout = ((LinearLayout) findViewById(R.id.base_title_layout));

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                //离开动画
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }


    /*
     *
     * gatt的订阅
     * */

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A disconnect and a pairing request are handled the same way.
            if ("com.ma.ACTION_GATT_DISCONNECTED".equals(action)
                    || "com.ma.ACTION_GATT_NEED_PAIR".equals(action)) {
                finish();
                BaseActivity.this.openActivity(BtnMainActivity.class);
                //离开动画
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logInfo("BaseActivity", "onDestroy");
        unregisterReceiver(gattReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only API level 26 exactly gets the FullScreen theme, set before super.onCreate so it
        // applies when the window is created.
        if (Build.VERSION.SDK_INT == 26)
            setTheme(R.style.FullScreen);

        super.onCreate(savedInstanceState);
        //亮屏常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActivityCollector.add(this);
        // Paired with the unregister in onDestroy; each instance receives GATT broadcasts for its
        // whole lifetime.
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
        // The views are set up here rather than in onCreate, so subclasses can set their content
        // view in their own onCreate first.
        initViews();
        MobclickAgent.onResume(this);
        LogUtil.logWarn("注册EventBus");

    }


}
