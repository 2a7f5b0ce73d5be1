/*
 * Shows a four-page swipeable intro with a row of dot indicators that follows the pager, then
 * leaves for the main screen or returns to the caller. onCreate fills the two drawable arrays, and
 * initViews builds the pager and an adapter around the still-empty guideViews list. initPages then
 * fills that list, attaches the adapter and calls initIndicators; the order matters because each
 * step reads what the previous one set. Swiping reaches selectIndicator through onPageSelected,
 * tapping a dot reaches it through onClick, and the enter button on the last page calls enterApp.
 */
package com.selrilia.air.activitymain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.ble.protocol.LanguageManager;
import app.ui.adapter.ViewListPagerAdapter;
import app.ui.util.DisplayChecker;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.teldevio428.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewListPagerAdapter pagerAdapter;
    private ArrayList<View> guideViews;
    /**
     * Exactly one dot is disabled at a time, the one at currentPosition; all the others stay
     * enabled.
     */
    private ImageView[] indicatorViews;
    private int currentPosition;
    private int[] guideImages;
    private int[] guideForegrounds;
    private boolean isFromSetting;

    /**
     * When opened from the settings menu, this only finishes and reveals the screen below.
     * Otherwise it starts the main screen first.
     */
    private void enterApp() {
        if(!isFromSetting){
            Intent intent = new Intent(this, BtnMainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 设置引导页
     */
    private void initPages() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        isFromSetting=getIntent().getBooleanExtra("isFromSetting",false);
        for (int i = 0; i < guideImages.length; i++) {
            View view = inflater.inflate(R.layout.guide_layout, null);
            LinearLayout guideLayout = (LinearLayout) view.findViewById(R.id.guide_layout);
            // On API 23 and up, when DisplayChecker allows it, the page uses the guideForegrounds
            // image as its foreground; otherwise it uses the guideImages image as its background.
            // Both arrays are indexed by i, so they must be the same length.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M&& DisplayChecker.isForegroundSupported(this)){
                guideLayout.setForeground(this.getDrawable(guideForegrounds[i]));
            }else {
                guideLayout.setBackgroundResource(guideImages[i]);
            }

            // Index 3 is the last of the four pages and the only one that shows the enter button,
            // so this number must follow any change to guideImages.
            if (i == 3) {
                LinearLayout enterLayout = (LinearLayout) view.findViewById(R.id.btn_enter_app);
                ImageView enterImage = (ImageView) view.findViewById(R.id.imv_guide);
                enterLayout.setVisibility(View.VISIBLE);
                enterImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterApp();
                    }
                });
            }
            guideViews.add(view);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        initIndicators();
    }

    /**
     * 初始化底部指示器
     */
    private void initIndicators() {
        LinearLayout llDot = (LinearLayout) findViewById(R.id.ll);
        indicatorViews = new ImageView[guideImages.length];
        ImageView mImageView = null;
        for (int i = 0; i < guideImages.length; i++) {
            // The ll layout must already hold at least guideImages.length ImageView children.
            // getChildAt returns null past the end, and the next line would then throw.
            mImageView = (ImageView) llDot.getChildAt(i);
            indicatorViews[i] = mImageView;
            indicatorViews[i].setEnabled(true);
            indicatorViews[i].setOnClickListener(this);
            indicatorViews[i].setTag(i);

        }
        currentPosition = 0;
        indicatorViews[currentPosition].setEnabled(false);
    }

    /**
     * 选中指定位置的指示器
     */
    private void selectIndicator(int position) {
        // Ignores out-of-range positions and the position already selected. A dot tap reaches here
        // twice, through onPageSelected and then onClick, and the second call stops at the
        // equality check.
        if (position < 0 || position > guideImages.length - 1 || currentPosition == position) {
            return;
        }
        indicatorViews[position].setEnabled(false);
        indicatorViews[currentPosition].setEnabled(true);

        currentPosition = position;
    }

    private void initViews() {
        guideViews = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewListPagerAdapter(guideViews);
    }

    /**
     * 左右滑动跳转到指定的位置
     */
    private void goToPage(int position) {
        if (position < 0 || position >= guideImages.length)
            return;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        //选中指定位置的指示器
        selectIndicator(position);

    }

    @Override
    public void onClick(View v) {
        // The tag was set to the dot's index in initIndicators.
        int position = (Integer) v.getTag();
        //左右滚动到指定位置
        goToPage(position);
        //选中指定位置的指示器
        selectIndicator(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only API 26 gets the FullScreen theme, and it is set before super.onCreate so it applies
        // to this window.
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O){
            setTheme(R.style.FullScreen);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        LanguageManager.init(this);
        guideImages = new int[]{R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};
        guideForegrounds = new int[]{R.drawable.main_bg_bt1,R.drawable.main_bg_bt2,R.drawable.main_bg_bt3,R.drawable.main_bg_bt4};
        initViews();
        initPages();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计时长

    }
}
