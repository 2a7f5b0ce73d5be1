/*
 * Shows four live height readings received over BLE as numbers and bars, sends movement commands
 * while buttons are held, and saves the current heights as the numbered mode. Broadcasts carrying
 * bytes go from bleReceiver to dataHandler, which picks a frame type by bytes 2 and 3. One type
 * updates modelPointBar. Another converts four raw bytes into values stored in BleState and posts
 * one runnable per position to barHandler, and a third reports a save result. barHandler maps each
 * value to text and bar progress, flags out-of-range positions and runs a 600 ms Timer that
 * flashes flagged numbers red and white. onCreate must set up the views before the handlers touch
 * them, and onDestroy removes runnables, cancels the timer and unregisters the receiver.
 */
package com.selrilia.air.activitysetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.geofence.SmoothScrollRunnable;
import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.ble.protocol.GattIntentFilters;
import app.dialog.LoadingDialog;
import app.ui.view.ViewScaler;
import app.ui.util.HexUtil;
import app.ui.util.LogUtil;
import app.air.core.util.MessageUtil;
import app.ui.util.ScreenUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.drawview.RectHeightBarNew;
import com.selrilia.air.drawview.RectModelPointBarNew;
import com.selrilia.air.drawview.RectProcessbarNew;
import com.selrilia.teldevio428.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is also the touch listener for every movement button, so one onTouch handles press
 * and release for all sixteen of them.
 */
public class HeightTestt extends BaseActivity implements View.OnTouchListener{
    /**
     * Static flag, set true in onCreate and false in onDestroy, so it can be read without a
     * reference to the activity.
     */
    public static boolean isActive ;
    /**
     * Mode number taken from the "button" extra; it picks the confirm command in onCreate, the
     * save command in sendModeCommand and the number shown in the save toasts.
     */
    private int mode;
    /**
     * Static, so these hold the views of the most recently created instance; barHandler,
     * dataHandler and the blink timer's UI runnables all write to them.
     */
    private static TextView leftUpText,leftDownText, rightUpText,rightDownText ;
    /**
     * heightBar gets the four live values from barHandler; modelPointBar gets the saved-mode
     * values from 0x37 frames in dataHandler.
     */
    private static RectHeightBarNew heightBar;
    private static RectModelPointBarNew modelPointBar;
    /**
     * selectImage shows the mode chosen in onCreate; saveImage is the control that starts the save
     * check.
     */
    private ImageView selectImage,saveImage;
    private ImageButton baseUp1Button,baseUp2Button,baseUp3Button,baseUp4Button;
    private ImageButton baseDown1Button,baseDown2Button,baseDown3Button,baseDown4Button;
    private ImageButton rearAllUpButton,rearAllDownButton,frontAllUpButton,frontAllDownButton,
            frontLeftButton,frontRightButton,rearLeftButton,rearRightButton;
    /**
     * Pixel size computed once in onCreate and applied again on every update, because each update
     * path calls setTextSize itself.
     */
    private float textSize;
    private Vibrator vibrator;
    //数字是否超出范围变红标识
    private boolean leftUpOutOfRange = false;
    private boolean leftDownOutOfRange = false;
    private boolean rightUpOutOfRange = false;
    private boolean rightDownOutOfRange = false;
    /**
     * Null while no timer runs; barHandler creates one only when it is null, so at most one Timer
     * exists. It is cancelled and nulled when all four flags are clear, or in onDestroy.
     */
    private Timer blinkTimer = null;//闪烁定时器
    /**
     * One-element array flipped by the timer thread: 0 makes the next tick paint flagged numbers
     * red, 1 makes it paint them white.
     */
    private final int blinkState[] = {0};//闪烁颜色标识符

    /**
     * Runs on the main looper, so its view changes happen on the UI thread. Each message carries a
     * position code in what (71, 721, 73 or 74) and a raw value in arg1, which is checked for
     * no-signal, then mapped onto 0 to 99, then shown.
     */
    private final Handler barHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean outOfRange = false;
            switch (msg.what) {
                //左前
                case 71:
                    // (byte) 0xf4 widens to the int -12, so this matches arg1 of 111 or -12. The
                    // no-signal flags are static fields of RectProcessbarNew, so every reader sees
                    // the same state.
                    RectProcessbarNew.noSignalFirst = msg.arg1 == 111 || msg.arg1 == (byte) 0xf4;
                    break;
                //左后
                case 721:
                    RectProcessbarNew.noSignalSecond = msg.arg1 == 111 || msg.arg1 == (byte) 0xf4;
                    break;
                //右前
                case 73:
                    RectProcessbarNew.noSignalThird = msg.arg1 == 111 || msg.arg1 == (byte) 0xf4;
                    break;
                //右后
                case 74:
                    RectProcessbarNew.noSignalFourth = msg.arg1 == 111 || msg.arg1 == (byte) 0xf4;
                    break;
            }
            // Maps arg1 onto 0 to 99: 3 or less becomes 0 and 94 or more becomes 99, both marked
            // out of range. Values between are scaled, e.g. 50 gives rint(48 × 1.07) = rint(51.36)
            // = 51, and 93 gives rint(97.37) = 97. A no-signal value of -12 or 111 also lands in
            // an out-of-range branch.
            if (msg.arg1 <= 3) {
                outOfRange = true;
                msg.arg1 = 0;
            } else if (msg.arg1 < 94) {
                msg.arg1 = (int) (Math.rint((msg.arg1 - 2) * 1.07));
            } else {
                outOfRange = true;
                msg.arg1 = 99;
            }
            // outOfRange是否超出范围
            if (outOfRange) {
                if (blinkTimer == null) {
                    LogUtil.logDebug("新建了");
                    blinkTimer = new Timer();
                    // First tick after 600 ms and then every 600 ms, on the Timer's own thread, so
                    // colour changes go through runOnUiThread while blinkState is flipped on the
                    // timer thread right after posting.
                    blinkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //顺序 左前 左后 右前 右后
                            LogUtil.logDebug("新建了变色主A"+leftUpOutOfRange+leftDownOutOfRange+rightUpOutOfRange+rightDownOutOfRange);
                            if (blinkState[0] == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.logDebug("新建了变色主0"+leftUpOutOfRange+leftDownOutOfRange+rightUpOutOfRange+rightDownOutOfRange);

                                        // Only flagged positions change colour; positions in range
                                        // keep the white set by the handler.
                                        if (leftUpOutOfRange ){
                                        leftUpText.setTextColor(Color.RED);
                                        leftUpText.postInvalidate();}
                                        if (leftDownOutOfRange )leftDownText.setTextColor(Color.RED);
                                        if (rightUpOutOfRange )rightUpText.setTextColor(Color.RED);
                                        if (rightDownOutOfRange )rightDownText.setTextColor(Color.RED);

                                    }

                                });
                                blinkState[0] = 1;
                            } else if (blinkState[0] == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.logDebug("新建了变色主1"+leftUpOutOfRange+leftDownOutOfRange+rightUpOutOfRange+rightDownOutOfRange);

                                        if (leftUpOutOfRange){
                                        leftUpText.setTextColor(Color.WHITE);
                                        leftUpText.postInvalidate();}
                                        if (leftDownOutOfRange)leftDownText.setTextColor(Color.WHITE);
                                        if (rightUpOutOfRange)rightUpText.setTextColor(Color.WHITE);
                                        if (rightDownOutOfRange)rightDownText.setTextColor(Color.WHITE);
                                    }
                                });

                                blinkState[0] = 0;
                            }
                        }
                    }, 600, 600);
                }
            } else {
                //闪烁计时器不为空，且四个高度柱全部回到范围内，停止定时器闪烁
                if(! leftUpOutOfRange && !leftDownOutOfRange && !rightUpOutOfRange && !rightDownOutOfRange ) {
                    // The flags tested here still hold what earlier messages left, because this
                    // message's own flag is updated in the switch below. A position coming back
                    // into range therefore lets the timer stop only on a later in-range message.
                    if (blinkTimer != null) {
                        blinkTimer.cancel();
                        blinkTimer = null;
                    }
                }
            }

            // Second pass, with arg1 now on the 0 to 99 scale. A no-signal position shows "--" and
            // keeps its flag and colour. Otherwise the flag follows outOfRange, an in-range value
            // resets the colour to white, and the text shows the formatted value of 99 minus arg1,
            // e.g. arg1 51 shows 48.
            switch (msg.what) {
                case 71:
                    leftUpText.invalidate();
                    if (RectProcessbarNew.noSignalFirst){
                        leftUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        leftUpText.setGravity(Gravity.CENTER);
                        leftUpText.setText("--");
                    }
                    else {
                        if (outOfRange){
                            leftUpOutOfRange =true;
                        }else {
                            leftUpOutOfRange =false;
                            leftUpText.setTextColor(Color.WHITE);

                        }
                        leftUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        leftUpText.setGravity(Gravity.CENTER);
                        leftUpText.setText(HexUtil.formatInt(99-msg.arg1));
                    }
                    // Each case posts its position's runnable twice: through the text view after
                    // 30 ms and through heightBar after 20 ms.
                    leftUpText.postDelayed(leftUpRunnable, 30);
                    heightBar.invalidate();
                    // The bar gets the 0 to 99 value, not the 99-minus value shown as text;
                    // setProgress, setProgress2, setProgress3 and setProgress4 serve codes 71,
                    // 721, 73 and 74.
                    heightBar.setProgress(msg.arg1);
                    heightBar.postDelayed(leftUpRunnable, 20);
                    break;
                case 721:
                    leftDownText.invalidate();
                    if (RectProcessbarNew.noSignalSecond) {
                        leftDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        leftDownText.setGravity(Gravity.CENTER);
                        leftDownText.setText("--");
                    }
                    else {
                        if (outOfRange){
                            leftDownOutOfRange =true;
                        }else {
                            leftDownOutOfRange =false;
                            leftDownText.setTextColor(Color.WHITE);
                        }
                        leftDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//转换成像素显示
                        leftDownText.setGravity(Gravity.CENTER);
                        leftDownText.setText(HexUtil.formatInt(99-msg.arg1));
                    }
                    leftDownText.postDelayed(leftDownRunnable, 30);
                    heightBar.invalidate();
                    heightBar.setProgress2(msg.arg1);
                    heightBar.postDelayed(leftDownRunnable, 20);
                    break;
                case 73:
                    if (RectProcessbarNew.noSignalThird) {
                        rightUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        rightUpText.setGravity(Gravity.CENTER);
                        rightUpText.setText("--");
                    }
                    else {
                        if (outOfRange){
                            rightUpOutOfRange =true;
                        }else {
                            rightUpOutOfRange =false;
                            rightUpText.setTextColor(Color.WHITE);
                        }
                        rightUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//转换成像素显示
                        rightUpText.setGravity(Gravity.CENTER);
                        rightUpText.setText(HexUtil.formatInt(99-msg.arg1));
                    }
                    rightUpText.invalidate();
                    rightUpText.postDelayed(rightUpRunnable, 30);
                    heightBar.invalidate();
                    heightBar.setProgress3(msg.arg1);
                    heightBar.postDelayed(rightUpRunnable, 20);
                    break;
                case 74:
                    if (RectProcessbarNew.noSignalFourth) {
                        rightDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//转换成像素显示
                        rightDownText.setGravity(Gravity.CENTER);
                        rightDownText.setText("--");
                    }
                    else {
                        if (outOfRange){
                            rightDownOutOfRange =true;
                        }else {
                            rightDownOutOfRange =false;
                            rightDownText.setTextColor(Color.WHITE);
                        }
                        rightDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//转换成像素显示
                        rightDownText.setGravity(Gravity.CENTER);
                        rightDownText.setText(HexUtil.formatInt(99-msg.arg1));
                    }
                    rightDownText.invalidate();
                    rightDownText.postDelayed(rightDownRunnable, 30);
                    heightBar.invalidate();
                    heightBar.setProgress4(msg.arg1);
                    heightBar.postDelayed(rightDownRunnable, 20);
                    break;
            }
        }
    };
    /**
     * 接收数据的Handler，处理模式跳转和下一页传递状态等等
     * 此Handler处理高度板返回的数据 设置高度板模式后返回的数据
     */
    private final Handler dataHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj == null) return;//如果数据为空则返回

                    byte datas[] = (byte[]) msg.obj;//取数据

                    if (datas.length < 6){

                        return ;
                    }
                    //第2位是功能部传过来的数据
                    switch (datas[2]) {

                        case 0x32://下位机传递消息给键盘
                            // Byte 3 picks the payload: 0x37 carries the saved-mode marks and
                            // needs 9 bytes, 0x36 carries the live heights and needs 11.
                            if (datas[3] == 0x37) {
                                //如果数据长度小于9则退出
                                if (datas.length < 9) {
                                    return;
                                }
                                // Masking with 0xff reads each byte as 0 to 255 instead of a
                                // negative number. Index 7 feeds the second value and index 6 the
                                // third, so the four positions read bytes 5, 7, 6, 8.
                                float h1 = (datas[5] & 0xff);
                                float h2 = (datas[7] & 0xff);
                                float h3 = (datas[6] & 0xff);
                                float h4 = (datas[8] & 0xff);

                               // Subtracts 0x1A (26), divides by 206 and scales to percent,
                               // truncating toward zero: 129 gives (103 / 206) × 100 = 50, 232
                               // gives 100, 255 gives 111, and bytes of 23 or less give negative
                               // values.
                               int modelH1 = (int) (((h1 - 0x1A) / 206) * 100);
                               int modelH2 = (int) (((h2 - 0x1A) / 206) * 100);
                               int modelH3 = (int) (((h3 - 0x1A) / 206) * 100);
                               int modelH4 = (int) (((h4 - 0x1A) / 206) * 100);
                                Log.e("heightModel",modelH1+","+modelH2+","+modelH3+","+modelH4);

                                // modelPointBar gets the percentages as computed, without the
                                // 99-minus flip applied to live values.
                                modelPointBar.setProgress(modelH1);
                                modelPointBar.setProgress2(modelH2);
                                modelPointBar.setProgress3(modelH3);
                                modelPointBar.setProgress4(modelH4);
                                modelPointBar.invalidate();
                            } else if (datas[3] == 0x36) {
                                //如果数据长度小于11则退出
                                if (datas.length < 11) {
                                    return;
                                }
                                heightBar.invalidate();
                                leftUpText.invalidate();
                                leftDownText.invalidate();
                                rightUpText.invalidate();
                                rightDownText.invalidate();
                                //左上 左下 右上 右下
                                float h1 = (datas[5] & 0xff);
                                float h2 = (datas[7] & 0xff);
                                float h3 = (datas[6] & 0xff);
                                float h4 = (datas[8] & 0xff);

                                Log.i("height_bar_recieve", "高度:" + h1 + "--" + h2 + "--" + h3 + "--" + h4);
                                // Live values are stored as 99 minus the percentage: byte 129
                                // gives 99 - 50 = 49, byte 255 gives 99 - 111 = -12, and byte 0
                                // gives 99 - (-12) = 111, the same two values barHandler tests for
                                // no signal.
                                int leftUp = 99 - (int) (((h1 - 0x1A) / 206) * 100);
                                int leftDown = 99 - (int) (((h2 - 0x1A) / 206) * 100);
                                int rightUp = 99 - (int) (((h3 - 0x1A) / 206) * 100);
                                int rightDown = 99 - (int) (((h4 - 0x1A) / 206) * 100);
                                Log.i("height_bar_tt", "高度:" + leftUp + "--" + leftDown + "--" + rightUp + "--" + rightDown);
                                //左上
                                BleState.setSlot1(leftUp);
                                barHandler.post(leftUpRunnable);
                                //左下
                                BleState.setSlot2(leftDown);
                                barHandler.post(leftDownRunnable);
                                //右上
                                BleState.setSlot3(rightUp);
                                barHandler.post(rightUpRunnable);
                                //右下
                                BleState.setSlot4(rightDown);
                                barHandler.post(rightDownRunnable);

                            }
                            break;
                        // Result frame: 0x31 in byte 4 shows the success toast with the mode
                        // number and closes the screen, 0x32 shows the failure toast and stays,
                        // and any other value does nothing.
                        case 0x35:
                            if (datas[3] == 0x6a) {
                                if (datas[4] == 0x31) {
                                    Log.e("as_receive_data", "操作设置成功");
                                    ToastUtil.showCustomToastShort(HeightTestt.this, getString(R.string.toast_model) + mode + getString(R.string.toast_model_save_success));
                                    goToSimpleMode();
                                } else if (datas[4] == 0x32) {
                                    Log.e("as_receive_data", "操作设置失败");
                                    ToastUtil.showCustomToastShort(HeightTestt.this, getString(R.string.toast_model) + mode + getString(R.string.toast_model_save_fail));
                                }
                            }
                            break;
                    }
            }
        }
    };
    /**
     * One runnable per position, each built with barHandler and the what code that barHandler's
     * switch handles for that position; dataHandler posts them to barHandler, and barHandler posts
     * them again through the views.
     */
    private final Runnable leftUpRunnable = new SmoothScrollRunnable(1, barHandler, 71);
    private final Runnable leftDownRunnable = new SmoothScrollRunnable(2, barHandler, 721);
    private final Runnable rightUpRunnable = new SmoothScrollRunnable(3, barHandler, 73);
    private final Runnable rightDownRunnable = new SmoothScrollRunnable(4, barHandler, 74);

    /**
     * Maps the pressed view's id to its movement command; an id not listed sends nothing. onTouch
     * calls it on ACTION_DOWN and sends STOP on release.
     */
    private void sendCommandForView(View view){
        switch (view.getId()){
            case R.id.id_simple_base_up1:
                sendBleData(BleCommands.BASE_UP_1);
                break;
            case R.id.id_simple_base_up2:
                sendBleData(BleCommands.BASE_UP_2);
                break;
            case R.id.id_simple_base_up3:
                sendBleData(BleCommands.BASE_UP_3);
                break;
            case R.id.id_simple_base_up4:
                sendBleData(BleCommands.BASE_UP_4);
                break;

            case R.id.id_simple_base_down1:
                sendBleData(BleCommands.BASE_DOWN_1);
                break;
            case R.id.id_simple_base_down2:
                sendBleData(BleCommands.BASE_DOWN_2);
                break;
            case R.id.id_simple_base_down3:
                sendBleData(BleCommands.BASE_DOWN_3);
                break;
            case R.id.id_simple_base_down4:
                sendBleData(BleCommands.BASE_DOWN_4);
                break;

            case R.id.rear_all_up:
                sendBleData(BleCommands.REAR_ALL_UP);
                break;
            case R.id.rear_all_down:
                sendBleData(BleCommands.REAR_ALL_DOWN);
                break;
            case R.id.front_all_up:
                sendBleData(BleCommands.FRONT_ALL_UP);
                break;
            case R.id.front_all_down:
                sendBleData(BleCommands.FRONT_ALL_DOWN);
                break;
            case R.id.front_left:
                sendBleData(BleCommands.FRONT_LEFT);
                break;
            case R.id.front_right:
                sendBleData(BleCommands.FRONT_RIGHT);
                break;
            case R.id.rear_left:
                sendBleData(BleCommands.REAR_LEFT);
                break;
            case R.id.rear_right:
                sendBleData(BleCommands.REAR_RIGHT);
                break;
        }
    }

    /**
     * Drops the command silently when BtnMainActivity holds no connection; every send in this
     * activity goes through here.
     */
    private void sendBleData(byte[] commands) {
        if (BtnMainActivity.bleConnection!=null)
            BtnMainActivity.bleConnection.send(commands);
    }

    /**
     * 前往简单模式
     */
    private void goToSimpleMode() {
        // SimpleModeSetting, which opened this screen, is still below it and asks the device
        // again in onRestart.
        finish();
        // Same exit animation as the back key uses in onKeyDown.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);//动画
    }

    /**
     * 震动
     */
    private void vibrate(){
        // Pattern {0, 200} starts at once, and repeat index -1 plays it a single time.
        vibrator.vibrate(new long[]{0,200},-1);//震动200毫秒
    }

    /**
     * 按钮不处于点击状态
     */
    private void resetAlphaValues(){
        // Clears the four alpha values on BtnMainActivity's static pointBar; onTouch calls this
        // after STOP on ACTION_UP, and only when a connection exists.
        BtnMainActivity.pointBar.setAlpha1(0);
        BtnMainActivity.pointBar.setAlpha2(0);
        BtnMainActivity.pointBar.setAlpha3(0);
        BtnMainActivity.pointBar.setAlpha4(0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height_test);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The receiver is registered before the views are looked up, but both handlers use the
        // main looper, so no frame is handled until onCreate has returned and the views are set.
        registerReceiver(bleReceiver,GattIntentFilters.buildGattFilter());
        isActive = true;
        // Scales text with screen height, 42 px per 768 px; a 1536 px tall screen gives 84 px.
        textSize = ScreenUtil.getScreenHeight(this)*42/768;

        AssetManager mgr = this.getAssets();//得到AssetManager
        Typeface tf = Typeface.createFromAsset(mgr, "fonts/AVENGEANCE.ttf");//根据路径得到Typeface
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        heightBar = (RectHeightBarNew) findViewById(R.id.rect_height);
        modelPointBar = (RectModelPointBarNew)findViewById(R.id.rect_height_model);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.set_content);
        ViewScaler.scaleView(this, relativeLayout, 1f);

        leftUpText = (TextView) findViewById(R.id.tv_left_up_height);
        leftDownText = (TextView) findViewById(R.id.tv_left_down_height);
        rightUpText = (TextView)findViewById(R.id.tv_right_up_height);
        rightDownText = (TextView)findViewById(R.id.tv_right_down_height);
        leftUpText.setTypeface(tf);
        leftDownText.setTypeface(tf);
        rightUpText.setTypeface(tf);
        rightDownText.setTypeface(tf);
        leftUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
        leftDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
        rightUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
        rightDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize);
        // The launching intent must carry extras: "button" is read as the mode and "button_s" as
        // whether that mode was saved.
        Bundle extras = getIntent().getExtras();
        initViews();

        mode = extras.getInt("button");
        Boolean modeSaved = extras.getBoolean("button_s");

        setTitleText(getString(R.string.aty_height));
        setTitleLayoutVisible(false);
        // bindViews must run before setTouchListeners and before the mode switch below, because
        // both use the buttons and images it looks up.
        bindViews();
        final LoadingDialog loadingDialog = new LoadingDialog(HeightTestt.this,getString(R.string.progress_dialog_please_wait));
        setTouchListeners();
        loadingDialog.show();
        loadingDialog.dismissAfterDelay();
        // Modes 1 to 5 each set their own select image. When the mode was saved, modelPointBar is
        // shown and the mode's confirm command is sent; otherwise the bar is hidden. Any other
        // mode sends nothing and leaves both views as the layout set them.
        switch (mode){
            case 1:
                if (modeSaved) {
                    modelPointBar.setVisibility(View.VISIBLE);
                    sendBleData(BleCommands.MODE_CONFIRM_1);
                    Log.i("heightModel","模式一");
                }else {modelPointBar.setVisibility(View.INVISIBLE);}

                selectImage.setImageResource(R.drawable.select_1);
                break;
            case 2:
                if (modeSaved) {
                    modelPointBar.setVisibility(View.VISIBLE);
                    sendBleData(BleCommands.MODE_CONFIRM_2);
                }else {modelPointBar.setVisibility(View.INVISIBLE);}
                selectImage.setImageResource(R.drawable.select_2);
                break;
            case 3:
                if (modeSaved) {
                    modelPointBar.setVisibility(View.VISIBLE);
                    sendBleData(BleCommands.MODE_CONFIRM_3);
                }else {modelPointBar.setVisibility(View.INVISIBLE);}
                selectImage.setImageResource(R.drawable.select_3);
                break;
            case 4:
                if (modeSaved) {
                    modelPointBar.setVisibility(View.VISIBLE);
                    sendBleData(BleCommands.MODE_CONFIRM_4);
                }else {modelPointBar.setVisibility(View.INVISIBLE);}
                selectImage.setImageResource(R.drawable.select_up);
                break;
            case 5:
                if (modeSaved) {
                    modelPointBar.setVisibility(View.VISIBLE);
                    sendBleData(BleCommands.MODE_CONFIRM_5);
                }else {modelPointBar.setVisibility(View.INVISIBLE);}
                selectImage.setImageResource(R.drawable.select_down);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("页面结束","执行了onDestroy");
        isActive = false;
        // The callbacks queued on barHandler are removed and the blink timer is stopped here.
        barHandler.removeCallbacks(leftUpRunnable);
        barHandler.removeCallbacks(leftDownRunnable);
        barHandler.removeCallbacks(rightUpRunnable);
        barHandler.removeCallbacks(rightDownRunnable);
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        // Undoes the registration made in onCreate.
        unregisterReceiver(bleReceiver);
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void bindViews(){
        // Each lookup casts to the type the layout must give that id; a mismatch throws
        // ClassCastException here.
        baseUp1Button = (ImageButton)findViewById(R.id.id_simple_base_up1);
        baseUp2Button = (ImageButton)findViewById(R.id.id_simple_base_up2);
        baseUp3Button = (ImageButton)findViewById(R.id.id_simple_base_up3);
        baseUp4Button = (ImageButton)findViewById(R.id.id_simple_base_up4);
        baseDown1Button = (ImageButton)findViewById(R.id.id_simple_base_down1);
        baseDown2Button = (ImageButton)findViewById(R.id.id_simple_base_down2);
        baseDown3Button = (ImageButton)findViewById(R.id.id_simple_base_down3);
        baseDown4Button = (ImageButton)findViewById(R.id.id_simple_base_down4);
        saveImage = (ImageView)findViewById(R.id.height_save);

        rearAllUpButton = (ImageButton)findViewById(R.id.rear_all_up);
        rearAllDownButton = (ImageButton)findViewById(R.id.rear_all_down);
        frontAllUpButton = (ImageButton)findViewById(R.id.front_all_up);
        frontAllDownButton = (ImageButton)findViewById(R.id.front_all_down);
        frontLeftButton = (ImageButton)findViewById(R.id.front_left);
        frontRightButton = (ImageButton)findViewById(R.id.front_right);
        rearLeftButton = (ImageButton)findViewById(R.id.rear_left);
        rearRightButton = (ImageButton)findViewById(R.id.rear_right);
        selectImage = (ImageView)findViewById(R.id.id_simple_base_select);
    }

    /**
     * 设置点击事件监听
     */
    private void setTouchListeners(){
        // All sixteen movement buttons share this activity's onTouch; the save image is the only
        // control with a click listener.
        baseUp1Button.setOnTouchListener(this);
        baseUp2Button.setOnTouchListener(this);
        baseUp3Button.setOnTouchListener(this);
        baseUp4Button.setOnTouchListener(this);

        baseDown1Button.setOnTouchListener(this);
        baseDown2Button.setOnTouchListener(this);
        baseDown3Button.setOnTouchListener(this);
        baseDown4Button.setOnTouchListener(this);

        frontAllUpButton.setOnTouchListener(this);
        frontAllDownButton.setOnTouchListener(this);
        rearAllUpButton.setOnTouchListener(this);
        rearAllDownButton.setOnTouchListener(this);

        frontLeftButton.setOnTouchListener(this);
        frontRightButton.setOnTouchListener(this);


        rearLeftButton.setOnTouchListener(this);
        rearRightButton.setOnTouchListener(this);

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is refused while any position is flagged out of range; a no-signal
                // message never changes its position's flag.
                if (leftUpOutOfRange || leftDownOutOfRange || rightUpOutOfRange || rightDownOutOfRange ) {
                    ToastUtil.showCustomToastShort(HeightTestt.this,getString(R.string.str_height_out_of_range));
                }else {
                    sendModeCommand();
                }

            }
        });
    }

    /**
     * 发送模式的存储指令
     */
    private void sendModeCommand(){
        // Sends the save command for the current mode, and a mode outside 1 to 5 sends nothing.
        // dataHandler's 0x35/0x6a branch shows a toast with this mode number and closes the screen
        // on success.
        switch (mode) {
            case 1:
                sendBleData(BleCommands.SAVE_MODE_1);
                break;
            case  2:
                sendBleData(BleCommands.SAVE_MODE_2);
                break;
            case 3:
                sendBleData(BleCommands.SAVE_MODE_3);
                break;
            case 4:
                sendBleData(BleCommands.SAVE_MODE_4);
                break;
            case 5:
                sendBleData(BleCommands.SAVE_MODE_5);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen with the same slide animation as goToSimpleMode.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);//动画
                break;
        }

        // Only back is consumed here; other keys go to the system.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Command on press, STOP on release or cancel. ACTION_DOWN vibrates even without a
        // connection, and ACTION_CANCEL sends STOP without clearing the pointBar alpha values.
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                if (BtnMainActivity.bleConnection!=null) {
                    sendBleData(BleCommands.STOP);
                    resetAlphaValues();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (BtnMainActivity.bleConnection!=null) sendCommandForView(v);
                vibrate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (BtnMainActivity.bleConnection!=null)sendBleData(BleCommands.STOP);
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling, such as
        // its pressed state, still runs.
        return false;
    }

    /**
     * 蓝牙数据接收广播
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the data-available action is handled; any other action the filter delivers is
            // ignored, and the 1 passed on below matches the only case dataHandler handles.
            String action = intent.getAction();
            //数据可用
            if ("com.ma.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] heightData = intent.getByteArrayExtra("com.ma.ble.HEIGHT_DATA");
                // heightData is null when the extra is missing. dataHandler returns early on a
                // null obj.
                MessageUtil.sendMessage(dataHandler, heightData, 1);
            }
        }
    };
}
