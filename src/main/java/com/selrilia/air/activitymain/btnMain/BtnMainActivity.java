/*
 * Runs the main control screen: it binds BLEService, scans and connects, and after the first data
 * packet sends a query burst from an EventBus thread under a 7 s reply timeout. Each incoming
 * frame passes from bleReceiver to eventHandler as a what=5 message, where its bytes at index 2
 * and 3 pick which bars, markers, mode buttons, colors, errors, serial or activation state to
 * update. Bar values go into BleState slots and reach barHandler through SmoothScrollRunnable
 * tasks. Many fields are static and shared with dialogs, and flags such as isConnected, isPairing
 * and isOldVersion gate searches, pairing prompts and the timeout.
 */
package com.selrilia.air.activitymain.btnMain;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activation.ActiveStateChecker;
import app.activation.ActiveStateUpdater;
import app.dialog.ActivationPrompt;
import app.dialog.DeviceListDialog;
import app.dialog.DeviceListDialog2;
import app.dialog.SerialNumberDialog;
import app.dialog.TwoButtonDialog;
import app.ui.view.ViewScaler;
import app.geofence.ButtonClickListener;
import app.geofence.ButtonLongClickListener;
import app.geofence.ButtonTouchListener;
import app.geofence.ImageButtonTouchListener;
import app.geofence.SmoothScrollRunnable;
import app.geofence.StringHolder;
import app.ble.protocol.BleCommands;
import app.ble.protocol.BleEventListener;
import app.ble.protocol.BleState;
import app.protocol.frame.FrameCodec;
import app.socket.DeviceInfo;
import app.socket.WebSocketClient;
import app.update.AppUpdater;
import app.ui.util.BlinkAnimator;
import app.ui.util.ButtonAnimator;
import app.ui.util.FeatureChecker;
import app.ui.util.HexUtil;
import app.ui.util.LoadingDialog;
import app.ui.util.LogUtil;
import app.air.core.util.MessageUtil;
import app.ui.util.ScreenUtil;
import app.ui.util.StorageUtil;
import app.ui.util.SystemUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.GM.GuideActive;
import com.selrilia.air.Model.DeviceAndRISS;
import com.selrilia.air.Model.OutFactory;
import com.selrilia.air.activitymain.SetingsActivity;
import com.selrilia.air.appconfig.DeviceINfoSingleton;
import com.selrilia.air.ble.BLEService;
import com.selrilia.air.drawview.ChromaImg;
import com.selrilia.air.drawview.ColorAnimationDrawable;
import com.selrilia.air.drawview.RectMainPointBarNew;
import com.selrilia.air.drawview.RectProcessbarNew;
import com.selrilia.air.irregularbtn.IrregularButton;
import com.selrilia.air.irregularbtn.TouchRegionThread;
import com.selrilia.teldevio428.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class BtnMainActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Background layer tinted with the current LED color; written by the color replies in
     * eventHandler, by applyButtonColors and by onResume.
     */
    private static LinearLayout bgColorLayout;
    /**
     * Set when the service binds, together with bleConnection taken from the service's session;
     * until then the sends guarded by null checks are skipped.
     */
    public static BLEService bleService;
    public static BLEService.Session bleConnection;
    public static boolean connectionReady;
    /**
     * Set to this activity in initServices.
     */
    public static Context appContext;
    /**
     * Eleven texts filled in onCreate; the error frame maps its flag bytes onto these indexes, and
     * the pump-time error uses index 10.
     */
    public static String[] modelErrorStrings;
    public static RectMainPointBarNew pointBar;
    public static LinearLayout senLayout;
    /**
     * True from the connected broadcast until a disconnect or destroy; onResume does not start a
     * search while it is set.
     */
    public static boolean isConnected = false;
    /**
     * While true, disconnect and need-pair broadcasts are not posted to eventHandler and the 7 s
     * reply timeout does nothing.
     */
    public static boolean isPairing = false;//配对开关
    /**
     * Set by the error and sensitivity replies; the warning button opens the error list only when
     * this is set and errorList is not empty.
     */
    public static boolean hasError = false;
    /**
     * batteryFlag and pumpFlag are re-read on every data packet in bleReceiver to keep the
     * matching button blinking or stopped.
     */
    public static boolean batteryFlag = false;
    public static boolean pumpFlag = false;
    /**
     * Starts true and is set false when a group-51 frame arrives while versionList holds no 127
     * entry; nothing here sets it back to true.
     */
    public static boolean newProtocol = true;
    /**
     * Error texts currently shown, kept free of duplicates by addError and displayed by
     * DeviceListDialog2.
     */
    public static final List<String> errorList = new ArrayList<>();//显示设备状态
    private static final List<String> errorStrings = new ArrayList<>();
    /**
     * Subtype bytes of the group-51 frames received in this connection, as decimal strings;
     * cleared in onDisconnectedUi.
     */
    private static final List<String> versionList = new ArrayList<>();
    /**
     * 0 means no mode, 1..5 the mode last reported by the device; onResume restores the button
     * selection from it.
     */
    private static int modeState = 0;
    /**
     * Stays true until a qualifying reply clears it (handshake, sensitivity, serial, need-pair
     * broadcast, or a group-51 frame before any subtype 127); the 7 s timeout treats a true value
     * as no response.
     */
    private static boolean isOldVersion = true;
    /**
     * Set by the pairing prompt; blocks the automatic search in onResume until the prompt's
     * re-search button clears it.
     */
    private static boolean needPairFlag = false;
    /**
     * Button to shake when a pending mode is confirmed and to deselect on a failed operation
     * reply; onResume deselects it when it is not null.
     */
    public static IrregularButton modeButtonSelected = null;//模式
    public static boolean isAnimating = false;
    /**
     * Set after a serial is written to the device; the next serial reply with a real value
     * confirms it with the factory server and clears this flag.
     */
    public static boolean isWritingCode = false;//正在写码
    /**
     * While true the status frame leaves the mode buttons alone so the shake blinking is not
     * overwritten.
     */
    public static boolean isShaking = false;
    /**
     * Set when the service-lost broadcast arrives while the loading dialog exists; the 7 s timeout
     * then reports a disconnect instead of a pairing prompt and clears it.
     */
    public static boolean disconnectFlag = false;
    /** BleActivity sets it false when it opens; nothing in the tree reads it. */
    public static boolean isOnMainPage = false;

    /* 视图 */
    private IrregularButton btnLevel1;
    /**
     * btnLevel1..3 stand for modes 1..3, btnLevel5 for mode 4, btnLevel4 for mode 5, and btnLevel6
     * for auto.
     */
    private IrregularButton btnLevel2;
    private IrregularButton btnLevel3;
    private IrregularButton btnLevel5;
    private IrregularButton btnLevel4;
    private IrregularButton btnLevel6;
    private ImageButton warningButton;
    private ImageButton settingButton;
    private ImageButton pumpStartButton;
    private ImageButton pumpStopButton;
    private ImageButton cmpOnButton;
    private ImageButton batteryButton;
    private ImageButton errorButton;
    /**
     * Loaded by loadAnimations and started on three buttons in initViews, so loadAnimations has to
     * run first.
     */
    private Animation fadeOutAnim;
    private TextView writeNumText;
    private ChromaImg acc;
    private ChromaImg logoShow;
    private Handler handler;
    /**
     * The four pump animators are created once in onWindowFocusChanged and stay null until then.
     */
    private ButtonAnimator pumpAnimIn;
    private ButtonAnimator pumpAnimIn2;
    private ButtonAnimator pumpAnimOut;
    private ButtonAnimator pumpAnimOut2;
    /**
     * Last factory record fetched by the write-number button.
     */
    private OutFactory outFactory;
    private ModeCallback modeCallback;
    private String deviceName;
    /**
     * Each blinker is created lazily by its blink method and stopped from the data handling and
     * from onDisconnectedUi.
     */
    private BlinkAnimator errorBlinker;//闪烁
    private BlinkAnimator pumpBlinker;
    private BlinkAnimator statusBlinker;
    private FrameLayout frameMain;
    /* 进度条 */
    private RectProcessbarNew progressBar;
    /**
     * Touch-down position and movement used by the swipe gesture on frameMain.
     */
    private float downX;
    /* 计时器 */
    private Timer searchTimer;
    private float downY;
    private float deltaX;
    private float deltaY;
    private LinearLayout wifiLayout;
    /**
     * Whether the query burst has been started for the current connection; cleared on connect and
     * on disconnect.
     */
    private boolean firstSendDone = false;
    /**
     * Mode number picked on screen; read both by the delayed confirm in onModeSelected and by the
     * status frame check.
     */
    private int pendingModeIndex = 0;
    /**
     * Whether the first sensitivity reply of this connection has already run the update check;
     * reset on connect.
     */
    private boolean sensitivityShown = false;
    /**
     * True from a mode button press until the device reports that mode, any click handled by
     * onClick, opening settings, or a stop event.
     */
    private boolean modePending = false;
    /**
     * Flow blink timer owned by barHandler; null when not running.
     */
    private Timer flowTimer = null;
    /**
     * One-element array so the anonymous TimerTask can flip the flow phase between 0 and 1; only
     * the flow timer thread touches it.
     */
    private final int[] flowState = {0};

    /**
     * Main-thread handler that draws the bars: codes 6 to 9 carry the four height bars and 10 the
     * pressure bar, each value in arg1. Each message runs three steps in order: sentinel checks on
     * the raw value, remapping of arg1, then flow timer control and drawing.
     */
    private final Handler barHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6: {
                    int progress1Color = msg.arg1;
                    // The two sentinels match the height conversion in eventHandler: a raw byte of
                    // 0 gives 99 - (int)(-26/206*100) = 99 - (-12) = 111, and a raw 255 gives 99 -
                    // 111 = -12, so both ends flag the bar as having no signal.
                    if (progress1Color == 111 || progress1Color == -12) {
                        //红色
                        RectProcessbarNew.noSignalFirst = true;
                    } else {
                        RectProcessbarNew.noSignalFirst = false;
                    }
                    break;
                }
                case 7: {
                    int progress2Color = msg.arg1;
                    if (progress2Color == 111 || progress2Color == -12) {
                        RectProcessbarNew.noSignalSecond = true;
                    } else {
                        RectProcessbarNew.noSignalSecond = false;
                    }
                    break;
                }
                case 8: {
                    int progress3Color = msg.arg1;
                    if (progress3Color == 111 || progress3Color == -12) {
                        RectProcessbarNew.noSignalThird = true;
                    } else {
                        RectProcessbarNew.noSignalThird = false;
                    }
                    break;
                }
                case 9: {
                    int progress4Color = msg.arg1;
                    if (progress4Color == 111 || progress4Color == -12) {
                        RectProcessbarNew.noSignalFourth = true;
                    } else {
                        RectProcessbarNew.noSignalFourth = false;
                    }
                    break;
                }
                case 10:
                    int pressColor = msg.arg1;
                    // A raw pressure byte of 0 gives ((0/254.49 - 0.1) * 145) / 0.32 = -45.3 in
                    // eventHandler, truncated to -45, the value tested here to set showDashes.
                    if (pressColor == -45) {
                        RectProcessbarNew.showDashes = true;
                    } else {
                        RectProcessbarNew.showDashes = false;
                    }
                    break;
                default:
                    break;
            }

            // Height values are squeezed into 0..99: at or below 3 snap to 0 and at or above 94
            // snap to 99, both setting limitReached; values in between lose 2 and are stretched by
            // 1.07.
            if (msg.what != 10) {
                if (msg.arg1 <= 3) {
                    RectProcessbarNew.limitReached = true;
                    msg.arg1 = 0;
                } else if (msg.arg1 >= 94) {
                    RectProcessbarNew.limitReached = true;
                    msg.arg1 = 99;
                } else {
                    RectProcessbarNew.limitReached = false;
                    // Example: 50 gives 48 * 1.07 = 51.36, rounded by rint to 51; 93 gives 97.37,
                    // so 97; 4 gives 2.14, so 2. The remap overwrites msg.arg1, which is why the
                    // sentinel tests above run first on the unmapped value.
                    msg.arg1 -= 2;
                    msg.arg1 = (int) (Math.rint(msg.arg1 * 1.07));
                }
            } else {
                // The pressure value is only clamped to 0..220; limitReached keeps whatever the
                // last height message left.
                if (msg.arg1 < 0) msg.arg1 = 0;
                if (msg.arg1 > 220) msg.arg1 = 220;
            }

            //流动效果开关
            if (RectProcessbarNew.limitReached || RectProcessbarNew.showDashes) {
                // Only one flow timer runs. It is created the first time a bar is at a limit or
                // dashes are shown and lives until the cancel branch below or the delayed reset in
                // onDisconnectedUi. Every 600 ms it copies the current phase into each flowing
                // bar's state and the dash color, then flips the phase, so flowing bars blink in
                // step.
                if (flowTimer == null) {
                    flowTimer = new Timer();
                    flowTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (flowState[0] == 0) {
                                if (RectProcessbarNew.flowFirst)
                                    RectProcessbarNew.stateFirst = 0;
                                if (RectProcessbarNew.flowSecond)
                                    RectProcessbarNew.stateSecond = 0;
                                if (RectProcessbarNew.flowThird)
                                    RectProcessbarNew.stateThird = 0;
                                if (RectProcessbarNew.flowFourth)
                                    RectProcessbarNew.stateFourth = 0;
                                if (RectProcessbarNew.showDashes)
                                    RectProcessbarNew.colorState = 0;
                                // The task runs on the Timer thread, so the redraw is requested
                                // with postInvalidate.
                                progressBar.postInvalidate();
                                flowState[0] = 1;
                            } else if (flowState[0] == 1) {
                                LogUtil.logDebug("新建了m1");
                                if (RectProcessbarNew.flowFirst)
                                    RectProcessbarNew.stateFirst = 1;
                                if (RectProcessbarNew.flowSecond)
                                    RectProcessbarNew.stateSecond = 1;
                                if (RectProcessbarNew.flowThird)
                                    RectProcessbarNew.stateThird = 1;
                                if (RectProcessbarNew.flowFourth)
                                    RectProcessbarNew.stateFourth = 1;
                                if (RectProcessbarNew.showDashes)
                                    RectProcessbarNew.colorState = 1;
                                progressBar.postInvalidate();
                                flowState[0] = 0;
                            }
                        }
                    }, 600L, 600L);
                }
            } else {
                // Stops the timer only when no bar is flowing. The flow flags checked here are the
                // ones left by earlier messages, because this message's own flag is set in the
                // switch that follows.
                if ((!RectProcessbarNew.flowFirst) && (!RectProcessbarNew.flowSecond) && (!RectProcessbarNew.flowThird) && (!RectProcessbarNew.flowFourth)) {
                    if (flowTimer != null) {
                        flowTimer.cancel();
                        flowTimer = null;
                    }
                }
            }
            switch (msg.what) {
                case 6:
                    LogUtil.logDebug("main1" + msg.arg1);
                    // limitReached was just computed for this message, so it decides whether this
                    // bar flows; leaving the limit also resets the bar's phase to 0.
                    if (RectProcessbarNew.limitReached) {
                        RectProcessbarNew.flowFirst = true;
                    } else {
                        RectProcessbarNew.flowFirst = false;
                        RectProcessbarNew.stateFirst = 0;
                    }

                    // The remapped value is stored on the progress bar and barAnimRunnable1 is
                    // posted onto the bar view right away; the other height cases do the same for
                    // their own setter and runnable.
                    progressBar.invalidate();
                    progressBar.setProgress(msg.arg1);
                    progressBar.postDelayed(barAnimRunnable1, 0L);

                    break;
                case 7:
                    LogUtil.logDebug("main2" + msg.arg1);
                    if (RectProcessbarNew.limitReached) {
                        RectProcessbarNew.flowSecond = true;
                    } else {
                        RectProcessbarNew.flowSecond = false;
                        RectProcessbarNew.stateSecond = 0;
                    }
                    progressBar.invalidate();
                    progressBar.setProgress2(msg.arg1);
                    progressBar.postDelayed(barAnimRunnable2, 0L);

                    break;
                case 8:
                    LogUtil.logDebug("main3" + msg.arg1);
                    if (RectProcessbarNew.limitReached) {
                        RectProcessbarNew.flowThird = true;
                    } else {
                        RectProcessbarNew.flowThird = false;
                        RectProcessbarNew.stateThird = 0;
                    }
                    progressBar.invalidate();
                    progressBar.setProgress3(msg.arg1);
                    progressBar.postDelayed(barAnimRunnable3, 0L);

                    break;
                case 9:
                    LogUtil.logDebug("main4" + msg.arg1);
                    if (RectProcessbarNew.limitReached) {
                        RectProcessbarNew.flowFourth = true;
                    } else {
                        RectProcessbarNew.flowFourth = false;
                        RectProcessbarNew.stateFourth = 0;
                    }
                    progressBar.invalidate();
                    progressBar.setProgress4(msg.arg1);
                    progressBar.postDelayed(barAnimRunnable4, 0L);

                    break;
                case 10:

                    // When dashes are off the dash color phase goes back to 0; while they are on
                    // the flow timer keeps toggling it.
                    if (!RectProcessbarNew.showDashes) {
                        RectProcessbarNew.colorState = 0;
                    }
                    progressBar.invalidate();
                    progressBar.setProgress_press(msg.arg1);
                    progressBar.postDelayed(barAnimRunnablePress, 0L);
                    break;
                default:
                    break;
            }

        }
    };

    // 数据回调
    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {

        // Adds an error text at most once, logs the list and refreshes the error dialog; the list
        // holds texts from modelErrorStrings, not codes.
        private void addError(String error) {
            if (!errorList.contains(error)) {
                errorList.add(error);
            }
            LogUtil.logInfo("发现错误1", errorList.toString());
            DeviceListDialog2.postRefresh();
        }

        // List.remove leaves the list unchanged when the text is absent; the dialog is refreshed
        // either way.
        private void removeError(String error) {
            errorList.remove(error);
            LogUtil.logInfo("清除错误1", errorList.toString());
            DeviceListDialog2.postRefresh();
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 1 carries a connection event as a string in obj, posted by bleReceiver and by
            // the 7 s timeout; only the three actions below are acted on.
            if (msg.what == 1) {
                Object obj = msg.obj;
                if (obj == null) {
                    return;
                }
                switch (obj.toString()) {
                    // Connection up: hides the spinner, clears the stored MagicVer text so this
                    // connection's firmware reply replaces it, and closes the device list.
                    case "com.ma.ACTION_GATT_CONNECTED":
                        LoadingDialog.getInstance(BtnMainActivity.this).hide();
                        FeatureChecker.putString(getApplicationContext(), "MagicVer", "MagicVer", "");
                        DeviceListDialog.dismiss();
                        break;
                    // Disconnect: marks BleState disconnected and asks the session to reconnect,
                    // then resets the screen through onDisconnectedUi, which also calls close on
                    // the session.
                    case "com.ma.ACTION_GATT_DISCONNECTED":
                        BleState.connected = false;
                        if (bleConnection != null) {
                            bleConnection.reconnect();
                        }
                        isConnected = false;
                        onDisconnectedUi();
                        break;
                    // Pairing needed, or no reply within the timeout: needPairFlag keeps onResume
                    // from searching, isPairing makes further disconnect and need-pair broadcasts
                    // skip eventHandler, and a two-button prompt is shown.
                    case "com.ma.ACTION_GATT_NEED_PAIR":
                        needPairFlag = true;
                        isPairing = true;
                        isConnected = false;
                        LoadingDialog.getInstance(BtnMainActivity.this).hide();
                        String dialogContent;
                        String dialogButtonText;
                        // A false isOldVersion means the device has already sent a qualifying
                        // reply, so the prompt asks the user to pair; while it is still true the
                        // error wording is shown instead.
                        if (!isOldVersion) {
                            needPairFlag = true;
                            dialogContent = getString(R.string.dialog_msg_pair);
                            dialogButtonText = getString(R.string.dialog_to_pair);
                        } else {
                            dialogContent = getString(R.string.dialog_bad_bad_error);
                            dialogButtonText = getString(R.string.dialog_bad_error_con);
                        }
                        // The first button clears the pairing hold and searches again; the second
                        // leaves isPairing false and reconnects to the session's current device.
                        TwoButtonDialog.showTwoButton(BtnMainActivity.this, getString(R.string.dialog_title_tip), dialogContent, getString(R.string.dialog_research), dialogButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isConnected = false;
                                needPairFlag = false;
                                startBleSearch();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isConnected = false;
                                isPairing = false;
                                // Requires bleConnection to be set, which holds once the service
                                // has bound.
                                connectDevice(bleConnection.device);
                                LogUtil.logWarn("配对点击");
                            }
                        });
                        break;
                    default:
                        break;
                }
                return;
            }

            // Code 2 passes obj's text to showMessage.
            if (msg.what == 2) {
                if (msg.obj != null) {
                    showMessage(msg.obj.toString());
                }
                return;
            }

            // Code 12 carries an RSSI in dBm; the signal badge is chosen by its magnitude.
            // Example: -60 hides the badge with alpha 0, -80 shows bg_wifi2 and -95 shows
            // bg_wifi1. The alpha is reset to 255 before the choice.
            if (msg.what == 12) {
                Object obj = msg.obj;
                if (obj != null) {
                    int signalStrength = (Integer) obj;
                    LogUtil.logWarn("信号" + signalStrength);
                    wifiLayout.getBackground().setAlpha(255);
                    if (Math.abs(signalStrength) < 75) {
                        wifiLayout.getBackground().setAlpha(0);
                    } else if (Math.abs(signalStrength) >= 75 && Math.abs(signalStrength) < 93) {
                        wifiLayout.setBackgroundResource(R.drawable.bg_wifi2);
                    } else {
                        wifiLayout.setBackgroundResource(R.drawable.bg_wifi1);
                    }
                }
                return;
            } else if (msg.what == 7) {
                Object obj = msg.obj;
                if (obj != null) {
                    ImageButton btn = (ImageButton) obj;
                    btn.setSelected(true);
                }
                return;
            } else if (msg.what == 8) {
                if (msg.obj != null) {
                    deselectModeButtons();
                }
                return;
            } else if (msg.what != 5) {
                return;
            }

            Object obj = msg.obj;
            if (obj == null) {
                return;
            }
            try {
                byte[] data = (byte[]) obj;
                if (data.length < 1) {
                    return;
                }

                // The maximum-pressure reply is matched as a whole frame before the length check
                // below, so it is recognised even when shorter than six bytes.
                if (Arrays.equals(BleCommands.PRESSURE_MAX_REPLY, data)) {
                    showMessage(getString(R.string.press_is_max));
                    return;
                }

                // From here index 2 picks the command group and index 3 the subtype. Frames under
                // six bytes are dropped; a frame still too short for a later index throws
                // ArrayIndexOutOfBoundsException, which the outer catch logs, ending that frame's
                // handling.
                if (data.length < 6) {
                    return;
                }
                switch (data[2]) {
                    case 50:
                        // Status frame (group 50, subtype 54): sensitivity at index 11, pressure
                        // at 4, four heights at 5..8, mode at 9 and auto flag at 10, so it needs
                        // at least 12 bytes.
                        if (data[3] == 54) {
                            // Sensitivity bytes are compared as signed values; each listed group
                            // picks one of the sen0..sen4 backgrounds and unknown values keep the
                            // current one. The sensitivity reply further down uses the same
                            // mapping.
                            switch (data[11]) {
                                case -106:
                                case 50:
                                case 85:
                                    senLayout.setBackgroundResource(R.drawable.sen2);
                                    break;
                                case -56:
                                case -48:
                                case -12:
                                    senLayout.setBackgroundResource(R.drawable.sen4);
                                    break;
                                case -51:
                                case -7:
                                case 100:
                                    senLayout.setBackgroundResource(R.drawable.sen3);
                                    break;
                                case 5:
                                    senLayout.setBackgroundResource(R.drawable.sen0);
                                    break;
                                case 20:
                                case 40:
                                    senLayout.setBackgroundResource(R.drawable.sen1);
                                    break;
                                default:
                                    break;
                            }
                            progressBar.invalidate();

                            // Example: a byte of 150 gives (150/254.49 - 0.1) * 145 / 0.32, about
                            // 221.8, truncated to 221, above the 0..220 range barHandler clamps
                            // the press value to; a byte of 0 gives -45.
                            BleState.setSlot5((int) ((((float) (data[4] & 0xff) / 254.49 - 0.1) * 145.0) / 0.32));
                            barHandler.post(barAnimRunnablePress);
                            // The bytes are read out of order: index 5 feeds slot 1, 7 slot 2, 6
                            // slot 3 and 8 slot 4. Each slot gets 99 minus the percentage, e.g.
                            // raw 129 gives (129-26)/206*100 = 50, stored as 49; raw 26 stores 99
                            // and raw 232 stores -1.
                            float heightA = data[5] & 0xff;
                            float heightB = data[7] & 0xff;
                            float heightC = data[6] & 0xff;
                            float heightD = data[8] & 0xff;

                            // 原始高度 26..232 换算为百分比，进度条反向显示
                            BleState.setSlot1(99 - (int) ((heightA - 26.0F) / 206.0F * 100.0F));
                            barHandler.post(barAnimRunnable1);
                            BleState.setSlot2(99 - (int) ((heightB - 26.0F) / 206.0F * 100.0F));
                            barHandler.post(barAnimRunnable2);
                            BleState.setSlot3(99 - (int) ((heightC - 26.0F) / 206.0F * 100.0F));
                            barHandler.post(barAnimRunnable3);
                            BleState.setSlot4(99 - (int) ((heightD - 26.0F) / 206.0F * 100.0F));
                            barHandler.post(barAnimRunnable4);

                            // The reported mode 0..5 drives the mode buttons; modeState remembers
                            // it, so a repeated report neither reselects the button nor sends
                            // another confirm packet.
                            int damping = data[9] & 0xff;
                            switch (damping) {
                                case 0:
                                    // Mode 0 sets modeState to 0 and, unless a shake is running,
                                    // clears the buttons and hides all four target markers.
                                    modeState = 0;
                                    if (!isShaking) {
                                        deselectModeButtons();
                                        pointBar.setAlpha1(0);
                                        pointBar.setAlpha2(0);
                                        pointBar.setAlpha3(0);
                                        pointBar.setAlpha4(0);
                                        pointBar.invalidate();
                                    }
                                    break;
                                case 1:
                                    // A newly reported mode 1..3 selects its button and echoes the
                                    // matching MODE_CONFIRM packet; modes 4 and 5 follow the same
                                    // pattern.
                                    if (modeState != 1) {
                                        modeState = 1;
                                        selectModeButton(btnLevel1);
                                        if (bleConnection != null) {
                                            bleConnection.send(BleCommands.MODE_CONFIRM_1);
                                        }
                                    }
                                    break;
                                case 2:
                                    if (modeState != 2) {
                                        modeState = 2;
                                        selectModeButton(btnLevel2);
                                        if (bleConnection != null) {
                                            bleConnection.send(BleCommands.MODE_CONFIRM_2);
                                        }
                                    }
                                    break;
                                case 3:
                                    if (modeState != 3) {
                                        modeState = 3;
                                        selectModeButton(btnLevel3);
                                        if (bleConnection != null) {
                                            bleConnection.send(BleCommands.MODE_CONFIRM_3);
                                        }
                                    }
                                    break;
                                // Mode 4 lights btnLevel5 and mode 5 lights btnLevel4, matching
                                // how initViews binds those buttons and how onResume restores
                                // them.
                                case 4:
                                    if (modeState != 4) {
                                        modeState = 4;
                                        selectModeButton(btnLevel5);
                                        if (bleConnection != null) {
                                            bleConnection.send(BleCommands.MODE_CONFIRM_4);
                                        }
                                    }
                                    break;
                                case 5:
                                    if (modeState != 5) {
                                        modeState = 5;
                                        selectModeButton(btnLevel4);
                                        if (bleConnection != null) {
                                            bleConnection.send(BleCommands.MODE_CONFIRM_5);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // A mode chosen on screen sets modePending; once a status frame
                            // reports the same mode number, the chosen button is shaken and the
                            // pending state ends. Until then each frame reporting another mode
                            // clears the buttons unless a shake is running.
                            if (modePending) {
                                if (pendingModeIndex == damping) {
                                    modeState = damping;
                                    startShakeAnimation(modeButtonSelected);
                                    modePending = false;
                                } else {
                                    pointBar.invalidate();
                                    if (!isShaking) {
                                        deselectModeButtons();
                                    }
                                }
                            }
                            // Index 10 is the auto flag: 1 selects btnLevel6, any other non-zero
                            // value leaves it as it is, and both return early; 0 clears it.
                            int auto = data[10] & 0xff;
                            if (auto != 0) {
                                if (auto == 1 && !btnLevel6.isSelected()) {
                                    btnLevel6.setSelected(true);
                                }
                                return;
                            }
                            pointBar.invalidate();
                            if (btnLevel6.isSelected()) {
                                btnLevel6.setSelected(false);
                            }
                            return;
                        }
                        // Subtype 55 carries target heights: the markers become fully visible, and
                        // the same 26..232 percentage is used without the 99-minus inversion, so
                        // raw 129 gives 50. Index order matches the status frame.
                        if (data[3] == 55) {
                            pointBar.setAlpha1(255);
                            pointBar.setAlpha2(255);
                            pointBar.setAlpha3(255);
                            pointBar.setAlpha4(255);
                            float heightA = data[5] & 0xff;
                            float heightB = data[7] & 0xff;
                            float heightC = data[6] & 0xff;
                            float heightD = data[8] & 0xff;
                            LogUtil.logDebug("heightModel_recieve", heightA + "," + heightB + "," + heightC
                                    + "," + heightD);
                            int clearanceA = (int) ((heightA - 26.0F) / 206.0F * 100.0F);
                            int clearanceB = (int) ((heightB - 26.0F) / 206.0F * 100.0F);
                            int clearanceC = (int) ((heightC - 26.0F) / 206.0F * 100.0F);
                            int clearanceD = (int) ((heightD - 26.0F) / 206.0F * 100.0F);

                            Log.e("heightModel", clearanceA + "," + clearanceB + "," + clearanceC
                                    + "," + clearanceD);
                            BleState.setTargetHeight1(clearanceA);
                            BleState.setTargetHeight2(clearanceB);
                            BleState.setTargetHeight3(clearanceC);
                            BleState.setTargetHeight4(clearanceD);
                            pointBar.setProgress(clearanceA);
                            pointBar.setProgress2(clearanceB);
                            pointBar.setProgress3(clearanceC);
                            pointBar.setProgress4(clearanceD);
                            pointBar.invalidate();
                        }
                        return;

                    // Group 51 holds replies to the startup queries. Each subtype is recorded in
                    // versionList, and while no 127 entry has been seen in this connection
                    // newProtocol and isOldVersion are cleared; a subtype 127 frame clears
                    // isOldVersion in its own branch.
                    case 51:
                        versionList.add(String.valueOf(data[3]));
                        if (!versionList.contains(String.valueOf(127))) {
                            newProtocol = false;
                            LogUtil.logDebug("老版");
                            isOldVersion = false;
                        }

                        // Two-color reply: exactly 13 bytes, a mode byte at 5 and two RGB triples
                        // at 6..8 and 9..11; only the first color is stored in BleState.
                        if (data[3] == -125 && data.length == 13) {
                            int firstRed = data[6] & 0xff;
                            int firstGreen = data[7] & 0xff;
                            int firstBlue = data[8] & 0xff;
                            int secondRed = data[9] & 0xff;
                            int secondGreen = data[10] & 0xff;
                            int secondBlue = data[11] & 0xff;
                            int firstColor = Color.rgb(firstRed, firstGreen, firstBlue);
                            int secondColor = Color.rgb(secondRed, secondGreen, secondBlue);
                            BleState.setLedColors(new int[]{Color.argb(255, firstRed, firstGreen, firstBlue)});
                            // Mode bytes 1..4 map to defaultMode 48..51 and other values keep the
                            // previous mode. Mode 51 also stores -1 as the LED color, which as an
                            // Android color int is opaque white.
                            switch (data[5]) {
                                case 1:
                                    FrameCodec.defaultMode = 48;
                                    break;
                                case 2:
                                    FrameCodec.defaultMode = 49;
                                    break;
                                case 3:
                                    FrameCodec.defaultMode = 50;
                                    break;
                                case 4:
                                    FrameCodec.defaultMode = 51;
                                    BleState.setLedColors(new int[]{-1});
                                    break;
                                default:
                                    break;
                            }

                            LogUtil.logDebug("颜色回程Chroma" + FrameCodec.defaultMode);
                            // Repaints buttons and background for the chosen mode; with mode 51
                            // applyButtonColors takes its colors from the palette instead.
                            applyButtonColors(FrameCodec.defaultMode, firstColor, secondColor);
                            return;
                        }
                        // Single-color reply (subtype 123 with 52): used only while defaultMode is
                        // -1 and the frame has at least 9 bytes; other subtype-123 frames are
                        // dropped.
                        if (data[3] == 123) {
                            if (data[4] == 52) {
                                if (data.length >= 9 && FrameCodec.defaultMode == -1) {
                                    int red = data[5] & 0xff;
                                    int green = data[6] & 0xff;
                                    int blue = data[7] & 0xff;
                                    LogUtil.logDebug("颜色回程New");
                                    Log.e("颜色回程New", "R:" + red + ",G" + green + ",B" + blue + "," + "state" + (int) data[8]);
                                    LogUtil.logInfo("颜色回程外", "wai" + Color.argb(255, 255, 255, 255));
                                    // The color (0,0,1) is skipped entirely, leaving the current
                                    // color and the dialogs as they are.
                                    if (red == 0 && green == 0 && blue == 1) {
                                        return;
                                    }

                                    // Two colors are rewritten before use: (255,48,0) becomes
                                    // (255,128,0), and white becomes mid grey (128,128,128).
                                    if (red == 255 && green == 48 && blue == 0) {
                                        green = 128;
                                    }

                                    LogUtil.logWarn("黑色new", "" + Color.rgb(red, green, blue));
                                    if (red == 255 && green == 255 && blue == 255) {
                                        red = 128;
                                        green = 128;
                                        blue = 128;
                                    }
                                    // Colors with every channel at 51 or below are neither applied
                                    // nor saved, e.g. (40,30,20) keeps the previous color.
                                    // Brighter ones are stored in BleState, saved under
                                    // myColor/xColor for the next onCreate, and painted.
                                    if (red > 51 || green > 51 || blue > 51) {
                                        BleState.setLedColors(new int[]{Color.argb(255, red, green, blue)});
                                        FeatureChecker.putInt(BtnMainActivity.this, "myColor", "xColor", Color.argb(255, red, green, blue));
                                        bgColorLayout.setBackgroundColor(Color.argb(255, red, green, blue));
                                        applyButtonColors(FrameCodec.defaultMode, Color.argb(255, red, green, blue), Color.argb(255, red, green, blue));
                                    }
                                    // The dialogs close and the point bar is recolored even when
                                    // the color was rejected.
                                    DeviceListDialog.dismiss();
                                    LoadingDialog.getInstance(BtnMainActivity.this).hide();
                                    refreshBarColor();
                                    bgColorLayout.invalidate();
                                    return;
                                }
                                LogUtil.logDebug("颜色回程New拦截");
                                return;
                            }
                            return;
                        }
                        if (data[3] == 124) {
                            // Subtype 124 with 50: indexes 8, 9 and 10 are on/off flags for red,
                            // green and blue, giving 0 or 255 per channel.
                            if (data[4] == 50) {
                                if (data.length < 7) {
                                    LogUtil.logDebug("颜色回程拦截");
                                    return;
                                }
                                int red = 0;
                                if ((data[8] & 0xff) == 1) {
                                    red = 255;
                                }
                                int green = 0;
                                if ((data[9] & 0xff) == 1) {
                                    green = 255;
                                }
                                int blue = 0;
                                if ((data[10] & 0xff) == 1) {
                                    blue = 255;
                                }
                                LogUtil.logDebug("颜色回程");
                                // Magenta (255,0,255) is replaced by (255,128,0). The 51 threshold
                                // then only rejects the all-off case, since any lit channel is
                                // 255.
                                if (Color.argb(255, red, green, blue) == Color.argb(255, 255, 0, 255)) {
                                    red = 255;
                                    green = 128;
                                    blue = 0;
                                }
                                if (red > 51 || green > 51 || blue > 51) {
                                    BleState.setLedColors(new int[]{Color.argb(255, red, green, blue)});
                                    FeatureChecker.putInt(BtnMainActivity.this, "myColor", "xColor",
                                            Color.argb(255, red, green, blue));
                                    bgColorLayout.setBackgroundColor(Color.argb(255, red, green, blue));
                                }
                                DeviceListDialog.dismiss();
                                LoadingDialog.getInstance(BtnMainActivity.this).hide();
                                refreshBarColor();
                                bgColorLayout.invalidate();
                            }

                            // Error frame (124 with 52, at least 17 bytes): bytes 5..14 are
                            // per-error flags, 15 the pump state and 16 the pump-time error. A 1
                            // adds and a 0 removes the matching text; any other value leaves it
                            // unchanged.
                            if (data[4] == 52) {
                                if (data.length < 17) {
                                    return;
                                }
                                // Any such frame sets hasError, which the warning button needs to
                                // open the list.
                                hasError = true;
                                // Any set flag among bytes 5..14 starts the error blinker before
                                // the list is updated.
                                if (data[5] == 1 || data[6] == 1
                                        || data[7] == 1 || data[8] == 1 || data[9] == 1
                                        || data[10] == 1 || data[11] == 1 || data[12] == 1
                                        || data[13] == 1 || data[14] == 1) {
                                    blinkErrorButton(errorButton);
                                }
                                // Bytes 5..9 map to modelErrorStrings 5..9 and bytes 10..14 to
                                // entries 0..4, so a flag at byte 10 adds the first text in the
                                // array.
                                switch (data[5]) {
                                    case 0:
                                        removeError(modelErrorStrings[5]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[5]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[6]) {
                                    case 0:
                                        removeError(modelErrorStrings[6]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[6]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[7]) {
                                    case 0:
                                        removeError(modelErrorStrings[7]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[7]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[8]) {
                                    case 0:
                                        removeError(modelErrorStrings[8]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[8]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[9]) {
                                    case 0:
                                        removeError(modelErrorStrings[9]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[9]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[10]) {
                                    case 0:
                                        removeError(modelErrorStrings[0]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[0]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[11]) {
                                    case 0:
                                        removeError(modelErrorStrings[1]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[1]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[12]) {
                                    case 0:
                                        removeError(modelErrorStrings[2]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[2]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[13]) {
                                    case 0:
                                        removeError(modelErrorStrings[3]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[3]);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[14]) {
                                    case 0:
                                        removeError(modelErrorStrings[4]);
                                        break;
                                    case 1:
                                        addError(modelErrorStrings[4]);
                                        break;
                                    default:
                                        break;
                                }
                                // Byte 15 matches the pump frame: 1 sets pumpFlag and blinks the
                                // compressor button, 0 clears it and stops that blinker.
                                switch (data[15]) {
                                    case 0:
                                        pumpFlag = false;
                                        if (pumpBlinker != null) {
                                            pumpBlinker.stop();
                                        }
                                        break;
                                    case 1:
                                        pumpFlag = true;
                                        blinkPumpButton(cmpOnButton);
                                        break;
                                    default:
                                        break;
                                }
                                switch (data[16]) {
                                    case 0:
                                        removeError(modelErrorStrings[10]);
                                        break;
                                    case 1:
                                        blinkErrorButton(errorButton);
                                        addError(modelErrorStrings[10]);
                                        break;
                                    default:
                                        break;
                                }

                                // Once every error has been cleared the blinking stops;
                                // bleReceiver also restarts or stops it on each packet based on
                                // errorList.
                                if (errorList.size() == 0 && errorBlinker != null) {
                                    errorBlinker.stop();
                                }
                            }
                            return;
                        }
                        // Sensitivity reply (99 with 50). The first one after each connection runs
                        // an update check in mode 2, hides the spinner and clears isOldVersion,
                        // which keeps the 7 s timeout from showing a prompt.
                        if (data[3] == 99) {
                            if (data[4] == 50) {
                                DeviceListDialog.dismiss();
                                hasError = true;
                                if (!sensitivityShown) {
                                    new AppUpdater(BtnMainActivity.this, 2).checkUpdate();
                                    LogUtil.logDebug("对话哭那个");
                                    LoadingDialog.getInstance(BtnMainActivity.this).hide();
                                    isOldVersion = false;
                                    sensitivityShown = true;
                                }
                                LogUtil.logDebug("灵敏度：" + (data[5] & 0xff));
                                switch (data[5]) {
                                    case -106:
                                    case 50:
                                    case 85:
                                        senLayout.setBackgroundResource(R.drawable.sen2);
                                        return;
                                    case -56:
                                    case -48:
                                    case -12:
                                        senLayout.setBackgroundResource(R.drawable.sen4);
                                        return;
                                    case -51:
                                    case -7:
                                    case 100:
                                        senLayout.setBackgroundResource(R.drawable.sen3);
                                        return;
                                    case 5:
                                        senLayout.setBackgroundResource(R.drawable.sen0);
                                        return;
                                    case 20:
                                    case 40:
                                        senLayout.setBackgroundResource(R.drawable.sen1);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        // Serial reply (subtype 127): bytes 5..8 become an upper-case hex serial,
                        // each byte converted to hex and passed through HexUtil.padZero. If the
                        // frame ends early the catch stops the loop and keeps the digits built so
                        // far.
                        if (data[3] == 127) {
                            isOldVersion = false;
                            StringBuilder builder = new StringBuilder();
                            int i = 5;
                            while (i < 9) {
                                try {
                                    String hexString = Integer.toHexString(data[i] & 0xff).toUpperCase();
                                    builder.append(HexUtil.padZero(hexString));
                                    i++;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            // An all-zero serial is ignored and nothing is stored.
                            if (builder.toString().equals("00000000")) {
                                return;
                            }
                            DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setDeviceSN(builder.toString());
                            StorageUtil.putPref("TELDEVIO_KEY", builder.toString());
                            // After a serial write from the serial dialog, any serial except
                            // FFFFFFFF is confirmed with the factory server once; the flag is
                            // cleared before the request, so later serial replies do not confirm
                            // again.
                            if (!builder.toString().equals("FFFFFFFF") && isWritingCode) {
                                isWritingCode = false;
                                String key = builder.toString();
                                OkHttpUtils
                                        .get()
                                        .url("https://api.vendor.example/factory/confirmOutFactory")
                                        .addParams("seq", builder.toString())
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onResponse(String response, int id) {
                                                LogUtil.logDebug("出厂回调" + response);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    // Only statusCode 200 counts as success; other codes
                                                    // are logged, and a body that is not JSON or has no
                                                    // statusCode ends in the JSONException catch.
                                                    if (jsonObject.getInt("statusCode") == 200) {
                                                        ToastUtil.showCustomToastLong(BtnMainActivity.this, "成功");
                                                        StorageUtil.putPref("TELDEVIO_KEY", key);
                                                        LogUtil.logDebug("写入成功");
                                                    } else {
                                                        LogUtil.logDebug("写入失败");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                LogUtil.logDebug("网络错误" + e.toString());
                                                ToastUtil.showCustomToastShort(BtnMainActivity.this, "网络连接超时，请稍后再试");
                                            }

                                        });
                            }
                            Log.d("设备吗", "数据:" + builder);
                            // The serial is stored under TELDEVIO_KEY whether or not a
                            // confirmation ran, so the write-number button treats it as already
                            // written.
                            StorageUtil.putPref("TELDEVIO_KEY", builder.toString());
                            return;
                        }
                        // Handshake reply (98 with 55): marks the link as up, shows the accessory
                        // icon, sends the accessory init packet and builds the serial from bytes
                        // 5..8 as the serial reply does, but without a catch around the loop.
                        if (data[3] == 98 && data[4] == 55) {
                            isOldVersion = false;
                            BleState.connected = true;
                            acc.setVisibility(View.VISIBLE);
                            BleCommands.sendAccessoryInit();
                            StringBuilder builder = new StringBuilder();
                            for (int i = 5; i < 9; i++) {
                                String hexString = Integer.toHexString(data[i] & 0xff).toUpperCase();
                                builder.append(HexUtil.padZero(hexString));
                            }
                            DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setDeviceSN(builder.toString());
                            StorageUtil.putPref("TELDEVIO_KEY", builder.toString());

                            // Byte 9 is the activation state 0..3 copied into BleState.retryCount;
                            // other values keep the old count. For state 1, a locally saved state
                            // of "1" also sets pendingMode to 1.
                            switch (data[9]) {
                                case 0:
                                    BleState.retryCount = 0;
                                    break;
                                case 1:
                                    BleState.retryCount = 1;
                                    String stateLoc = FeatureChecker.getString(getApplicationContext(), "LOCAL_SAVE_STATE", "LOCAL_SAVE_STATE", "a");
                                    if (stateLoc.equals("1")) {
                                        BleState.pendingMode = 1;
                                    }
                                    break;
                                case 2:
                                    BleState.retryCount = 2;
                                    break;
                                case 3:
                                    BleState.retryCount = 3;
                                    break;
                                default:
                                    break;
                            }
                            // With pendingMode 5 the state is reported to the server with the
                            // serial, stored BLE address, suit id and app version; otherwise,
                            // unless GuideActive.active is set, ActiveStateChecker runs the
                            // offline activation check with the serial.
                            if (BleState.pendingMode == 5) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("deviceId", builder.toString());
                                map.put("remarks", "remarks");
                                map.put("activeState", String.valueOf(BleState.retryCount));
                                map.put("blePad", DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getBleSN());
                                map.put("activeId", DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getSuitId());
                                map.put("version", AppUpdater.getVersionName(getApplicationContext()));
                                map.put("verifyCode", "activeChange");

                                ActiveStateUpdater.getInstance(getApplicationContext()).update(map, new ActiveStateUpdater.ActiveStateCallback() {
                                    @Override
                                    public void onActivated(String result) {
                                        // Only the exact success text shows the toast and saves
                                        // retryCount as LOCAL_SAVE_STATE, which a later handshake
                                        // with state 1 reads back.
                                        if (result.equals("激活成功")) {
                                            ToastUtil.showToastCentered(BtnMainActivity.this, getString(R.string.pop_active_success));
                                            // This timer's single task cancels the timer itself
                                            // after 1.5 s.
                                            Timer timer1 = new Timer();
                                            timer1.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    timer1.cancel();
                                                }
                                            }, 1500L);
                                            FeatureChecker.putString(getApplicationContext(),
                                                    "LOCAL_SAVE_STATE", "LOCAL_SAVE_STATE",
                                                    String.valueOf(BleState.retryCount));
                                        }
                                        LogUtil.logInfo("ACTIVESTATE_LOCAL_LOC_PERMIT-main", BleState.retryCount + "-" + result);
                                    }
                                });
                                LogUtil.logInfo("ACTIVESTATE_LOCAL_LOC_PERMIT", "" + BleState.retryCount);
                            } else if (!GuideActive.active) {
                                //即离线激活
                                ActiveStateChecker.getInstance(BtnMainActivity.this, builder.toString()).check();
                            }
                            LogUtil.logDebug("ActiveCheckSingleton" + builder);
                            LogUtil.logInfo("ACTIVESTATE_LOCAL_main", "" + BleState.retryCount);
                        }
                        return;

                    // Battery warning (52 with 101) needs byte 5 equal to 1; batteryFlag then
                    // keeps bleReceiver blinking the battery button until the 53/108 frame clears
                    // it.
                    case 52:
                        if (data[3] == 101 && data[5] == 1) {
                            batteryFlag = true;
                            blinkStatusButton(batteryButton);
                        }
                        return;

                    case 53:
                        // Pump state (53 with 103): byte 4 of 49 turns pump blinking on and 50
                        // turns it off; pumpFlag lets bleReceiver keep the blink in sync on later
                        // packets.
                        if (data[3] == 103) {
                            if (data[4] == 49) {
                                pumpFlag = true;
                                blinkPumpButton(cmpOnButton);
                                return;
                            }
                            if (data[4] == 50) {
                                pumpFlag = false;
                                if (pumpBlinker != null) {
                                    pumpBlinker.stop();
                                }
                            }
                            return;
                        }
                        // Pump-time error (53 with 102): 49 adds modelErrorStrings[10] and blinks,
                        // 50 removes it and stops blinking once no errors remain.
                        if (data[3] == 102) {
                            if (data[4] == 49) {
                                blinkErrorButton(errorButton);
                                addError(modelErrorStrings[10]);
                                return;
                            }
                            if (data[4] == 50) {
                                removeError(modelErrorStrings[10]);
                                if (errorList.size() == 0 && errorBlinker != null) {
                                    errorBlinker.stop();
                                }
                            }
                            return;
                        }
                        // Firmware version (53 with 107): byte 5 in upper-case hex is saved as
                        // MagicVer; with a session the device record also gets name, address, app
                        // version and a timestamp, and it is written with updateToRealm only when
                        // both suit id and BLE address are set.
                        if (data[3] == 107) {
                            FeatureChecker.putString(getApplicationContext(), "MagicVer", "MagicVer", Integer.toHexString(data[5] & 0xff).toUpperCase());
                            LogUtil.logDebug("固件第一次返回" + Integer.toHexString(data[5] & 0xff).toUpperCase());
                            if (bleConnection != null) {
                                DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setFirmwareSN(Integer.toHexString(data[5] & 0xff).toUpperCase());
                                DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setBleName(bleConnection.device.getName());
                                DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setBleSN(bleConnection.device.getAddress());
                                DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setInsertData("参数优化2");
                                DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setRecordTime((double) System.currentTimeMillis());
                                DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setAppVersion(AppUpdater.getVersionName(getApplicationContext()));
                            }
                            if (DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getSuitId() != null && DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getBleSN() != null) {
                                DeviceINfoSingleton.getInstance().updateToRealm(DeviceINfoSingleton.getInstance().getDeviceInfoNCopy());
                            }
                            LogUtil.logInfo("信息记录" + DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().toString());
                            return;
                        }
                        // Battery cleared (53 with 108): clears batteryFlag and stops the status
                        // blinker.
                        if (data[3] == 108) {
                            batteryFlag = false;
                            if (statusBlinker != null) {
                                statusBlinker.stop();
                            }
                            return;
                        }
                        // Operation result (53 with 106): 49 is only logged; 50 while a mode is
                        // pending resets modeState to 0 and deselects modeButtonSelected, which
                        // must then be set.
                        if (data[3] == 106) {
                            if (data[4] == 49) {
                                Log.e("as_receive_data", "操作设置成功");
                                return;
                            }
                            if (data[4] == 50) {
                                Log.e("as_receive_data", "操作设置失败");
                                if (modePending) {
                                    modeState = 0;
                                    modeButtonSelected.setSelected(false);
                                }
                            }
                            return;
                        }
                        // Handle version (53 with 113): each byte is appended as hex plus a comma,
                        // stopping at the first byte equal to 65 and starting over after every
                        // "32," token, so only the tokens after the last byte of 0x32 remain.
                        if (data[3] == 113) {
                            StringBuilder info = new StringBuilder();
                            for (byte b : data) {
                                if (b == 65) {
                                    break;
                                }
                                info.append(Integer.toHexString(b & 0xff).toUpperCase());
                                info.append(",");
                                if (info.toString().endsWith("32,")) {
                                    info = new StringBuilder();
                                }
                            }

                            try {
                                StringBuilder sb = new StringBuilder(info.toString());
                                // Example: "31,30,35," becomes "31/30,35,", then "3.1/30,35,",
                                // then "3.1/3.0,35,", cut to "3.1/3.0". Too little text throws and
                                // is caught, leaving the stored handle version unchanged.
                                sb.replace(2, 3, "/");
                                sb.insert(1, ".");
                                sb.insert(5, ".");
                                DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setHandleVer(sb.toString().substring(0, 7));
                                LogUtil.logInfo("手柄", DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // Accessory state (53 with 101), handled only while the accessory icon is
                        // visible: 49 colors the icon with the LED color, or 0 in mode 51, and 50
                        // greys it.
                        if (data[3] == 101 && acc.getVisibility() == View.VISIBLE) {
                            if (data[4] == 49) {
                                if (FrameCodec.defaultMode != 51) {
                                    acc.setColorBg(BleState.ledColors[0]);
                                } else {
                                    acc.setColorBg(0);
                                }
                                // When the feature is enabled and no activation is pending, a
                                // pulse-start packet is sent and the matching end packet follows 6
                                // s later.
                                if (FeatureChecker.isFeatureEnabled(getApplicationContext())
                                        && BleState.pendingMode == 0) {
                                    BleCommands.sendAccessoryPulseStart();
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            BleCommands.sendAccessoryPulseEnd();
                                        }
                                    }, 6000L);
                                }
                            } else if (data[4] == 50) {
                                acc.setColorBg(Color.GRAY);
                            }
                        }
                        return;
                    default:
                        return;
                }
            } catch (Exception e) {
                // Any exception while decoding a frame, such as a short frame or a bad cast, is
                // printed and that frame is skipped; later messages are handled normally.
                e.printStackTrace();
            }
        }
    };

    /**
     * Reply timeout armed in onMessageEvent that fires once after 7 s; connect and disconnect
     * cancel it and reset isOldVersion to true, and onDestroy cancels it too.
     */
    private Timer timerMain = null;//通信超时标志
    /**
     * Set by the permission callback; passed to the device list so it can show the denied state,
     * and blocks the automatic search in onResume.
     */
    private boolean permissionDenied = false;
    /**
     * Button blinked by the shake thread; read from that background thread through
     * sendShakeSelected and sendShakeDeselected.
     */
    private IrregularButton shakingButton = null;

    /**
     * Each runnable pairs a BleState slot with the barHandler code that draws it: slots 1..4 with
     * codes 6..9 and slot 5, the pressure, with code 10.
     */
    private final Runnable barAnimRunnable1 = new SmoothScrollRunnable(
            1, barHandler, 6);
    private final Runnable barAnimRunnable2 = new SmoothScrollRunnable(
            2, barHandler, 7);
    private final Runnable barAnimRunnable3 = new SmoothScrollRunnable(
            3, barHandler, 8);
    private final Runnable barAnimRunnable4 = new SmoothScrollRunnable(
            4, barHandler, 9);
    private final Runnable barAnimRunnablePress = new SmoothScrollRunnable(
            5, barHandler, 10);

    /** 到时关闭所有动画 */
    private final Runnable hideBarRunnable = new Runnable() {
        @Override
        public void run() {
            pumpAnimIn.stop();
            pumpAnimIn2.stop();
            pumpAnimOut2.stop();
            pumpAnimOut.stop();
            isAnimating = false;
        }
    };

    /**
     * Receives the service's broadcasts: data packets, connect, disconnect, service loss, pairing
     * and RSSI. Most work is forwarded to eventHandler as messages, so frame decoding and dialogs
     * run in one place.
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                LogUtil.logInfo("通知先后", action);
            }
            if ("com.ma.ACTION_DATA_AVAILABLE".equals(action)) {
                // On the first data after a connection, the first request is sent once and
                // "firstSend" is posted, so the query burst in onMessageEvent runs on an EventBus
                // background thread. firstSendDone is cleared when a connection comes up, so
                // each connection repeats this.
                if (bleConnection != null && !firstSendDone) {
                    bleConnection.send(BleCommands.FIRST_REQUEST);
                    // 用EventBus来进行延时数据发送
                    StringHolder holder = new StringHolder("firstSend");
                    EventBus.getDefault().post(holder);
                    firstSendDone = true;
                }
                // Each data packet goes to eventHandler as code 5 with the raw bytes.
                MessageUtil.sendMessage(eventHandler,
                        intent.getByteArrayExtra("com.ma.ble.EXTRA_DATA"), 5);

                if (DeviceListDialog2.adapter != null
                        && DeviceListDialog2.listView != null) {
                    DeviceListDialog2.postRefresh();
                }
                // Blinking is refreshed on every packet from the shared flags, so a blinker
                // stopped elsewhere starts again while its condition holds.
                if (errorList.size() > 0) {
                    blinkErrorButton(errorButton);
                } else {
                    if (errorBlinker != null) {
                        errorBlinker.stop();
                    }
                }

                if (pumpFlag) {
                    blinkPumpButton(cmpOnButton);
                } else {
                    if (pumpBlinker != null) {
                        pumpBlinker.stop();
                    }
                }

                if (batteryFlag) {
                    blinkStatusButton(batteryButton);
                } else {
                    if (statusBlinker != null) {
                        statusBlinker.stop();
                    }
                }

            } else if ("com.ma.ACTION_GATT_CONNECTED".equals(action)) {
                // Connected: marks the link, clears firstSendDone so the next packet starts the
                // query burst, and posts the connected event for the UI.
                isConnected = true;
                firstSendDone = false;
                MessageUtil.sendMessage(eventHandler,
                        "com.ma.ACTION_GATT_CONNECTED", 1);
                DeviceListDialog.cancelRefresh();
                // The search ends with the connection, or its 2 s check would connect again.
                cancelSearchTimer();
                LoadingDialog.getInstance(BtnMainActivity.this).hide();
                // Reset so the first sensitivity reply of this connection runs the update check
                // again.
                sensitivityShown = false;
                // A timeout left from the previous connection is dropped and isOldVersion goes
                // back to true, so the next timeout waits for this connection's replies.
                if (timerMain != null) {
                    timerMain.cancel();
                    timerMain = null;
                    isOldVersion = true;
                }
                // Opens the WebSocket client with the device name and address as a DeviceInfo
                // string; the disconnect branch closes it.
                if (bleConnection != null) {
                    deviceName = bleConnection.device.getName();
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setBleName(deviceName);
                    deviceInfo.setBleSN(bleConnection.device.getAddress());
                    WebSocketClient.getInstance().connect(deviceInfo.toString());
                }
                LogUtil.logDebug("更新重置", "链接成功执行" + deviceName);
            } else if ("com.ma.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Disconnected: a new search starts at once, even while pairing; only outside
                // pairing is the UI reset posted and the scan list emptied.
                isConnected = false;
                firstSendDone = false;
                System.out.println("配对特征回来断开" + isPairing);
                startBleSearch();
                if (!isPairing) {//对配对开关开启时不走之前的
                    MessageUtil.sendMessage(eventHandler,
                            "com.ma.ACTION_GATT_DISCONNECTED", 1);//断开重连提示
                    DeviceListDialog.scannedDevices.clear();//打断时清理列表
                }
                if (timerMain != null) {
                    timerMain.cancel();
                    timerMain = null;
                    isOldVersion = true;
                }
                WebSocketClient.getInstance().close();
                // FFFFFFFF marks no device serial; the write-number button asks the server for a
                // new code only while this marker is stored.
                StorageUtil.putPref("TELDEVIO_KEY", "FFFFFFFF");
            } else if ("com.ma.ACTION_GATT_DISCONNECTED_NO_SER".equals(intent.getAction())
                    && FeatureChecker.isAutoConnectEnabled(BtnMainActivity.this)) {
                // Service-lost disconnect, acted on only when auto-connect is enabled: if the
                // loading dialog exists, disconnectFlag makes the 7 s timeout report a disconnect
                // instead of a pairing prompt.
                Log.e("BROADCAST", "ACTION_GATT_DISCONNECTED_NEW--a");
                if (LoadingDialog.getInstance(BtnMainActivity.this).getDialog() != null) {
                    disconnectFlag = true;
                    Log.e("BROADCAST", "ACTION_GATT_DISCONNECTED_NEWbb");
                }
            } else if ("com.ma.ACTION_GATT_NEED_PAIR".equals(action)) {
                // Pairing needed: stops list refresh and clears isOldVersion, which also keeps the
                // 7 s timeout quiet, then posts the prompt unless a pairing is already under way.
                DeviceListDialog.cancelRefresh();
                isOldVersion = false;
                System.out.println("配对特征回来" + isPairing);
                if (!isPairing) {
                    MessageUtil.sendMessage(eventHandler,
                            "com.ma.ACTION_GATT_NEED_PAIR", 1);
                }
            } else if ("com.ma.BROADCAST_RSSI".endsWith(intent.getAction())) {
                // Forwards the RSSI extra, 0 when missing, as code 12 for the signal badge.
                MessageUtil.sendMessage(eventHandler, intent.getIntExtra("device_rssi", 0), 12);
            }
        }
    };

    /**
     * Once the service binds, the static session is taken from it and the first search starts;
     * scan results then come through the callback below.
     */
    private final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BLEService.ServiceBinder) service).getService();
            bleConnection = bleService.session;
            startBleSearch();
            markFirstRun();
            bleService.setScanCallback(new BLEService.ScanCallback() {
                @Override
                public void onDeviceFound(BluetoothDevice device, int rssi) {
                    // 获取自动链接存储地址
                    String bltAddress = FeatureChecker.getString(getApplicationContext(),
                            "Address_SharedKey", "Address_ValueKey", "01:09:5B:00:15:12");
                    FeatureChecker.getString(getApplicationContext(),
                            "Address_SharedKey_New", "Address_ValueKey_New", "01:09:5B:00:15:10");
                    // Devices at -89 dBm or weaker are not listed, and each device is listed once;
                    // a newly listed device at the saved address is connected right away, without
                    // waiting for the 2 s search check.
                    if (rssi > -89 && !DeviceListDialog.scannedDevices.contains(device)) {
                        DeviceListDialog.scannedDevices.add(device);
                        System.out.println("扫描信号到新设备添加：" + DeviceListDialog.scannedDevices.size());
                        if (bltAddress.equals(device.getAddress())) {
                            connectDevice(device);
                        }
                    }
                    // RSSI text is keyed by device name, or by address for unnamed devices; the
                    // map is updated on every scan hit, weak ones included.
                    if (TextUtils.isEmpty(device.getName())) {
                        DeviceListDialog.rssiByAddress.put(device.getAddress(), String.valueOf(rssi));
                    } else {
                        DeviceListDialog.rssiByAddress.put(device.getName(), String.valueOf(rssi));
                    }
                    // Refreshes the open list so new devices and RSSI values appear.
                    if (DeviceListDialog.isShowing()) {
                        DeviceListDialog.startRefresh();
                    }
                }
            });
            System.out.println("HHHHHHHHHHHHHHHHH主页服务开启并绑定了");
            Log.e("服务状态", "主页服务绑定!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("服务状态", "主页服务绑定解除!");
        }
    };

    /**
     * Posts code 7 so the selection change runs on the main thread; called from the shake thread.
     */
    private void sendShakeSelected() {
        MessageUtil.sendMessage(eventHandler, shakingButton, 7);
    }

    /**
     * Stops the four pump animators and removes the pending hide task from the latest handler,
     * only while isAnimating is set.
     */
    private void resumeAnimations() {
        LogUtil.logInfo("动画", "复原" + isAnimating);
        if (isAnimating) {
            pumpAnimIn.stop();
            pumpAnimIn2.stop();
            pumpAnimOut2.stop();
            pumpAnimOut.stop();
            isAnimating = false;
            if (handler != null) {
                handler.removeCallbacks(hideBarRunnable);
            }
        }
    }

    /**
     * Clears any pending mode confirmation and stops the animations before leaving, and passes the
     * auto button's state to the settings screen as isauto.
     */
    private void openSettings() {
        modePending = false;
        resumeAnimations();
        Intent intent = new Intent();
        intent.setClass(this, SetingsActivity.class);
        intent.putExtra("isauto", btnLevel6.isSelected());
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Tints every IrregularButton in frameMain's first child and recolors background, logo and
     * accessory icon. Mode 51 uses a fixed palette per button and an animated background; other
     * modes use the given colors, with mode 49 greying the six mode buttons.
     */
    private void applyButtonColors(int mode, int iColor, int color2) {
        // Assumes frameMain's first child is the RelativeLayout that holds the buttons; children
        // of other types are skipped.
        RelativeLayout relativeLayout = (RelativeLayout) frameMain.getChildAt(0);
        final List<IrregularButton> buttonList = new ArrayList<>();
        ColorStateList colorStateList;
        if (mode == 51) {
            for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                if (relativeLayout.getChildAt(i) instanceof IrregularButton) {
                    View view = frameMain.getChildAt(i);
                    LogUtil.logWarn("setBtnBG-frammain", "frammain.getChildAt(i)-" + view);
                    buttonList.add((IrregularButton) relativeLayout.getChildAt(i));
                    // Palette mode builds a three-state list (pressed, enabled, selected); the
                    // pressed entry is set from FrameCodec.palette by button id, the enabled entry
                    // copies it and the selected entry stays blue. Mode buttons also get their own
                    // background drawable.
                    int[] argb = new int[]{iColor, color2, Color.BLUE};
                    int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_selected}};
                    switch (relativeLayout.getChildAt(i).getId()) {
                        case R.id.btn_bot_left_down:
                        case R.id.btn_bot_left_up:
                            argb[0] = FrameCodec.palette[8];
                            break;
                        case R.id.btn_bot_mid_down:
                        case R.id.btn_bot_mid_up:
                            argb[0] = FrameCodec.palette[7];
                            break;
                        case R.id.btn_bot_right_down:
                        case R.id.btn_bot_right_up:
                            argb[0] = FrameCodec.palette[6];
                            break;
                        case R.id.btn_top_left_down:
                        case R.id.btn_top_left_up:
                            argb[0] = FrameCodec.palette[0];
                            break;
                        case R.id.btn_top_mid_down:
                        case R.id.btn_top_mid_up:
                            argb[0] = FrameCodec.palette[1];
                            break;
                        case R.id.btn_top_right_down:
                        case R.id.btn_top_right_up:
                            argb[0] = FrameCodec.palette[2];
                            break;
                        case R.id.btns_1:
                            argb[0] = FrameCodec.palette[9];
                            relativeLayout.getChildAt(i).setBackground(getDrawable(R.drawable.btn1));
                            break;
                        case R.id.btns_2:
                            argb[0] = FrameCodec.palette[10];
                            relativeLayout.getChildAt(i).setBackground(getDrawable(R.drawable.btn2));
                            break;
                        case R.id.btns_3:
                            argb[0] = FrameCodec.palette[11];
                            relativeLayout.getChildAt(i).setBackground(getDrawable(R.drawable.btn3));
                            break;
                        case R.id.btns_4:
                            argb[0] = FrameCodec.palette[5];
                            relativeLayout.getChildAt(i).setBackground(getDrawable(R.drawable.btn4));
                            break;
                        case R.id.btns_5:
                            argb[0] = FrameCodec.palette[3];
                            relativeLayout.getChildAt(i).setBackground(getDrawable(R.drawable.btn5));
                            break;
                        case R.id.btns_6:
                            argb[0] = FrameCodec.palette[4];
                            relativeLayout.getChildAt(i).setBackground(getDrawable(R.drawable.btn6));
                            break;
                        default:
                            break;
                    }
                    argb[1] = argb[0];
                    colorStateList = new ColorStateList(states, argb);
                    relativeLayout.getChildAt(i).setBackgroundTintList(colorStateList);
                }
            }
            // The background becomes a ColorAnimationDrawable that is started after being set;
            // logo and visible accessory tints are cleared to 0.
            ColorAnimationDrawable animationDrawable = new ColorAnimationDrawable(255);
            bgColorLayout.setBackground(animationDrawable);
            logoShow.setColorBg(0);
            if (acc.getVisibility() == View.VISIBLE) {
                acc.setColorBg(0);
            }
            animationDrawable.start();
        } else {
            // Other modes use a two-state list (pressed, enabled); the point bar is recolored
            // first when the accessory icon is shown.
            int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}};
            if (acc.getVisibility() == View.VISIBLE) {
                refreshBarColor();
            }
            for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                if (relativeLayout.getChildAt(i) instanceof IrregularButton) {
                    View view = frameMain.getChildAt(i);
                    LogUtil.logWarn("setBtnBG-frammain", "frammain.getChildAt(i)-" + view);
                    buttonList.add((IrregularButton) relativeLayout.getChildAt(i));
                    int[] argb1 = new int[]{iColor, color2};
                    // Mode 49 keeps iColor and color2 for the direction buttons but paints the six
                    // mode buttons light grey.
                    if (mode == 49) {
                        switch (relativeLayout.getChildAt(i).getId()) {
                            case R.id.btns_1:
                            case R.id.btns_2:
                            case R.id.btns_3:
                            case R.id.btns_4:
                            case R.id.btns_5:
                            case R.id.btns_6:
                                argb1[0] = Color.LTGRAY;
                                argb1[1] = Color.LTGRAY;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Any other mode uses iColor for both states, so color2 has no effect
                        // there; white becomes 0xFF888888, e.g. onResume with a stored white color
                        // gives grey buttons.
                        argb1[1] = iColor;
                        if (iColor == 0xFFFFFFFF) {
                            argb1[1] = 0xFF888888;
                            argb1[0] = 0xFF888888;
                        }
                    }
                    colorStateList = new ColorStateList(states, argb1);
                    relativeLayout.getChildAt(i).setBackgroundTintList(colorStateList);
                }
            }
            // Background, logo and visible accessory icon take iColor unchanged, even when the
            // buttons were turned grey.
            bgColorLayout.setBackgroundColor(iColor);
            logoShow.setColorBg(iColor);
            if (acc.getVisibility() == View.VISIBLE) {
                acc.setColorBg(iColor);
            }
        }
    }

    /**
     * Closes the list and, when the service is bound, shows the connecting spinner and asks the
     * service to connect; without a service only the list closes.
     */
    private void connectDevice(BluetoothDevice device) {
        DeviceListDialog.dismiss();
        if (bleService != null) {
            LoadingDialog.getInstance(this).show(
                    getString(R.string.progress_dialog_connecting));
            bleService.connect(device);
        }
    }

    /**
     * The blinker is created once, bound to the first button passed, and restarted on later calls.
     */
    private void blinkStatusButton(ImageButton button) {
        if (statusBlinker == null) {
            statusBlinker = new BlinkAnimator(button, -1, 700L);
        }
        statusBlinker.start();
    }

    /**
     * Blinks a mode button from a background thread through eventHandler codes 7 and 8. Trace: one
     * select is posted first, then i=0..6 post select, deselect, select and so on every 150 ms,
     * ending on select at i=6 after about 1.05 s; isShaking then falls to false, ending the while
     * loop, and the status frame may change the buttons again.
     */
    private void startShakeAnimation(IrregularButton button) {
        isShaking = true;
        shakingButton = button;

        sendShakeSelected();// 震动模式选中
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isShaking) {
                        for (int i = 0; i < 7; i++) {
                            if (i % 2 == 0) {
                                sendShakeSelected();// 震动模式选中
                            } else {
                                sendShakeDeselected();// 震动模式未选中
                            }
                            Thread.sleep(150L);
                        }
                        isShaking = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same lazy pattern as the other blinkers, for the compressor button.
     */
    private void blinkPumpButton(ImageButton button) {
        if (pumpBlinker == null) {
            pumpBlinker = new BlinkAnimator(button, -1, 700L);
        }
        pumpBlinker.start();
    }

    /**
     * Clears the five mode buttons first so only one stays selected; the auto button keeps its
     * state.
     */
    private void selectModeButton(IrregularButton button) {
        deselectModeButtons();
        button.setSelected(true);
    }

    /**
     * 处理型号序列号
     *
     * @param hexCode 序列号
     */
    private void showSendCodeDialog(final String hexCode) {
        SerialNumberDialog.showSerialNumber(this, hexCode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (bleConnection != null) {
                    // hexCode needs at least eight hex digits; each pair becomes one byte and
                    // values above 7F turn negative in the cast, e.g. "FF" parses to 255 and is
                    // sent as -1. Non-hex text throws NumberFormatException.
                    byte first = (byte) Integer.parseInt(hexCode.substring(0, 2), 16);
                    byte second = (byte) Integer.parseInt(hexCode.substring(2, 4), 16);
                    byte third = (byte) Integer.parseInt(hexCode.substring(4, 6), 16);
                    byte fourth = (byte) Integer.parseInt(hexCode.substring(6, 8), 16);
                    // The serial is written and then queried back; isWritingCode makes the serial
                    // reply confirm the code with the server.
                    bleConnection.send(BleCommands.buildSerialCommand(first, second, third, fourth));
                    bleConnection.send(BleCommands.QUERY_SERIAL);
                    isWritingCode = true;
                }
            }
        });
    }

    private void blinkErrorButton(ImageButton button) {
        if (errorBlinker == null) {
            errorBlinker = new BlinkAnimator(button, -1, 700L);
        }
        errorBlinker.start();
    }

    /**
     * Reads the field once so cancel and clearing act on the same timer; called from the Timer
     * thread in startSearchTimer as well as from the main thread.
     */
    private void cancelSearchTimer() {
        Timer timer = searchTimer;
        if (timer != null) {
            timer.cancel();
            searchTimer = null;
        }
    }

    /**
     * Only the five numbered mode buttons; the auto button keeps its state.
     */
    private void deselectModeButtons() {
        btnLevel1.setSelected(false);
        btnLevel2.setSelected(false);
        btnLevel3.setSelected(false);
        btnLevel5.setSelected(false);
        btnLevel4.setSelected(false);
    }

    /**
     * Full reset after a stop or disconnect: all six mode buttons, modeState, hidden target
     * markers and the pump animations.
     */
    private void resetModes() {
        btnLevel1.setSelected(false);
        btnLevel2.setSelected(false);
        btnLevel3.setSelected(false);
        btnLevel5.setSelected(false);
        btnLevel4.setSelected(false);
        btnLevel6.setSelected(false);
        modeState = 0;

        pointBar.setAlpha1(0);
        pointBar.setAlpha2(0);
        pointBar.setAlpha3(0);
        pointBar.setAlpha4(0);
        pointBar.invalidate();
        resumeAnimations();
    }

    private void sendShakeDeselected() {
        MessageUtil.sendMessage(eventHandler, shakingButton, 8);
    }

    /**
     * Each search closes the list, restarts the 2 s check with its spinner and starts a scan if
     * the service is bound; before binding only the spinner and check run, and onServiceConnected
     * starts another search.
     */
    private void startBleSearch() {
        DeviceListDialog.dismiss();
        startSearchTimer();
        BLEService service = bleService;
        if (service != null) {
            service.startScan(this);
        }
    }

    /**
     * Looks up and wires every control. Needs frameMain, pointBar and modeCallback to be set
     * already, which onCreate does before calling it; loadAnimations runs before fadeOutAnim is
     * started.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // The connecting spinner is created here; later show and hide calls go through the same
        // LoadingDialog instance.
        LoadingDialog.getInstance(this).createLoadingDialog(
                getString(R.string.progress_dialog_connecting), true, 0).show();
        acc = findViewById(R.id.iv_acc);
        bgColorLayout = findViewById(R.id.llbgColor);
        wifiLayout = findViewById(R.id.llbgWifi);
        ViewScaler.scaleView(this, frameMain, 1f);
        refreshBarColor();
        loadAnimations();
        settingButton = findViewById(R.id.imv_setting);
        warningButton = findViewById(R.id.imv_warning);
        pumpStartButton = findViewById(R.id.imv_pump_start);
        pumpStopButton = findViewById(R.id.imv_pump_stop);
        LogUtil.logInfo("动画2", "startMain" + warningButton.getWidth());
        batteryButton = findViewById(R.id.imv_battry);
        cmpOnButton = findViewById(R.id.imv_cmpon);
        errorButton = findViewById(R.id.imv_haserror);
        writeNumText = findViewById(R.id.tv_write_num);
        TextView restoreNumText = findViewById(R.id.tv_restore_num);
        writeNumText.setVisibility(View.INVISIBLE);
        restoreNumText.setVisibility(View.INVISIBLE);
        writeNumText.setOnClickListener(this);
        restoreNumText.setOnClickListener(this);
        // Long press writes 0xFF to all four serial bytes, the FFFFFFFF value the code treats as
        // no serial; it needs a bound session.
        writeNumText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bleConnection.send(BleCommands.buildSerialCommand((byte) -1, (byte) -1, (byte) -1, (byte) -1));
                return true;
            }
        });
        settingButton.startAnimation(fadeOutAnim);
        pumpStartButton.startAnimation(fadeOutAnim);
        pumpStopButton.startAnimation(fadeOutAnim);
        settingButton.setOnTouchListener(new ImageButtonTouchListener(settingButton));
        warningButton.setOnTouchListener(new ImageButtonTouchListener(warningButton));
        pumpStartButton.setOnTouchListener(new ImageButtonTouchListener(pumpStartButton));
        pumpStopButton.setOnTouchListener(new ImageButtonTouchListener(pumpStopButton));
        settingButton.setOnClickListener(this);
        warningButton.setOnClickListener(this);
        pumpStartButton.setOnClickListener(this);
        pumpStopButton.setOnClickListener(this);
        btnLevel1 = findViewById(R.id.btns_1);
        btnLevel2 = findViewById(R.id.btns_2);
        btnLevel3 = findViewById(R.id.btns_3);
        btnLevel4 = findViewById(R.id.btns_4);
        btnLevel5 = findViewById(R.id.btns_5);
        btnLevel6 = findViewById(R.id.btns_6);
        new TouchRegionThread(btnLevel1, false).start();
        new TouchRegionThread(btnLevel2, false).start();
        new TouchRegionThread(btnLevel3, false).start();
        new TouchRegionThread(btnLevel4, false).start();
        new TouchRegionThread(btnLevel5, false).start();
        new TouchRegionThread(btnLevel6, false).start();
        // The auto button goes through this activity's onClick; its long press is not consumed.
        btnLevel6.setOnClickListener(this);
        btnLevel6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Mode buttons send their packets through listeners that get modeCallback; mode 5 is bound
        // as a long press, the others as clicks.
        btnLevel1.setOnClickListener(new ButtonClickListener(modeCallback,
                BleCommands.PACKET_MODE_1, btnLevel1));
        btnLevel2.setOnClickListener(new ButtonClickListener(modeCallback,
                BleCommands.PACKET_MODE_2, btnLevel2));
        btnLevel3.setOnClickListener(new ButtonClickListener(modeCallback,
                BleCommands.PACKET_MODE_3, btnLevel3));
        // btnLevel5 shows mode 4 and btnLevel4 mode 5, as the status reply lights them.
        btnLevel5.setOnClickListener(new ButtonClickListener(modeCallback,
                BleCommands.PACKET_MODE_4, btnLevel5));
        btnLevel4.setOnLongClickListener(new ButtonLongClickListener(modeCallback,
                BleCommands.PACKET_MODE_5, btnLevel4));

        IrregularButton topLeftDownButton = findViewById(R.id.btn_top_left_down);
        IrregularButton topLeftUpButton = findViewById(R.id.btn_top_left_up);
        IrregularButton topMidDownButton = findViewById(R.id.btn_top_mid_down);
        IrregularButton topMidUpButton = findViewById(R.id.btn_top_mid_up);
        IrregularButton topRightUpButton = findViewById(R.id.btn_top_right_up);
        IrregularButton topRightDownButton = findViewById(R.id.btn_top_right_down);
        new TouchRegionThread(topLeftDownButton, false).start();
        new TouchRegionThread(topLeftUpButton, false).start();
        new TouchRegionThread(topMidDownButton, false).start();
        new TouchRegionThread(topMidUpButton, false).start();
        new TouchRegionThread(topRightUpButton, false).start();
        new TouchRegionThread(topRightDownButton, false).start();
        // The middle buttons of the top row send FRONT_ALL packets and the outer ones BASE packets
        // 1 and 3; the bottom row uses REAR_ALL and BASE packets 2 and 4, each through a
        // ButtonTouchListener with modeCallback.
        topLeftDownButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.BASE_DOWN_1, topLeftDownButton));
        topLeftUpButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.BASE_UP_1, topLeftUpButton));
        topMidDownButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.FRONT_ALL_DOWN, topMidDownButton));
        topMidUpButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.FRONT_ALL_UP, topMidUpButton));
        topRightUpButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.BASE_UP_3, topRightUpButton));
        topRightDownButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.BASE_DOWN_3, topRightDownButton));

        IrregularButton botLeftDownButton = findViewById(R.id.btn_bot_left_down);
        IrregularButton botLeftUpButton = findViewById(R.id.btn_bot_left_up);
        IrregularButton botMidDownButton = findViewById(R.id.btn_bot_mid_down);
        IrregularButton botMidUpButton = findViewById(R.id.btn_bot_mid_up);
        IrregularButton botRightDownButton = findViewById(R.id.btn_bot_right_down);
        IrregularButton botRightUpButton = findViewById(R.id.btn_bot_right_up);
        new TouchRegionThread(botLeftDownButton, false).start();
        new TouchRegionThread(botLeftUpButton, false).start();
        new TouchRegionThread(botMidDownButton, false).start();
        new TouchRegionThread(botMidUpButton, false).start();
        new TouchRegionThread(botRightDownButton, false).start();
        new TouchRegionThread(botRightUpButton, false).start();
        botLeftDownButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.BASE_DOWN_2, botLeftDownButton));
        botLeftUpButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.BASE_UP_2, botLeftUpButton));
        botMidDownButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.REAR_ALL_DOWN, botMidDownButton));
        botMidUpButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.REAR_ALL_UP, botMidUpButton));
        botRightDownButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.BASE_DOWN_4, botRightDownButton));
        botRightUpButton.setOnTouchListener(new ButtonTouchListener(modeCallback,
                BleCommands.BASE_UP_4, botRightUpButton));
    }

    /**
     * Loads fadeOutAnim, which initViews starts on three buttons; each animation is set to keep
     * its end state.
     */
    private void loadAnimations() {
        final Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.faid_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.faid_out);
        final Animation fadeOutChangeAnim = AnimationUtils.loadAnimation(this, R.anim.faid_out_change);
        final Animation fadeOutSlidAnim = AnimationUtils.loadAnimation(this, R.anim.faid_out_slid);
        animFadeIn.setFillAfter(true);
        fadeOutAnim.setFillAfter(true);
        fadeOutChangeAnim.setFillAfter(true);
        fadeOutSlidAnim.setFillAfter(true);
    }

    /**
     * Must run before initViews so the button listeners get a non-null modeCallback; also
     * publishes this activity as appContext and runs an update check in mode 1.
     */
    private void initServices() {
        appContext = this;
        modeCallback = new ModeCallback();
        new AppUpdater(this, 1).checkUpdate();
    }

    /**
     * The point bar color follows the first stored LED color.
     */
    private void refreshBarColor() {
        pointBar.setBarColor(BleState.ledColors[0]);
        pointBar.invalidate();
    }

    /**
     * Returns the screen to its disconnected look: closes the session, stops blinkers, resets
     * badge, sensitivity art and bars, clears the mode selection and dismisses the error and
     * activation dialogs.
     */
    private void onDisconnectedUi() {
        if (bleConnection != null) {
            bleConnection.close();
        }
        if (errorBlinker != null) {
            errorBlinker.stop();
        }
        if (pumpBlinker != null) {
            pumpBlinker.stop();
        }
        if (statusBlinker != null) {
            statusBlinker.stop();
        }
        wifiLayout.getBackground().setAlpha(255);
        wifiLayout.setBackgroundResource(R.drawable.bg_wifi);
        progressBar.invalidate();
        Dialog errorDialog = DeviceListDialog2.dialog;
        if (errorDialog != null && errorDialog.isShowing()) {
            DeviceListDialog2.dialog.dismiss();
        }

        // Emptied so the next connection evaluates newProtocol and isOldVersion from its own
        // group-51 frames.
        versionList.clear();
        senLayout.setBackgroundResource(R.drawable.sen5);

        // -5 is written into every bar slot and the bars are asked to redraw; 2 s later the
        // delayed task clears all flow phases and stops the flow timer.
        BleState.setSlot5(-5);
        barHandler.post(barAnimRunnablePress);
        resetModes();
        BleState.setSlot1(-5);
        barHandler.post(barAnimRunnable1);
        BleState.setSlot2(-5);
        barHandler.post(barAnimRunnable2);
        BleState.setSlot3(-5);
        barHandler.post(barAnimRunnable3);
        BleState.setSlot4(-5);
        barHandler.post(barAnimRunnable4);

        barHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RectProcessbarNew.colorState = 0;
                RectProcessbarNew.stateFirst = 0;
                RectProcessbarNew.stateSecond = 0;
                RectProcessbarNew.stateThird = 0;
                RectProcessbarNew.stateFourth = 0;

                progressBar.postInvalidate();
                if (flowTimer != null) {
                    flowTimer.cancel();
                    flowTimer = null;
                }
            }
        }, 2000L);
        ActivationPrompt.init(this).dismiss();
    }

    /**
     * A one-shot check 2 s after the search starts, run on the Timer thread. Unless lastRssi is 0
     * or 1, it connects to the saved address if that device was scanned, or else shows the list,
     * both on the UI thread. For 0 or 1 it only drops the timer. Starting a new search cancels a pending
     * check.
     */
    private void startSearchTimer() {
        // The search spinner is shown and any earlier pending check is cancelled before a new one
        // is scheduled.
        LoadingDialog.getInstance(this).show(getString(R.string.progress_dialog_search));
        cancelSearchTimer();

        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, reading BleState.lastRssi and scannedDevices there
                // while the scan callback may still add to the list.
                int flag = BleState.lastRssi;
                if (flag != 0 && flag != 1) {
                    String bltAddress = FeatureChecker.getString(getApplicationContext(),
                            "Address_SharedKey", "Address_ValueKey", "01:09:5B:00:15:12");
                    for (int i = 0; i < DeviceListDialog.scannedDevices.size(); i++) {
                        if (bltAddress.equals(DeviceListDialog.scannedDevices.get(i).getAddress())) {
                            final BluetoothDevice saved = DeviceListDialog.scannedDevices.get(i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    connectDevice(saved);
                                }
                            });
                            return;
                        }
                    }
                    //显示所有设备
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceList();
                        }
                    });
                    return;
                }
                // With lastRssi 0 or 1 only the timer is dropped; the search spinner stays as it
                // is.
                cancelSearchTimer();
            }
        }, 2000L);
    }

    /**
     * Shows the scanned devices: tapping one connects to it, the quit button calls onDestroy
     * directly and the other button searches again.
     */
    private void showDeviceList() {//搜索的设备列表弹窗
        LoadingDialog.getInstance(this).hide();
        DeviceListDialog.showDialog(this, permissionDenied,
                getString(R.string.dialog_title_device), getString(R.string.dialog_quit),
                getString(R.string.dialog_search_again),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // A manual pick clears isPairing so later disconnect broadcasts are
                        // handled normally.
                        isPairing = false;
                        LoadingDialog.getInstance(BtnMainActivity.this).show(
                                getString(R.string.progress_dialog_connecting));
                        // The row's DeviceAndRISS model is read through the dialog's list view
                        // reference to get the device.
                        DeviceAndRISS model = (DeviceAndRISS) DeviceListDialog
                                .listViewRef.get().getAdapter().getItem(position);
                        connectDevice(model.getDeviceLs());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onDestroy unbinds the service and ends the process with System.exit.
                        onDestroy();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startBleSearch();
                    }
                });
    }

    /**
     * 全界面点击事件
     *
     * @param v 界面控件
     */
    @Override
    public void onClick(View v) {
        // Any click clears a pending mode and vibrates for 110 ms before dispatching by view id.
        modePending = false;
        SystemUtil.vibrate(this, new long[]{0L, 110L});
        switch (v.getId()) {
            case R.id.btns_6://自动状态框
                // Auto can be switched on only while a mode is active (modeState above 0);
                // switching off has no such condition. Each change sends AUTO_ON or AUTO_OFF when
                // a session exists.
                if (!btnLevel6.isSelected() && modeState > 0) {
                    btnLevel6.setSelected(true);
                    System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + modeState);
                    if (bleConnection != null) {
                        bleConnection.send(BleCommands.AUTO_ON);
                    }
                } else if (btnLevel6.isSelected()) {
                    btnLevel6.setSelected(false);
                    if (bleConnection != null) {
                        bleConnection.send(BleCommands.AUTO_OFF);
                    }
                }
                break;
            case R.id.tv_restore_num: {
                // Restores the pressure range between RESTORE_BEGIN and RESTORE_END; needs a bound
                // session.
                bleConnection.send(BleCommands.RESTORE_BEGIN);
                // DecimalFormat("0") rounds half-even to whole numbers: 98.46 gives 98 and 109.69
                // gives 110, and both fit a byte unchanged. maxPressureRaw is passed first.
                int minPressureRaw = Integer.parseInt(new DecimalFormat("0").format(98.46130344827587));
                int maxPressureRaw = Integer.parseInt(new DecimalFormat("0").format(109.69396551724138));
                bleConnection.send(BleCommands.buildPressureRangeCommand((byte) maxPressureRaw, (byte) minPressureRaw));
                bleConnection.send(BleCommands.RESTORE_END);
                break;
            }
            case R.id.tv_write_num: {
                // Fetches a new serial from the factory server and offers it in the serial dialog.
                // Needs a session; only the FFFFFFFF marker lets the request go ahead, and any
                // other stored value, the missing-key default included, is shown back instead.
                if (bleConnection == null) {
                    ToastUtil.showCustomToastLong(getApplicationContext(), "连接设备后才能获取");
                    return;
                }
                if (!StorageUtil.getPref("TELDEVIO_KEY", "无设备").equals("FFFFFFFF")) {
                    ToastUtil.showCustomToastLong(getApplicationContext(), "已写入设备码"
                            + StorageUtil.getPref("TELDEVIO_KEY", "无设备"));
                    return;
                }
                OkHttpUtils
                        .get()
                        .url("https://api.vendor.example/factory/outFactory")
                        .build()
                        .execute(new StringCallback() {

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtil.logDebug("出厂回调" + response);
                                try {
                                    Gson gson = new Gson();
                                    JSONObject jsonObject = new JSONObject(response);
                                    // On status 200, resData is parsed as OutFactory and its
                                    // sequence number opens the serial dialog; other codes do
                                    // nothing.
                                    if (jsonObject.getInt("statusCode") == 200) {
                                        outFactory = gson.fromJson(jsonObject.getString("resData"), OutFactory.class);
                                        showSendCodeDialog(outFactory.getSequence_num());
                                        LogUtil.logDebug("解析" + outFactory.getSequence_num() + "barcode" + outFactory.getBar_code());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtil.logDebug("网络错误" + e.toString());
                                ToastUtil.showCustomToastShort(BtnMainActivity.this, "网络连接超时，请稍后再试");
                            }
                        });
                break;
            }
            case R.id.imv_pump_start:
                if (bleConnection != null) {
                    bleConnection.send(BleCommands.PUMP_START);
                }
                break;
            case R.id.imv_pump_stop:
                if (bleConnection != null) {
                    bleConnection.send(BleCommands.PUMP_STOP);
                }
                break;
            case R.id.imv_setting://设置界面
                openSettings();
                break;
            case R.id.imv_warning:
                // The error list opens only when errors are listed and hasError is set; otherwise
                // a toast says there are none.
                if (errorList.size() > 0 && hasError) {
                    DeviceListDialog2.showDeviceList(this,
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_close_error),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    LogUtil.logInfo("动画",
                                            "关闭按钮" + isAnimating);
                                }
                            });
                    break;
                }
                ToastUtil.showCustomToastShort(this,
                        getString(R.string.toast_no_error));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the screen and binds the service. The order matters: error texts before any frame is
     * decoded, modeCallback and the bar views before initViews, and the stored LED color before
     * colors are applied.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pad);
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The order fixes the indexes the error frame uses: 0..4 model errors, 5..9 sensor errors,
        // 10 pump running over 15 minutes.
        modelErrorStrings = new String[]{
                getString(R.string.model_error_1),
                getString(R.string.model_error_2),
                getString(R.string.model_error_3),
                getString(R.string.model_error_4),
                getString(R.string.model_error_5),
                getString(R.string.sensor_error_1),
                getString(R.string.sensor_error_2),
                getString(R.string.sensor_error_3),
                getString(R.string.sensor_error_4),
                getString(R.string.sensor_error_5),
                getString(R.string.pump_over_15_min)};

        // errorStrings is static and receives all 11 texts again each time onCreate runs, since
        // subList(0, 11) spans the whole array.
        errorStrings.addAll(Arrays
                .asList(modelErrorStrings).subList(0, 11));
        // Creates modeCallback, which initViews hands to every button listener.
        initServices();

        // The service connection and bleReceiver go to BLEService.bind; onDestroy releases both
        // through BLEService.unbind.
        BLEService.bind(this, new Intent(this, BLEService.class), bleServiceConnection, bleReceiver);
        // The color saved under myColor/xColor becomes the current LED color before any view is
        // tinted.
        BleState.setLedColors(new int[]{FeatureChecker.getInt(this, "myColor", "xColor")});
        senLayout = findViewById(R.id.laySen);
        progressBar = findViewById(R.id.pbRectBar_1);
        pointBar = findViewById(R.id.pbRectBar_2);
        if (pointBar != null) {
            pointBar.setAlpha1(0);
            pointBar.setAlpha2(0);
            pointBar.setAlpha3(0);
            pointBar.setAlpha4(0);
            pointBar.invalidate();
        }
        frameMain = findViewById(R.id.framemain);
        logoShow = findViewById(R.id.logo_show);
        ViewGroup.LayoutParams alphaBarParams = null;

        ImageView logoView = logoShow;
        if (logoView != null) {
            alphaBarParams = logoView.getLayoutParams();
        }
        // On API 21 and above the logo height is set to 23 px; the layout params are set again so
        // the change takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alphaBarParams.height = 23;
        }
        logoShow.setLayoutParams(alphaBarParams);
        LogUtil.logWarn("logo高度" + logoShow.getLayoutParams().height);
        // 左滑进入设置界面
        frameMain.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the main frame. Down restarts the pump animators while
                // they are active; up schedules them to stop after 10 s and checks for a left
                // swipe.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        if (isAnimating) {
                            pumpAnimIn.start();
                            pumpAnimIn2.start();
                            pumpAnimOut2.start();
                            pumpAnimOut.start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        deltaX = event.getX() - downX;
                        deltaY = event.getY() - downY;

                        if (isAnimating) {
                            // A new Handler is made on each touch up, so resumeAnimations can
                            // remove the hide task only from the latest one.
                            handler = new Handler();
                            handler.postDelayed(hideBarRunnable, 10000L);
                        }
                        // A left swipe opens settings when it is more horizontal than vertical and
                        // longer than a fifth of the screen width. On a 1080 px screen the
                        // threshold is 216 px: deltaX -300 with deltaY 40 opens settings, deltaX
                        // -200 does not.
                        if ((Math.abs(deltaX) > Math.abs(deltaY))
                                && (deltaX < -ScreenUtil.getScreenWidth(BtnMainActivity.this) / 5)) {
                            openSettings();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        initViews();
        bgColorLayout.invalidate();

        // A grant clears permissionDenied and only logs; a denial sets it and tells the device
        // list to show the denied state.
        permissionListener = new MainBaseActivity.PermissionResultListener() {
            @Override
            public void onResult(boolean isPermissionGranted) {
                if (isPermissionGranted) {
                    permissionDenied = false;
                    if (BleState.lastRssi != 1) {
                        LogUtil.logWarn("BtnMainActivity", "isPermissionGranted-doSearchBle");
                    }
                } else {
                    permissionDenied = true;
                    DeviceListDialog.updateBot(true, null);
                }
            }
        };
        LogUtil.logDebug("主屏幕高：" + ScreenUtil.getScreenHeight(this) + "屏幕宽：" +
                ScreenUtil.getScreenWidth(this));
        // Registers for the StringHolder events handled by onMessageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        LogUtil.logDebug("主页onCreate");
    }

    /**
     * Clears the connection flags, unbinds the service and its receiver, cancels the reply timeout
     * and ends the whole process with System.exit(0), so no static state outlives it.
     */
    @Override
    protected void onDestroy() {
        isConnected = false;
        isPairing = false;
        BLEService.unbind(this, bleServiceConnection, bleReceiver);
        super.onDestroy();
        Timer timer = timerMain;
        if (timer != null) {
            timer.cancel();
            timerMain = null;
        }
        EventBus.getDefault().unregister(this);
        System.exit(0);
    }

    /**
     * 连接成功后发送以下命令
     *
     * @param holder 事件
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(StringHolder holder) {
        LogUtil.logDebug(holder.getText());
        // Runs on an EventBus background thread. firstSend sends heartbeat, sensitivity and state
        // queries, a handshake, then color, chroma, error, serial and version queries in that
        // order, and arms the 7 s timeout. bleConnection and deviceName are used as set, which
        // holds because firstSend is posted only with a session after a connect.
        if (holder.getText().endsWith("firstSend")) {
            bleConnection.send(BleCommands.HEARTBEAT);
            LogUtil.logDebug("心跳计数B");
            bleConnection.send(BleCommands.QUERY_SENSITIVITY);
            bleConnection.send(BleCommands.QUERY_DEVICE_STATE);
            // Device names containing the fixed marker get only the generic handshake; others get
            // the FrameCodec header first.
            if (deviceName.contains("TeldeVio")) {
                bleConnection.send(BleCommands.HANDSHAKE_GENERIC);
            } else {
                bleConnection.send(FrameCodec.getHeader());
                bleConnection.send(BleCommands.HANDSHAKE_GENERIC);
            }
            bleConnection.send(BleCommands.QUERY_RGB);
            bleConnection.send(BleCommands.QUERY_CHROMA);
            bleConnection.send(BleCommands.QUERY_ERRORS);
            bleConnection.send(BleCommands.QUERY_SERIAL);
            bleConnection.send(BleCommands.QUERY_VERSION);
            System.out.println("通信超时前" + isPairing + isOldVersion);
            // The timeout is armed once; until a connect or disconnect cancels it, later firstSend
            // events arm none.
            if (timerMain == null) {
                timerMain = new Timer();
                timerMain.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // After 7 s, if no qualifying reply cleared isOldVersion and no pairing is
                        // under way, it posts a disconnect when disconnectFlag was set, clearing
                        // the flag, and otherwise the pairing prompt.
                        if (!isPairing && isOldVersion) {
                            System.out.println("通信超时");
                            if (disconnectFlag) {
                                MessageUtil.sendMessage(eventHandler,
                                        "com.ma.ACTION_GATT_DISCONNECTED", 1);
                                System.out.println("通信超时afa");
                                disconnectFlag = false;
                            } else {
                                System.out.println("通信超时哈哈哈");
                                MessageUtil.sendMessage(eventHandler,
                                        "com.ma.ACTION_GATT_NEED_PAIR", 1);
                            }
                        }
                    }
                }, 7000L);
            }
        } else if (holder.getText().endsWith("NewCon")) {
            // NewCon asks the session to reconnect.
            LogUtil.logDebug("NewCon重连");
            if (bleConnection != null) {
                bleConnection.reconnect();
            }
        }
    }

    /**
     * Handles the newDevice extra sent to this running screen: "newDevice" resets the UI, holds
     * off auto-connect with isPairing and searches; "newDeviceName" reconnects and searches.
     * Nothing happens without a session.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logDebug("onNewIntent", "主页onNewIntent主屏幕高：" + ScreenUtil.getScreenHeight(this) + "屏幕宽：" +
                ScreenUtil.getScreenWidth(this));
        // The write-number label text is reset on each new intent.
        writeNumText.setText(getString(R.string.str_serial_number));
        setIntent(intent);
        Intent it = getIntent();
        if (it.getStringExtra("newDevice") != null && bleConnection != null) {
            if (Objects.requireNonNull(it.getStringExtra("newDevice")).equals("newDevice")) {
                onDisconnectedUi();
                isPairing = true;//不被自动连接打断开关
                startBleSearch();
                LogUtil.logWarn("onNewIntent-INTENT_DATA", it.getStringExtra("newDevice"));
            } else if (Objects.requireNonNull(it.getStringExtra("newDevice")).equals("newDeviceName")) {
                bleConnection.reconnect();
                startBleSearch();
                System.out.println(it.getStringExtra("newDeviceName"));
            }
        }
    }

    /**
     * Starts a search unless permission was denied, a device is connected, a pairing prompt is
     * pending or lastRssi is 1, then reapplies colors and restores the mode button from modeState.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logWarn("BtnMainActivity", "onResume()" + "主屏幕高：" + ScreenUtil.getScreenHeight(this) + "屏幕宽：" +
                ScreenUtil.getScreenWidth(this));
        if (!permissionDenied && !isConnected && !needPairFlag && BleState.lastRssi != 1) {
            startBleSearch();
            LogUtil.logWarn("BtnMainActivity", "onResume()-doSearchBle");
        }
        DeviceListDialog2.postRefresh();
        refreshBarColor();
        // Background and buttons take the first LED color; both colors passed to applyButtonColors
        // are the same value.
        bgColorLayout.setBackgroundColor(BleState.ledColors[0]);
        applyButtonColors(FrameCodec.defaultMode, BleState.ledColors[0],
                BleState.ledColors[0]);
        int alphaColor = BleState.ledColors[0];

        progressBar.invalidate();
        if (modeButtonSelected != null) {
            modeButtonSelected.setSelected(false);
        }
        deselectModeButtons();
        // modeState 4 lights btnLevel5 and 5 lights btnLevel4, as in the status frame handling.
        switch (modeState) {
            case 0:
                LogUtil.logDebug("取消标注");
                deselectModeButtons();
                break;
            case 1:
                btnLevel1.setSelected(true);
                break;
            case 2:
                btnLevel2.setSelected(true);
                break;
            case 3:
                btnLevel3.setSelected(true);
                break;
            case 4:
                btnLevel5.setSelected(true);
                break;
            case 5:
                btnLevel4.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 底盘动画
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.logInfo("动画", "重置？");
        // The animators are built once, when the window first gains focus; their offsets use a
        // quarter of warningButton's width, read here rather than in onCreate, before the views
        // are laid out.
        if (pumpAnimIn == null) {
            pumpAnimIn = new ButtonAnimator(warningButton, 0.2F, 1.0F, 0.0F,
                    warningButton.getWidth() / 4.0F);
            pumpAnimIn2 = new ButtonAnimator(settingButton, 0.2F, 1.0F, 0.0F,
                    -(float) warningButton.getWidth() / 4.0F);
            pumpAnimOut = new ButtonAnimator(pumpStartButton, 0.2F, 1.0F,
                    0.0F, warningButton.getWidth() / 4.0F);
            pumpAnimOut2 = new ButtonAnimator(pumpStopButton, 0.2F, 1.0F,
                    0.0F, -(float) warningButton.getWidth() / 4.0F);
        }
    }

    /**
     * 模式回调
     */
    private class ModeCallback implements BleEventListener {

        /**
         * ModeCallback is the listener handed to every mode and movement button; onReady stops the
         * pump animations.
         */
        @Override
        public void onReady() {
            resumeAnimations();
        }

        @Override
        public void onModeSelected(int mode) {
            // Stores the chosen mode and sends its confirm packet 500 ms later, reading
            // pendingModeIndex when the task runs: picking mode 2 then mode 3 within 500 ms sends
            // MODE_CONFIRM_3 twice. The status frame compares the same field with the reported
            // mode.
            pendingModeIndex = mode;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleConnection != null) {
                        switch (pendingModeIndex) {
                            case 1:
                                bleConnection.send(BleCommands.MODE_CONFIRM_1);
                                break;
                            case 2:
                                bleConnection.send(BleCommands.MODE_CONFIRM_2);
                                break;
                            case 3:
                                bleConnection.send(BleCommands.MODE_CONFIRM_3);
                                break;
                            case 4:
                                bleConnection.send(BleCommands.MODE_CONFIRM_4);
                                break;
                            case 5:
                                bleConnection.send(BleCommands.MODE_CONFIRM_5);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }, 500L);
        }

        @Override
        public void onButtonBound(IrregularButton button) {
            // With lastRssi 1 the button shakes at once; in every case the mode becomes pending
            // until a status frame reports it.
            if (BleState.lastRssi == 1) {
                startShakeAnimation(button);
            }
            modePending = true;
        }

        @Override
        public void onVibrate(long[] pattern) {
            SystemUtil.vibrate(BtnMainActivity.this, pattern);
        }

        @Override
        public void onStopped() {
            // A stop clears the pending mode and resets all mode buttons, markers and animations.
            modePending = false;
            resetModes();
        }
    }
}
