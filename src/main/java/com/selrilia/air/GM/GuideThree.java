/*
 * Runs a setup step where the user moves four corners with press-and-hold buttons, picks one of
 * five height modes and saves the current heights to that mode on a device reached through
 * BtnMainActivity.bleConnection. Device frames arrive as BytesHolder events on EventBus while the
 * screen is resumed. onMessageEvent turns height and pressure bytes into BleState slots and posts
 * the SmoothScrollRunnable updaters, which feed the main-thread mHandler that redraws the texts
 * and bars and makes out-of-range values blink. Mode status frames and save confirmations fill
 * modeSavedFlags, and clickNext opens GuideFour only once all five entries are 1. The static views
 * and flags are shared by every instance of the screen.
 */
package com.selrilia.air.GM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.geofence.SmoothScrollRunnable;
import app.ui.util.LogUtil;
import app.ui.util.HexUtil;
import app.ui.util.ScreenUtil;
import app.ui.util.ToastUtil;
import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.geofence.BytesHolder;
import app.ui.view.ViewScaler;
import app.dialog.LoadingDialog;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.drawview.RectHeightBarThree;
import com.selrilia.air.drawview.RectHeightBarThreeModel;
import com.selrilia.air.drawview.RectProcessbarNew;
import com.selrilia.teldevio428.R;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the touch listener for the twelve motion buttons: four base-up, four base-down and the
 * front and rear all-up and all-down pairs.
 */
@SuppressLint("HandlerLeak")
public class GuideThree extends BaseActivity implements View.OnTouchListener {
    /**
     * Static saved-state flags for modes 1, 2, 3, up and down, so they outlive a single instance.
     * Each one is set true when a mode status frame reports that mode's byte as 0. When its radio
     * button is checked, the flag decides whether the model bar is shown and a MODE_CONFIRM
     * command is sent.
     */
    private static Boolean upModeEnabled = false, mode1Enabled = false,
            mode2Enabled = false, mode3Enabled = false, downModeEnabled = false;

    private static RectHeightBarThree rectHeightBar;
    private static RectHeightBarThreeModel rectHeightModel;
    private EasyFlipView flipView;
    /**
     * Static so the handler and the blink timer can write to them. pressureValueText is assigned
     * in setupViews and the four height texts in onCreate.
     */
    private static TextView leftUpHeightText, leftDownHeightText,
            rightUpHeightText, rightDownHeightText, pressureValueText;
    private RadioButton mode1Radio, mode2Radio, mode3Radio, upRadio, downRadio;
    /**
     * Set to this instance in setupViews.
     */
    public static Activity currentActivity;
    private Vibrator vibrator;

    private ImageButton baseUp1Button, baseUp2Button, baseUp3Button,
            baseUp4Button;
    private ImageButton baseDown1Button, baseDown2Button, baseDown3Button,
            baseDown4Button;
    private ImageButton rearAllUpButton, rearAllDownButton;
    private ImageButton frontAllUpButton, frontAllDownButton;

    private RadioGroup modelRadioGroup;

    /**
     * Holds 1 to 5 for the radio checked last, and 0 before any is checked. A save confirmation
     * uses it to pick the modeSavedFlags entry to mark, and the save toasts show it.
     */
    private int selectedMode;

    /**
     * Pixel size taken from the screen width in setupViews. The height texts use it as is, and the
     * pressure text uses 1.2 times it.
     */
    private float textSize;
    private Typeface typeface;

    /**
     * Holds the result of the clamp test on the latest height message and is copied into that
     * corner's flag. The four per-corner flags below drive blinking and block btnSave.
     */
    private boolean outOfRange = false;
    private boolean leftUpOutOfRange = false;
    private boolean leftDownOutOfRange = false;
    private boolean rightUpOutOfRange = false;
    private boolean rightDownOutOfRange = false;

    /**
     * One entry per mode in the order 1, 2, 3, up, down: 0 means not yet saved and 1 means saved.
     * Entries only ever go from 0 to 1, and clickNext needs none left at 0.
     */
    private final List<Integer> modeSavedFlags = new ArrayList<Integer>() {
        {
            add(0);
            add(0);
            add(0);
            add(0);
            add(0);
        }
    };

    /**
     * blinkTimer is null whenever nothing blinks. colorState[0] tells the next timer tick which
     * colour to paint: 0 paints red, 1 paints white.
     */
    private Timer blinkTimer = null;
    private final int[] colorState = {0};

    /**
     * Bound to the main looper, so every view change below runs on the UI thread. what 71 to 74
     * carries the four corner heights, 75 carries pressure, and arg2 1 carries a mode status
     * frame.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // The no-signal flags are set from the raw arg1 before it is clamped below, because
            // clamping would turn 111 into 99 and -12 into 0. For 71 to 74, an arg1 of 111 or -12
            // marks that corner as having no signal. For 75, -45 switches the pressure text to
            // dashes.
            switch (msg.what) {
                case 71:
                    if (msg.arg1 == 111 || msg.arg1 == -12) {
                        RectProcessbarNew.noSignalFirst = true;
                    } else {
                        RectProcessbarNew.noSignalFirst = false;
                    }
                    break;
                case 72:
                    if (msg.arg1 == 111 || msg.arg1 == -12) {
                        RectProcessbarNew.noSignalSecond = true;
                    } else {
                        RectProcessbarNew.noSignalSecond = false;
                    }
                    break;
                case 73:
                    if (msg.arg1 == 111 || msg.arg1 == -12) {
                        RectProcessbarNew.noSignalThird = true;
                    } else {
                        RectProcessbarNew.noSignalThird = false;
                    }
                    break;
                case 74:
                    if (msg.arg1 == 111 || msg.arg1 == -12) {
                        RectProcessbarNew.noSignalFourth = true;
                    } else {
                        RectProcessbarNew.noSignalFourth = false;
                    }
                    break;
                case 75:
                    if (msg.arg1 == -45) {
                        RectProcessbarNew.showDashes = true;
                    } else {
                        RectProcessbarNew.showDashes = false;
                    }
                    break;
                default:
                    break;
            }

            // Height values of 3 or less become 0 and values of 94 or more become 99, and both
            // count as out of range. Values in between are rescaled by rint((arg1 - 2) * 1.07).
            // For example, 4 gives 2.14, so 2; 50 gives 51.36, so 51; and 93 gives 97.37, so 97.
            if (msg.what != 75) {
                if (msg.arg1 <= 3) {
                    msg.arg1 = 0;
                    outOfRange = true;
                } else if (msg.arg1 >= 94) {
                    msg.arg1 = 99;
                    outOfRange = true;
                } else {
                    outOfRange = false;
                    msg.arg1 = (int) Math.rint((msg.arg1 - 2) * 1.07);
                }
            } else {
                // Pressure is only held to 0..220, so -5 becomes 0 and 250 becomes 220. It never
                // sets outOfRange.
                if (msg.arg1 < 0) {
                    msg.arg1 = 0;
                }
                if (msg.arg1 > 220) {
                    msg.arg1 = 220;
                }
            }

            // Only one timer runs at a time, with its first tick after 600 ms and then one every
            // 600 ms. Each tick runs on the timer's own thread, so it hands the colour change to
            // runOnUiThread. It repaints only the corners whose flag is set, plus the pressure
            // text while showDashes holds.
            if ((outOfRange || RectProcessbarNew.showDashes)) {
                if (blinkTimer == null) {
                    LogUtil.logDebug("新建了");
                    blinkTimer = new Timer();
                    blinkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LogUtil.logDebug("新建了变色主A" + leftUpOutOfRange + leftDownOutOfRange + rightUpOutOfRange + rightDownOutOfRange);
                            if (colorState[0] == 0) {
                                runOnUiThread(new Runnable() {
                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void run() {
                                        LogUtil.logDebug("新建了变色主0" + leftUpOutOfRange + leftDownOutOfRange + rightUpOutOfRange + rightDownOutOfRange);
                                        if (leftUpOutOfRange) {
                                            leftUpHeightText.setTextColor(Color.RED);
                                            leftUpHeightText.postInvalidate();
                                        }
                                        if (leftDownOutOfRange) {
                                            leftDownHeightText.setTextColor(Color.RED);
                                        }
                                        if (rightUpOutOfRange) {
                                            rightUpHeightText.setTextColor(Color.RED);
                                        }
                                        if (rightDownOutOfRange) {
                                            rightDownHeightText.setTextColor(Color.RED);
                                        }
                                        if (RectProcessbarNew.showDashes) {
                                            pressureValueText.setTextColor(Color.RED);
                                        }
                                    }
                                });
                                // Flipped right after posting, so the next tick posts the other
                                // colour and the texts alternate red and white.
                                colorState[0] = 1;

                            } else if (colorState[0] == 1) {
                                runOnUiThread(new Runnable() {
                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void run() {
                                        LogUtil.logDebug("新建了变色主1" + leftUpOutOfRange + leftDownOutOfRange + rightUpOutOfRange + rightDownOutOfRange);
                                        if (leftUpOutOfRange) {
                                            leftUpHeightText.setTextColor(Color.WHITE);
                                            leftUpHeightText.postInvalidate();
                                        }
                                        if (leftDownOutOfRange) {
                                            leftDownHeightText.setTextColor(Color.WHITE);
                                        }
                                        if (rightUpOutOfRange) {
                                            rightUpHeightText.setTextColor(Color.WHITE);
                                        }
                                        if (rightDownOutOfRange) {
                                            rightDownHeightText.setTextColor(Color.WHITE);
                                        }
                                        if (RectProcessbarNew.showDashes) {
                                            pressureValueText.setTextColor(Color.WHITE);
                                        }
                                    }
                                });
                                colorState[0] = 0;
                            }
                        }
                    }, 600, 600);
                }
            } else if (!leftUpOutOfRange && !leftDownOutOfRange && !rightUpOutOfRange && !rightDownOutOfRange) {
                // The timer stops only when the current message is in range, pressure is not
                // dashed and no corner is still flagged. While any one corner stays out of range,
                // every flagged text keeps blinking. The in-range branches below put a recovered
                // text back to white.
                if (blinkTimer != null) {
                    blinkTimer.cancel();
                    blinkTimer = null;
                }
            }

            // Updates the text and bar for the message's channel. A no-signal corner shows "--"
            // and keeps its previous out-of-range flag. Otherwise the flag is updated, the colour
            // reset to white when in range, and 99 minus the scaled value shown, so a scaled 51
            // shows "48". The bar gets the scaled value itself: setProgress through setProgress4
            // for left-up, left-down, right-up and right-down.
            switch (msg.what) {
                case 71:
                    leftUpHeightText.invalidate();
                    if (RectProcessbarNew.noSignalFirst) {
                        leftUpHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        leftUpHeightText.setGravity(Gravity.CENTER);
                        leftUpHeightText.setText("--");
                    } else {
                        if (outOfRange) {
                            leftUpOutOfRange = true;
                        } else {
                            leftUpOutOfRange = false;
                            leftUpHeightText.setTextColor(Color.WHITE);
                        }
                        leftUpHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        leftUpHeightText.setGravity(Gravity.CENTER);

                        leftUpHeightText.setText(HexUtil.formatInt(99 - msg.arg1));
                    }
                    // The corner's updater is posted twice, through the text after 30 ms and
                    // through the bar after 20 ms. So every handled message schedules further runs
                    // of the same updater.
                    leftUpHeightText.postDelayed(leftUpUpdater, 30);
                    rectHeightBar.invalidate();
                    rectHeightBar.setProgress(msg.arg1);
                    rectHeightBar.postDelayed(leftUpUpdater, 20);
                    break;
                case 72:
                    if (RectProcessbarNew.noSignalSecond) {
                        leftDownHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        leftDownHeightText.setGravity(Gravity.CENTER);
                        leftDownHeightText.setText("--");
                    } else {
                        if (outOfRange) {
                            leftDownOutOfRange = true;
                        } else {
                            leftDownOutOfRange = false;
                            leftDownHeightText.setTextColor(Color.WHITE);
                        }
                        leftDownHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        leftDownHeightText.setGravity(Gravity.CENTER);
                        leftDownHeightText.setText(HexUtil.formatInt(99 - msg.arg1));
                    }
                    leftDownHeightText.invalidate();
                    leftDownHeightText.postDelayed(leftDownUpdater, 30);
                    rectHeightBar.invalidate();
                    rectHeightBar.setProgress2(msg.arg1);
                    rectHeightBar.postDelayed(leftDownUpdater, 20);
                    break;
                case 73:
                    if (RectProcessbarNew.noSignalThird) {
                        rightUpHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        rightUpHeightText.setGravity(Gravity.CENTER);
                        rightUpHeightText.setText("--");
                    } else {
                        if (outOfRange) {
                            rightUpOutOfRange = true;
                        } else {
                            rightUpOutOfRange = false;
                            rightUpHeightText.setTextColor(Color.WHITE);
                        }
                        rightUpHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        rightUpHeightText.setGravity(Gravity.CENTER);
                        rightUpHeightText.setText(HexUtil.formatInt(99 - msg.arg1));
                    }
                    rightUpHeightText.invalidate();
                    rightUpHeightText.postDelayed(rightUpUpdater, 30);
                    rectHeightBar.invalidate();
                    rectHeightBar.setProgress3(msg.arg1);
                    rectHeightBar.postDelayed(rightUpUpdater, 20);
                    break;
                case 74:
                    if (RectProcessbarNew.noSignalFourth) {
                        rightDownHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        rightDownHeightText.setGravity(Gravity.CENTER);
                        rightDownHeightText.setText("--");
                    } else {
                        if (outOfRange) {
                            rightDownOutOfRange = true;
                        } else {
                            rightDownOutOfRange = false;
                            rightDownHeightText.setTextColor(Color.WHITE);
                        }
                        rightDownHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        rightDownHeightText.setGravity(Gravity.CENTER);
                        rightDownHeightText.setText(HexUtil.formatInt(99 - msg.arg1));
                    }
                    rightDownHeightText.invalidate();
                    rightDownHeightText.postDelayed(rightDownUpdater, 30);
                    rectHeightBar.invalidate();
                    rectHeightBar.setProgress4(msg.arg1);
                    rectHeightBar.postDelayed(rightDownUpdater, 20);
                    break;
                case 75:
                    if (RectProcessbarNew.showDashes) {
                        // Pressure is drawn at 1.2 times textSize. It shows the clamped value
                        // directly, with no 99-minus inversion.
                        pressureValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * textSize);
                        pressureValueText.setGravity(Gravity.CENTER);
                        pressureValueText.setText("--");
                    } else {
                        pressureValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * textSize);
                        pressureValueText.setTextColor(Color.WHITE);
                        pressureValueText.setGravity(Gravity.CENTER);
                        pressureValueText.setText(HexUtil.formatInt(msg.arg1));
                    }
                    pressureValueText.invalidate();
                    pressureValueText.postDelayed(pressurePskUpdater, 30);
                    break;
            }

            // arg2 1 is set only by onMessageEvent, for frames longer than 16 bytes, so indexes 10
            // to 14 exist there.
            switch (msg.arg2) {
                case 1:
                    LogUtil.logInfo("模式选择", msg.obj.toString());
                    if (msg.obj != null) {
                        byte[] data = (byte[]) msg.obj;
                        StringBuilder hex = new StringBuilder();
                        if (data.length > 0) {
                            for (byte value : data) {
                                // Masking with 0xFF turns the signed byte into 0..255. Without it,
                                // -1 would print as "FFFFFFFF" instead of "FF".
                                hex.append(Integer.toHexString(value & 0xFF).toUpperCase()).append(",");
                            }
                            Log.e("SimpleMode", hex.toString());
                        }
                        if (data.length < 10) {
                            return;
                        }
                        // Bytes 10 to 14 map to modes 1, 2, 3, up and down. A 0 marks the mode as
                        // saved: its enabled flag, a save-style background and a 1 in
                        // modeSavedFlags. A 1 sets the flag false and the plain background but
                        // leaves modeSavedFlags alone, so a mode once counted as saved stays
                        // counted. Any other value changes nothing.
                        switch (data[10]) {
                            case 0:
                                mode1Enabled = true;
                                mode1Radio.setBackgroundResource(R.drawable.button_1_data_save);
                                modeSavedFlags.set(0, 1);
                                break;
                            case 1:
                                mode1Enabled = false;
                                mode1Radio.setBackgroundResource(R.drawable.button_1_simple);
                                break;
                            default:
                                break;
                        }
                        switch (data[11]) {
                            case 0:
                                mode2Enabled = true;
                                mode2Radio.setBackgroundResource(R.drawable.button_2_data_save);
                                modeSavedFlags.set(1, 1);
                                break;
                            case 1:
                                mode2Enabled = false;
                                mode2Radio.setBackgroundResource(R.drawable.button_2_simple);
                                break;
                            default:
                                break;
                        }
                        switch (data[12]) {
                            case 0:
                                modeSavedFlags.set(2, 1);
                                mode3Enabled = true;
                                mode3Radio.setBackgroundResource(R.drawable.button_3_data_save);
                                break;
                            case 1:
                                mode3Enabled = false;
                                mode3Radio.setBackgroundResource(R.drawable.button_3_simple);
                                break;
                            default:
                                break;
                        }
                        switch (data[13]) {
                            case 0:
                                modeSavedFlags.set(3, 1);
                                upModeEnabled = true;
                                upRadio.setBackgroundResource(R.drawable.button_up_save);
                                break;
                            case 1:
                                upModeEnabled = false;
                                upRadio.setBackgroundResource(R.drawable.button_up_simple);
                                break;
                            default:
                                break;
                        }
                        switch (data[14]) {
                            case 0:
                                Log.i("判断了", (data[14] & 0xFF) + "");
                                modeSavedFlags.set(4, 1);
                                downModeEnabled = true;
                                downRadio.setBackgroundResource(R.drawable.button_down_save);
                                break;
                            case 1:
                                Log.i("判断了", (data[14] & 0xFF) + "");
                                downModeEnabled = false;
                                downRadio.setBackgroundResource(R.drawable.button_down_simple);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Each updater gets a channel index from 1 to 5 and the what code its handler case expects.
     * onMessageEvent posts them after writing new BleState slots, and the handler reposts them.
     */
    private final Runnable leftUpUpdater = new SmoothScrollRunnable(1, mHandler, 71);
    private final Runnable leftDownUpdater = new SmoothScrollRunnable(2, mHandler, 72);
    private final Runnable rightUpUpdater = new SmoothScrollRunnable(3, mHandler, 73);
    private final Runnable rightDownUpdater = new SmoothScrollRunnable(4, mHandler, 74);
    private final Runnable pressurePskUpdater = new SmoothScrollRunnable(5, mHandler, 75);

    @SuppressLint("NonConstantResourceId")
    private void sendArrowCommand(View view) {
        switch (view.getId()) {
            case R.id.id_simple_base_up1:
                sendCommand(BleCommands.BASE_UP_1);
                break;
            case R.id.id_simple_base_up2:
                sendCommand(BleCommands.BASE_UP_2);
                break;
            case R.id.id_simple_base_up3:
                sendCommand(BleCommands.BASE_UP_3);
                break;
            case R.id.id_simple_base_up4:
                sendCommand(BleCommands.BASE_UP_4);
                break;
            case R.id.id_simple_base_down1:
                sendCommand(BleCommands.BASE_DOWN_1);
                break;
            case R.id.id_simple_base_down2:
                sendCommand(BleCommands.BASE_DOWN_2);
                break;
            case R.id.id_simple_base_down3:
                sendCommand(BleCommands.BASE_DOWN_3);
                break;
            case R.id.id_simple_base_down4:
                sendCommand(BleCommands.BASE_DOWN_4);
                break;
            case R.id.front_all_up:
                sendCommand(BleCommands.FRONT_ALL_UP);
                break;
            case R.id.front_all_down:
                sendCommand(BleCommands.FRONT_ALL_DOWN);
                break;
            case R.id.rear_all_up:
                sendCommand(BleCommands.REAR_ALL_UP);
                break;
            case R.id.rear_all_down:
                sendCommand(BleCommands.REAR_ALL_DOWN);
                break;
        }
    }

    /**
     * Drops the command without any notice when no connection object exists.
     */
    private void sendCommand(byte[] command) {
        if (BtnMainActivity.bleConnection != null) {
            BtnMainActivity.bleConnection.send(command);
        }
    }

    private void vibrateBriefly() {
        // The pattern starts at once, vibrates for 200 ms and, with repeat index -1, plays once.
        vibrator.vibrate(new long[]{0, 200}, -1);
    }

    /**
     * Must run after setupViews has assigned all twelve buttons, because it calls methods on each
     * of them.
     */
    private void bindTouchListeners() {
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
    }

    /**
     * Looks up the step header, the flip card, the pressure texts, both bars, the twelve motion
     * buttons and the mode radios. It also wires the flip and radio listeners. It must run before
     * the height texts in onCreate read textSize and typeface.
     */
    private void setupViews() {
        currentActivity = this;
        ImageView stepImageView = findViewById(R.id.stepImage);
        stepImageView.setImageResource(R.drawable.steps3);

        TextView stepTxt = findViewById(R.id.stepTxt);
        stepTxt.setText(getString(R.string.str_gm_mode_setting));

        TextView tipTextView = findViewById(R.id.tipText);
        tipTextView.setText(getString(R.string.str_gm_mode_warning));

        // Scales with screen width, giving 40 px on a 1080 px wide screen.
        textSize = ScreenUtil.getScreenWidth(this) * 40 / 1080;
        typeface = Typeface.createFromAsset(getAssets(), "fonts/AVENGEANCE.ttf");

        flipView = (EasyFlipView) findViewById(R.id.easyFlipView);
        // The save button is visible only while the back side is showing. Checking a radio flips
        // to that side, and a successful btnSave flips away again.
        flipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView.FlipState newCurrentSide) {
                if (newCurrentSide == EasyFlipView.FlipState.FRONT_SIDE) {
                    findViewById(R.id.height_save).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.height_save).setVisibility(View.VISIBLE);
                }
            }
        });

        pressureValueText = (TextView) findViewById(R.id.pressureValue);
        pressureValueText.setTextColor(Color.WHITE);
        pressureValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        pressureValueText.setTypeface(typeface);
        TextView psiTextView = findViewById(R.id.id_psi);
        psiTextView.setTypeface(typeface);
        psiTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.8f);
        rectHeightBar = (RectHeightBarThree) findViewById(R.id.rect_height);
        rectHeightModel = findViewById(R.id.rect_height_model);

        baseUp1Button = findViewById(R.id.id_simple_base_up1);
        baseUp2Button = findViewById(R.id.id_simple_base_up2);
        baseUp3Button = findViewById(R.id.id_simple_base_up3);
        baseUp4Button = findViewById(R.id.id_simple_base_up4);

        baseDown1Button = findViewById(R.id.id_simple_base_down1);
        baseDown2Button = findViewById(R.id.id_simple_base_down2);
        baseDown3Button = findViewById(R.id.id_simple_base_down3);
        baseDown4Button = findViewById(R.id.id_simple_base_down4);

        rearAllUpButton = findViewById(R.id.rear_all_up);
        rearAllDownButton = findViewById(R.id.rear_all_down);
        frontAllUpButton = findViewById(R.id.front_all_up);
        frontAllDownButton = findViewById(R.id.front_all_down);

        modelRadioGroup = findViewById(R.id.rbModel);

        mode1Radio = findViewById(R.id.id_simple_1);
        mode2Radio = findViewById(R.id.id_simple_2);
        mode3Radio = findViewById(R.id.id_simple_3);
        upRadio = findViewById(R.id.id_simple_up);
        downRadio = findViewById(R.id.id_simple_down);

        // With nothing checked at start, the model bar stays hidden until a saved mode is chosen.
        if (modelRadioGroup.getCheckedRadioButtonId() == -1) {
            rectHeightModel.setVisibility(View.INVISIBLE);
            LogUtil.logInfo("初始选择", String.valueOf(modelRadioGroup.getCheckedRadioButtonId()));
        }
        // Every check flips the card and records selectedMode. For a mode already saved, it shows
        // the model bar and sends that mode's MODE_CONFIRM command; the bar is then filled from
        // the 0x32/0x37 frames in onMessageEvent. For an unsaved mode, the bar is hidden.
        modelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                flipView.flipTheView();
                switch (checkedId) {
                    case R.id.id_simple_1:
                        if (mode1Enabled) {
                            rectHeightModel.setVisibility(View.VISIBLE);
                            Log.i("heightModelGM", "模式一");
                            sendCommand(BleCommands.MODE_CONFIRM_1);
                        } else {
                            rectHeightModel.setVisibility(View.INVISIBLE);
                        }
                        selectedMode = 1;

                        break;
                    case R.id.id_simple_2:
                        if (mode2Enabled) {
                            rectHeightModel.setVisibility(View.VISIBLE);
                            sendCommand(BleCommands.MODE_CONFIRM_2);
                            Log.i("heightModelGM", "模式2");
                        } else {
                            rectHeightModel.setVisibility(View.INVISIBLE);
                        }
                        selectedMode = 2;
                        break;
                    case R.id.id_simple_3:
                        if (mode3Enabled) {
                            rectHeightModel.setVisibility(View.VISIBLE);
                            sendCommand(BleCommands.MODE_CONFIRM_3);
                            Log.i("heightModelGM", "模式3");
                        } else {
                            rectHeightModel.setVisibility(View.INVISIBLE);
                        }
                        selectedMode = 3;
                        break;
                    case R.id.id_simple_up:
                        if (upModeEnabled) {
                            rectHeightModel.setVisibility(View.VISIBLE);
                            sendCommand(BleCommands.MODE_CONFIRM_4);
                            Log.i("heightModelGM", "模式up");
                        } else {
                            rectHeightModel.setVisibility(View.INVISIBLE);
                        }
                        selectedMode = 4;
                        break;
                    case R.id.id_simple_down:
                        if (downModeEnabled) {
                            rectHeightModel.setVisibility(View.VISIBLE);
                            sendCommand(BleCommands.MODE_CONFIRM_5);
                            Log.i("heightModelGM", "模式down");
                        } else {
                            rectHeightModel.setVisibility(View.INVISIBLE);
                        }
                        selectedMode = 5;
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Sends SAVE_MODE_1 to SAVE_MODE_5 for the checked radio, or nothing if none is checked.
     * modeSavedFlags changes only when the 0x35/0x6A confirmation arrives.
     */
    private void sendSelectedMode() {
        switch (modelRadioGroup.getCheckedRadioButtonId()) {
            case R.id.id_simple_1:
                sendCommand(BleCommands.SAVE_MODE_1);
                break;
            case R.id.id_simple_2:
                sendCommand(BleCommands.SAVE_MODE_2);
                break;
            case R.id.id_simple_3:
                sendCommand(BleCommands.SAVE_MODE_3);
                break;
            case R.id.id_simple_up:
                sendCommand(BleCommands.SAVE_MODE_4);
                break;
            case R.id.id_simple_down:
                sendCommand(BleCommands.SAVE_MODE_5);
                break;
            default:
                break;
        }
    }

    /**
     * Refuses to save while any corner flag is set and shows a toast instead. Otherwise it sends
     * the save command and flips the card back. The result arrives later as a toast from
     * onMessageEvent.
     */
    public void btnSave(View v) {
        if (leftUpOutOfRange || leftDownOutOfRange || rightUpOutOfRange || rightDownOutOfRange) {
            ToastUtil.showCustomToastShort(this, getString(R.string.str_height_out_of_range));
        } else {
            sendSelectedMode();
            flipView.flipTheView();
        }
    }

    /**
     * contains(0) stays true until each of the five modes has been marked saved, either by a
     * status frame or by a save confirmation.
     */
    public void clickNext(View view) {
        if (modeSavedFlags.contains(0)) {
            ToastUtil.showToastCentered(getApplicationContext(), getString(R.string.str_gm_finish_modes));
        } else {
            startActivity(new Intent(this, GuideFour.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gm_three);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        initViews();
        setupViews();
        setTitleText(getString(R.string.str_gm_title));
        LoadingDialog dialog = new LoadingDialog(this, getString(R.string.progress_dialog_please_wait));
        dialog.show();
        dialog.dismissAfterDelay();
        ViewScaler.scaleView(this, findViewById(R.id.set_content), 1.0f);
        ViewScaler.scaleView(this, findViewById(R.id.id_next), 1.0f);
        ViewScaler.scaleView(this, findViewById(R.id.height_save), 1.0f);
        // The height texts are looked up only after setupViews so they get the typeface and
        // textSize it set.
        leftUpHeightText = (TextView) findViewById(R.id.tv_left_up_height);
        leftDownHeightText = (TextView) findViewById(R.id.tv_left_down_height);
        rightUpHeightText = (TextView) findViewById(R.id.tv_right_up_height);
        rightDownHeightText = (TextView) findViewById(R.id.tv_right_down_height);

        leftUpHeightText.setTypeface(typeface);
        leftDownHeightText.setTypeface(typeface);
        rightUpHeightText.setTypeface(typeface);
        rightDownHeightText.setTypeface(typeface);
        leftUpHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        leftDownHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        rightUpHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        rightDownHeightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        bindTouchListeners();
        if (BtnMainActivity.bleConnection != null) {
            BtnMainActivity.bleConnection.send(BleCommands.REFRESH_STATUS);

            BtnMainActivity.bleConnection.send(BleCommands.QUERY_ERRORS);
            new Handler().postDelayed(new Runnable() {

                /**
                 * Actions to do after 0.3 seconds
                 */
                @Override
                public void run() {
                    BtnMainActivity.bleConnection.send(BleCommands.REFRESH_STATUS);
                }
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The blink timer and the pending updaters end with the screen.
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        // The null token clears every message and runnable still queued on mHandler, including the
        // updaters posted from onMessageEvent.
        mHandler.removeCallbacksAndMessages(null);
        for (Runnable updater : new Runnable[]{leftUpUpdater, leftDownUpdater, rightUpUpdater, rightDownUpdater, pressurePskUpdater}) {
            getWindow().getDecorView().removeCallbacks(updater);
        }
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BytesHolder event) {
        if (event.getData() != null) {
            byte[] bytes = event.getData();
            if (bytes.length < 6) {
                return;
            }
            switch (bytes[2]) {
                // 0x35/0x6A is a save result. 0x31 marks the modeSavedFlags entry at selectedMode
                // minus 1 and shows a success toast, so a selectedMode of 0 marks nothing. 0x32
                // only shows a failure toast.
                case 0x35:
                    if (bytes[3] == 0x6A) {
                        switch (bytes[4]) {
                            case 0x31:
                                Log.e("as_receive_data", "操作设置成功");
                                if (selectedMode == 1) {
                                    modeSavedFlags.set(0, 1);
                                } else if (selectedMode == 2) {
                                    modeSavedFlags.set(1, 1);
                                } else if (selectedMode == 3) {
                                    modeSavedFlags.set(2, 1);
                                } else if (selectedMode == 4) {
                                    modeSavedFlags.set(3, 1);
                                } else if (selectedMode == 5) {
                                    modeSavedFlags.set(4, 1);
                                }
                                ToastUtil.showCustomToastShort(this, getString(R.string.toast_model) + selectedMode + getString(R.string.toast_model_save_success));
                                break;

                            case 0x32:
                                Log.e("as_receive_data", "操作设置失败");
                                ToastUtil.showCustomToastShort(this, getString(R.string.toast_model) + selectedMode + getString(R.string.toast_model_save_fail));
                                break;

                            default:
                                break;
                        }
                    }
                    break;

                // 0x33/0x7C frames longer than 16 bytes go to mHandler with arg2 1, where bytes 10
                // to 14 are read as the mode status.
                case 0x33:
                    if (bytes.length > 16) {
                        if (bytes[3] == 0x7C) {
                            Message msg = new Message();
                            msg.obj = bytes;
                            msg.arg2 = 1;
                            mHandler.sendMessage(msg);
                        }
                    }

                    break;
                case 0x32:
                    switch (bytes[3]) {
                        case 0x36:
                            // Current-height frame: byte 4 is pressure and bytes 5 to 8 are the
                            // corners, so 11 bytes are required before reading.
                            if (bytes.length < 11) {
                                return;
                            }

                            // Pressure is (b / 254.49 - 0.1) * 145 / 0.32, cut to an int. For
                            // example, b = 127 gives 0.3990 * 145 / 0.32 = 180.8, so 180. mHandler
                            // clamps it to 0..220 when shown.
                            BleState.setSlot5((int) ((((double) (bytes[4] & 0xff) / 254.49 - 0.1) * 145) / 0.32));
                            mHandler.post(pressurePskUpdater);
                            // The corner bytes are not in index order: left-up reads 5, left-down
                            // reads 7, right-up reads 6 and right-down reads 8.
                            int heightA = bytes[5] & 0xff;
                            int heightB = bytes[7] & 0xff;
                            int heightC = bytes[6] & 0xff;
                            int heightD = bytes[8] & 0xff;

                            // A raw byte from 26 to 232 maps linearly onto 0 to 100 percent, and
                            // the slot stores 99 minus that. For example, 26 gives 99, 129 gives
                            // 50 percent and so 49, and 232 gives -1. The cast truncates toward
                            // zero, so 20 gives -2.9, then -2, and so 101.
                            BleState.setSlot1(99 - (int) (((heightA - 26.0f) / 206.0f) * 100));
                            mHandler.post(leftUpUpdater);

                            BleState.setSlot2(99 - (int) (((heightB - 26.0f) / 206.0f) * 100));
                            mHandler.post(leftDownUpdater);

                            BleState.setSlot3(99 - (int) (((heightC - 26.0f) / 206.0f) * 100));
                            mHandler.post(rightUpUpdater);

                            BleState.setSlot4(99 - (int) (((heightD - 26.0f) / 206.0f) * 100));
                            mHandler.post(rightDownUpdater);

                            break;
                        case 0x37:
                            // Model-height frame: the bytes are in the same order and use the same
                            // percent formula, but without the 99-minus inversion, so 129 gives
                            // 50. The values go straight to rectHeightModel instead of through
                            // BleState.
                            if (bytes.length < 9) {
                                return;
                            }
                            int modelHeightA = bytes[5] & 0xff;
                            int modelHeightB = bytes[7] & 0xff;
                            int modelHeightC = bytes[6] & 0xff;
                            int modelHeightD = bytes[8] & 0xff;
                            int clearanceA = (int) (((modelHeightA - 26.0f) / 206.0f) * 100);
                            int clearanceB = (int) (((modelHeightB - 26.0f) / 206.0f) * 100);
                            int clearanceC = (int) (((modelHeightC - 26.0f) / 206.0f) * 100);
                            int clearanceD = (int) (((modelHeightD - 26.0f) / 206.0f) * 100);

                            Log.e("heightModel", clearanceA + "," + clearanceB + "," + clearanceC + "," + clearanceD);
                            rectHeightModel.setProgress(clearanceA);
                            rectHeightModel.setProgress2(clearanceB);
                            rectHeightModel.setProgress3(clearanceC);
                            rectHeightModel.setProgress4(clearanceD);
                            rectHeightModel.invalidate();
                            break;
                        default:
                            break;
                    }

                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so frames reach this screen only while it is
        // in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (BtnMainActivity.bleConnection != null) {
                    sendArrowCommand(view);
                }
                vibrateBriefly();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (BtnMainActivity.bleConnection != null) {
                    sendCommand(BleCommands.STOP);
                }
                break;
        }
        return false;
    }
}
