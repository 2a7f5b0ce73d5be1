/*
 * Splash screen that applies the saved language, plays a logo animation and then hands off to the
 * main screen or the guide. onCreate posts message 1000 to a main-looper handler with a 300 ms
 * delay. Handling it calls goToHome, which writes the device id into the shared device info and
 * starts a one-shot Timer. After another 1000 ms, that timer reads a stored int, opens
 * BtnMainActivity when it equals 37 and GuideActivity for any other value, and finishes this
 * activity. The logo animation is restarted from both onStart and onResume.
 */
package com.selrilia.air.activitymain;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import app.ble.protocol.LanguageManager;
import app.ui.util.FeatureChecker;
import app.ui.util.LogUtil;
import app.ui.util.SystemUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.appconfig.DeviceINfoSingleton;
import com.selrilia.teldevio428.R;
import com.richpath.RichPath;
import com.richpath.RichPathView;
import com.richpathanimator.AnimationBuilder;
import com.richpathanimator.AnimationListener;
import com.richpathanimator.RichPathAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {

    /**
     * Runs on the main thread. Code 1000 leads to the hand-off, 1001 only logs, and other codes do
     * nothing.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    goToHome();
                    break;
                }
                case 1001: {
                    goToGuide();
                    break;
                }

            }
            super.handleMessage(msg);
        }

    };


    /**
     * Animates the left, middle and right logo paths together over 700 ms, then chains a 300 ms
     * accelerating fill-colour change to opaque green. The listener sets each fill to 0, which is
     * fully transparent in ARGB.
     */
    private void startLogoAnimation() {
        RichPathView riv = (RichPathView) findViewById(R.id.ic_logo);
        riv.findAllRichPaths();
        final RichPath l = riv.findRichPathByName("part_left");
        final RichPath r = riv.findRichPathByName("part_right");
        final RichPath m = riv.findRichPathByName("part_mid");
        riv.findRichPathByName("txt_a");

        //创建动画
        AnimationBuilder avd = RichPathAnimator.animate(l, m, r);
        avd.values(new float[]{0.0f, 1.0f});
        avd.duration(700);
        avd.animationListener(new AnimationListener() {
            @Override
            public void onStart() {}
            @Override
            public void onStop() {
                //动画结束后设置自定义颜色
                l.setFillColor(0);
                r.setFillColor(0);
                m.setFillColor(0);
            }
        });

        //颜色渐变动画
        AnimationBuilder colorAnim = avd.andAnimate(l, m, r);//设置需要执行属性动画的path对象
        colorAnim.fillColor(new int[]{0xFF00FF00});
        colorAnim.interpolator(new AccelerateInterpolator());
        colorAnim.duration(300);
        colorAnim.start();
    }

    private void scheduleNextScreen() {
        DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setSuitId(SystemUtil.getDeviceId(this));
        LogUtil.logInfo(DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().toString());
        Timer timer = new Timer();
        // The task runs on the Timer's own thread, and timer.cancel ends that thread after this
        // single run.
        timer.schedule(new TimerTask() {
            public void run() {
                Intent intent = new Intent();
                int firstRunState = FeatureChecker.getInt(LoadingActivity.this, "isFirstin", "state");

                if (firstRunState == 37) {

                    intent.setClass(LoadingActivity.this, BtnMainActivity.class);
                } else {
                    intent.setClass(LoadingActivity.this, GuideActivity.class);
                }

                startActivity(intent);
                LoadingActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                LoadingActivity.this.finish();
                timer.cancel();
            }
        }, 1000);

    }

    /**
     * Reachable only through message 1001, and it only logs; the guide is launched from
     * scheduleNextScreen instead.
     */
    private void goToGuide() {
        LogUtil.logWarn("LoadingActivity", "goGuide");
    }


    private void goToHome() {
        scheduleNextScreen();
        LogUtil.logWarn("LoadingActivity", "goHome");
    }

    private void scheduleLaunch() {
        //延时启动
        handler.sendEmptyMessageDelayed(1000, 300);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O){
            setTheme(R.style.FullScreen);
        }
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, which throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs before setContentView so the layout is inflated with resources for the chosen
        // locale.
        reloadLanguage();
        setContentView(R.layout.activity_loading);
        LanguageManager.init(this);

        LinearLayout background = (LinearLayout) findViewById(R.id.launch_pic);
        getSharedPreferences("user", MODE_PRIVATE);


        scheduleLaunch();

    }

    private void reloadLanguage() {
        // Sets both the JVM default locale and the base context's resource configuration, then
        // clears cached layouts so later inflation uses the new locale.
        Locale forlang = LanguageManager.getLocale(this);
        LogUtil.logWarn("语言reloadLanguageAction", forlang.getLanguage());
        Locale.setDefault(forlang);
        Configuration config = new Configuration();
        config.locale = forlang;
        getBaseContext().getResources().updateConfiguration(config, null);
        getBaseContext().getResources().flushLayoutCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtil.logWarn("LoadingActivity", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        startLogoAnimation();
        MobclickAgent.onResume(this);//统计时长
        LogUtil.logWarn("LoadingActivity", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume both start the animation, so a fresh launch runs it twice back to
        // back.
        startLogoAnimation();
    }

}
