/*
 * Drives a wearable control screen for a Bluetooth LE device. It makes sure Bluetooth is on,
 * starts and binds BLEService, scans for two seconds, and then reconnects to the stored device,
 * connects to a newly paired one, or opens SearchActivity. Broadcasts from the service become
 * messages on shandler, which parses incoming byte frames into four height progress values, the
 * active mode and the auto-rolling switch, and updates the buttons to match. Mode buttons report
 * through OnChangeClass, so isModelClick and ModelReturn tie a click to the next state report.
 * addDevice does nothing useful until the service is bound, and the view fields are only set once
 * WatchViewStub inflates.
 */
package com.teldevio.magicairwear;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.wearable.view.WatchViewStub;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldevio.magicairwear.Interface.OnChange;
import com.teldevio.magicairwear.aniview.RoundProcessBar;
import com.teldevio.magicairwear.ble.BLEService;
import com.teldevio.magicairwear.ble.MyIntentFilter;
import com.teldevio.magicairwear.config.DataProtocol;
import com.teldevio.magicairwear.config.ParaGetterSetter;
import com.teldevio.magicairwear.event.OnModelClickEvent;
import com.teldevio.magicairwear.event.RectbarRunnable;
import com.teldevio.magicairwear.irregularbtn.BitmapTouchChecker;
import com.teldevio.magicairwear.irregularbtn.IrregularButton;
import com.teldevio.magicairwear.utils.AnimatorUtils;
import com.teldevio.magicairwear.utils.DrawableColorChange;
import com.teldevio.magicairwear.utils.L;
import com.teldevio.magicairwear.utils.ScreenUtils;
import com.teldevio.magicairwear.utils.SendMessage;
import com.ogaclejapan.arclayout.ArcLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Device context currently being driven, taken from bleService.getUsedDevices() after
     * addDevices; it stays null until a connection path runs, so most senders check it before
     * calling sendOrder.
     */
    public static BLEService.BLEDeviceContext myDevice;

    public BluetoothDevice device;

    private ImageView btn_center;

    private boolean serviceBounded = false;
    private BLEService bleService;

    /**
     * Fallback addresses used when SharedPreferences holds nothing: _2 for the stored used address
     * in addDevice and in SearchNewDevice, _1 for the pending new-device address.
     */
    public static final String MY_FADE_ADDRESS_1 = "01:09:5B:00:15:10";
    public static final String MY_FADE_ADDRESS_2 = "01:09:5B:00:15:12";
    public static final String MY_FADE_ADDRESS_3 = "01:09:5B:00:15:13";

    /**
     * Set by the scan callback to the address of a scanned device whose name equals the stored
     * name and contains "Magic". After the scan it is compared with the stored address to choose
     * auto-reconnect. resetState overwrites it so a match from an earlier session cannot trigger a
     * reconnect.
     */
    private String JUDGE_ADDRESS = "MYADDRESS";

    /**
     * Message codes for mHandler, one per progress channel of heightRoundProcessBar; DONGHUA1 to
     * DONGHUA4 drive channels 1 to 4.
     */
    public static final int DONGHUA1 = 6;
    /**
     * 当设备连接成功时从service中获取实时的数据返回Activity并且刷新ProgressBar
     */
    protected static final int DONGHUA2 = 7;
    protected static final int DONGHUA3 = 8;
    protected static final int DONGHUA4 = 9;
    /**
     * Request code for SearchActivity; onActivityResult reads the chosen index from its result.
     */
    public static final int DEVICE_RETURN = 68;


    private IrregularButton btn_auto_1;
    private IrregularButton btn_auto_2;
    private IrregularButton btn_auto_3;
    private IrregularButton btn_auto_up;
    private IrregularButton btn_auto_down;
    private IrregularButton btn_auto;
    private IrregularButton btn_wifi;

    private AVLoadingIndicatorView loading_BallPulse;

    private ArcLayout arcLayout;

    private LinearLayout ll_tip;

    private TextView tv_tip;

    private RoundProcessBar heightRoundProcessBar;

    /**
     * Posts the delayed runnable that stops the scan two seconds after addDevice starts it.
     */
    public static Handler diaHandler = new Handler();
    public static Handler staHandler = new Handler();

    public static boolean isClickPairing = false;

    private Vibrator vib;// 声明一个振动器对象

    public static boolean isblueOn = false;

    /**
     * Records whether the adapter was present and enabled when onCreate ran.
     */
    public static boolean bleState = false;
    public static boolean isChooseDevice = false;
    public static boolean isFromSearch = false;
    /**
     * Set when the service reports a pairing state (message 3). While true, a connection failure
     * does not restart scanning, and the next scan timeout connects to the NEW_DEVICE_ADDRESSES
     * address instead of the stored one; that timeout clears it again.
     */
    private static boolean isFromPair = false;
    /**
     * True while the blink thread in selectBtn runs; the frame parser then leaves the mode buttons
     * alone so it does not fight the blinking.
     */
    public static boolean btnAnimate = false;
    /**
     * Mode number from the last state report, 0 to 5, where 0 means no mode is running; btn_auto
     * can only be switched on while this is above 0.
     */
    public static int get_currentModel = 0;
    public static IrregularButton currentModelBtn = null;

    public static BluetoothManager myBluetoothManager;
    public static BluetoothAdapter myBluetoothAdapter;
    public static BluetoothLeScanner mBluetoothLeScanner;

    /**
     * Written by the scan callback and read by the delayed scan-stop runnable; it is cleared at
     * the start of each addDevice, so it only holds the current scan's devices.
     */
    private List<BluetoothDevice> findDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
    OnChangeClass changeClass;

    SharedPreferences sp_get_used;
    ScanSettings settings;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // 此线程中所有代码会在主线程中运行，也就是UI线程

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DONGHUA1:
                    heightRoundProcessBar.invalidate();
                    // View.invalidate()会调用一次OnDraw，开启动画的关键就是重新绘制进度条
                    heightRoundProcessBar.setProgress(msg.arg1);
                    heightRoundProcessBar.postDelayed(ch1Runnable, 30);
                    break;
                case DONGHUA2:
                    heightRoundProcessBar.invalidate();
                    heightRoundProcessBar.setProgress_lb(msg.arg1);
                    heightRoundProcessBar.postDelayed(ch2Runnable, 30);
                    break;
                case DONGHUA3:
                    heightRoundProcessBar.invalidate();
                    heightRoundProcessBar.setProgress_rf(msg.arg1);
                    heightRoundProcessBar.postDelayed(ch3Runnable, 30);
                    break;
                case DONGHUA4:
                    heightRoundProcessBar.invalidate();
                    heightRoundProcessBar.setProgress_rb(msg.arg1);
                    heightRoundProcessBar.postDelayed(ch4Runnable, 30);
                default:
                    break;
            }
        }
    };
    /**
     * Created once per activity and reused; the frame parser and resetState store a target with
     * ParaGetterSetter.setEndProgressN and then post the matching runnable.
     */
    Runnable ch1Runnable = new RectbarRunnable(1, mHandler, DONGHUA1);
    Runnable ch2Runnable = new RectbarRunnable(2, mHandler, DONGHUA2);
    Runnable ch3Runnable = new RectbarRunnable(3, mHandler, DONGHUA3);
    Runnable ch4Runnable = new RectbarRunnable(4, mHandler, DONGHUA4);

    public static final int STARTBLUEDEVICE = 66;
    public static final int STARTBLUEDEVICE_SEC = 67;

    /**
     * Mode that the last clicked mode button asked for, set through onWhichBtn; the frame parser
     * compares it with the reported mode to confirm the click.
     */
    private int ModelReturn = 0;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    //使用新的扫描api去重新实现扫描
    private ScanCallback myScanCallback = new ScanCallback() {
        // Keeps only devices that have a non-empty name and a type of LE or classic. Each one is
        // added once per scan, and a device whose name matches the stored name is recorded in
        // JUDGE_ADDRESS.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result.getDevice() != null && !TextUtils.isEmpty(result.getDevice().getName())) {
                if (result.getDevice().getType() == BluetoothDevice.DEVICE_TYPE_LE ||
                        result.getDevice().getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    L.d("扫描到设备信息：" + result.getDevice() + "名" + result.getDevice().getName() + "存有的设备名" + ParaGetterSetter.getMyUsedName());
                    if (ParaGetterSetter.getMyUsedName() != null) {
                        //如果当前扫描到保存的与扫描到设备名称吻合 则获取设备地址 判断是否可以自动连接
                        if (result.getDevice().getName().equals(ParaGetterSetter.getMyUsedName()) && result.getDevice().getName().contains("Magic")) {
                            JUDGE_ADDRESS = result.getDevice().getAddress();
                        }
                    }

                    // BluetoothDevice equality compares addresses, so the repeated advertisements
                    // of one device during a scan yield a single entry.
                    if (!findDevices.contains(result.getDevice())) {
                        findDevices.add(result.getDevice());
                        L.d("首页扫描结果" + result.getDevice().getAddress());
                    }
                    L.d("首页扫描执行" + result.getDevice().getAddress());
                }
            } else {
                System.out.println("设备为空" + result.getDevice());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };


    /**
     * 绑定主页的后台服务返回本地引用，主页服务的实现代码
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
            bleService = binder.getService();
            serviceBounded = true;
            addDevice(3);

            System.out.println("HHHHHHHHHHHHHHHHH主页服务开启并绑定了");
            Log.e("服务状态", "主页服务绑定!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the flag; bleService keeps its old reference, but later addDevice calls
            // return early.
            serviceBounded = false;
            Log.e("服务状态", "主页服务绑定解除!");
        }
    };

    /**
     * initCallBackEvent must run before the stub inflates, because initEvent hands changeClass to
     * every OnModelClickEvent; in the other order the mode buttons would receive null. Bluetooth
     * setup runs right after, without waiting for the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initCallBackEvent();

        // The views exist only once WatchViewStub has inflated its layout, so initView and
        // initEvent run in this callback and not directly in onCreate.
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                initView(stub);
                initEvent();
            }
        });

        //蓝牙初始化
        myBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        myBluetoothAdapter = myBluetoothManager.getAdapter();
        mBluetoothLeScanner = myBluetoothAdapter.getBluetoothLeScanner();
        // The same settings object is reused for every scan started in addDevice.
        settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
        // The service is started and bound only when the adapter is present and enabled. Otherwise
        // the user is asked to switch Bluetooth on, the service starts once it is on, and until
        // then every addDevice call returns early with the waiting toast.
        if (myBluetoothAdapter == null || !myBluetoothAdapter.isEnabled()) {

            bleState = false;

            checkBluetooth(false);
        } else {
            bleState = true;

            checkBluetooth(true);

        }

        Log.i("大小", ScreenUtils.getScreenHeight(this) + "宽" + ScreenUtils.getScreenWidth(this));
    }

    /**
     * Looks up the views inside the inflated stub and builds each mode button's background. Every
     * button gets a tinted icon turned into a gradient: green_250 to green_500 for the normal
     * state, and an app_green tint for the pressed drawable, which is passed for both of the last
     * two states. btn_auto_1 starts from a white tint, the others from green_500.
     */
    private void initView(WatchViewStub stub) {
        arcLayout = (ArcLayout) stub.findViewById(R.id.arc_layout);

        heightRoundProcessBar = (RoundProcessBar) stub.findViewById(R.id.height_progress);
        btn_center = (ImageView) stub.findViewById(R.id.center_auto);

        btn_auto = (IrregularButton) stub.findViewById(R.id.btn_auto);
        btn_auto_1 = (IrregularButton) stub.findViewById(R.id.btn_auto_1);
        btn_auto_2 = (IrregularButton) stub.findViewById(R.id.btn_auto_2);
        btn_auto_3 = (IrregularButton) stub.findViewById(R.id.btn_auto_3);
        btn_auto_up = (IrregularButton) stub.findViewById(R.id.btn_auto_up);
        btn_auto_down = (IrregularButton) stub.findViewById(R.id.btn_auto_down);

        DrawableColorChange myDrawable = new DrawableColorChange(this);
        Drawable downTint = myDrawable.changeColorById(R.drawable.btndown, R.color.green_500);
        Drawable downPressTint = myDrawable.changeColorById(R.drawable.btndown_press, R.color.app_green);
        Drawable auto1Tint = myDrawable.changeColorById(R.drawable.btn1b, R.color.white);
        Drawable auto1PressTint = myDrawable.changeColorById(R.drawable.btn1b_press, R.color.app_green);
        Drawable auto2Tint = myDrawable.changeColorById(R.drawable.btn2b, R.color.green_500);
        Drawable auto2PressTint = myDrawable.changeColorById(R.drawable.btn2b_press, R.color.app_green);
        Drawable auto3Tint = myDrawable.changeColorById(R.drawable.btn3b, R.color.green_500);
        Drawable auto3PressTint = myDrawable.changeColorById(R.drawable.btn3b_press, R.color.app_green);
        Drawable upTint = myDrawable.changeColorById(R.drawable.btnup, R.color.green_500);
        Drawable upPressTint = myDrawable.changeColorById(R.drawable.btnup_press, R.color.app_green);
        Drawable autoTint = myDrawable.changeColorById(R.drawable.btn_auto, R.color.green_500);
        Drawable autoPressTint = myDrawable.changeColorById(R.drawable.btn_auto, R.color.app_green);

        BitmapDrawable auto1Gradient = new BitmapDrawable(myDrawable.toGradient(auto1Tint, R.color.green_250, R.color.green_500));
        BitmapDrawable auto1PressGradient = new BitmapDrawable(myDrawable.toGradient(auto1PressTint, R.color.app_green, R.color.green_500));
        BitmapDrawable auto2Gradient = new BitmapDrawable(myDrawable.toGradient(auto2Tint, R.color.green_250, R.color.green_500));
        BitmapDrawable auto2PressGradient = new BitmapDrawable(myDrawable.toGradient(auto2PressTint, R.color.app_green, R.color.green_500));
        BitmapDrawable auto3Gradient = new BitmapDrawable(myDrawable.toGradient(auto3Tint, R.color.green_250, R.color.green_500));
        BitmapDrawable auto3PressGradient = new BitmapDrawable(myDrawable.toGradient(auto3PressTint, R.color.app_green, R.color.green_500));
        BitmapDrawable upGradient = new BitmapDrawable(myDrawable.toGradient(upTint, R.color.green_250, R.color.green_500));
        BitmapDrawable upPressGradient = new BitmapDrawable(myDrawable.toGradient(upPressTint, R.color.app_green, R.color.green_500));
        BitmapDrawable downGradient = new BitmapDrawable(myDrawable.toGradient(downTint, R.color.green_250, R.color.green_500));
        BitmapDrawable downPressGradient = new BitmapDrawable(myDrawable.toGradient(downPressTint, R.color.app_green, R.color.green_500));
        BitmapDrawable autoGradient = new BitmapDrawable(myDrawable.toGradient(autoTint, R.color.green_250, R.color.green_500));
        BitmapDrawable autoPressGradient = new BitmapDrawable(myDrawable.toGradient(autoPressTint, R.color.app_green, R.color.green_500));
        btn_auto_down.setBackground(myDrawable.addStateDrawable(this, downGradient, downPressGradient, downPressGradient));
        btn_auto_up.setBackground(myDrawable.addStateDrawable(this, upGradient, upPressGradient, upPressGradient));
        btn_auto_1.setBackground(myDrawable.addStateDrawable(this, auto1Gradient, auto1PressGradient, auto1PressGradient));
        btn_auto_2.setBackground(myDrawable.addStateDrawable(this, auto2Gradient, auto2PressGradient, auto2PressGradient));
        btn_auto_3.setBackground(myDrawable.addStateDrawable(this, auto3Gradient, auto3PressGradient, auto3PressGradient));
        btn_auto.setBackground(myDrawable.addStateDrawable(this, autoGradient, autoPressGradient, autoPressGradient));

        btn_wifi = (IrregularButton) stub.findViewById(R.id.btn_wifi);
        tv_tip = (TextView) stub.findViewById(R.id.tv_frame);
        ll_tip = (LinearLayout) stub.findViewById(R.id.tip_frame);
        if (ll_tip != null) {
            ll_tip.setVisibility(View.INVISIBLE);
            ll_tip.setOnClickListener(this);
        }

        // Only btn_auto, btn_center and ll_tip use this activity's onClick; the five mode buttons
        // get OnModelClickEvent listeners in initEvent.
        btn_auto.setOnClickListener(this);

        btn_center.setOnClickListener(this);

        loading_BallPulse = (AVLoadingIndicatorView) stub.findViewById(R.id.avloadingIndicatorView_BallClipRotatePulse);
        // The loader stays visible until a data frame arrives (message 5), a pairing prompt
        // appears, or a scan finds nothing.
        loading_BallPulse.setVisibility(View.VISIBLE);


    }

    /**
     * Wires the long press on the center button, the mode button listeners and the location
     * permission request; it needs the views from initView and changeClass from initCallBackEvent.
     */
    private void initEvent() {
        // 获取震动器
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sp_get_used = getSharedPreferences("USED_DEVICE_ADDRESSES", MODE_PRIVATE);

        // A long press disconnects and closes the current device, forgets the stored device
        // through SearchNewDevice and starts a fresh scan. It returns false, so the ordinary click
        // also fires; isLongClick makes onClick ignore that click. Long click stays off until the
        // scan timeout turns it back on and clears isLongClick.
        btn_center.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongClick = true;
                doVibrate(new long[]{0, 110});
                if (myDevice != null) {
                    myDevice.disconnect();
                    myDevice.closeGatt();
                }
                if (!loading_BallPulse.isShown()) {
                    loading_BallPulse.setVisibility(View.VISIBLE);//这里只问显示问题，ui绘制的顺序待观察
                }
                SearchNewDevice();
                addDevice(1);
                btn_center.setLongClickable(false);
                return false;
            }
        });

        btn_auto_1.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_1_SWITCH, btn_auto_1));
        btn_auto_2.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_2_SWITCH, btn_auto_2));
        btn_auto_3.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_3_SWITCH, btn_auto_3));
        btn_auto_up.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_4_SWITCH, btn_auto_up));
        btn_auto_down.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_5_SWITCH, btn_auto_down));
        // On API 23 and later the coarse location grant is checked at runtime; when the user
        // grants it later, onRequestPermissionsResult starts another scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 检查定位权限
            int locationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {//未获得授权
                // 弹出对话框请求授权
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {// 用户拒绝权限简单提示；想要获取权限后进一步操作，需监听PackageManager.PERMISSION_GRANTED
            // A grant restarts scanning with addDevice(5); a denial only shows a toast, and any
            // other request code is ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addDevice(5);
            } else {
                Toast.makeText(getApplicationContext(), "需要您的授权", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Resets the stored address and name only once bleService is bound; before that it only
     * removes the bond. It passes MY_FADE_ADDRESS_2, the same default addDevice falls back to when
     * nothing is stored.
     */
    private void SearchNewDevice() {

        // Reads the address last saved as used, removes its bond through reflection, and then,
        // only when bleService is available, overwrites the stored address and name.
        String usedAddress = sp_get_used.getString("USED_DEVICE_ADDRESSES_INFO", "01:09:5B:00:15:17");
        device = myBluetoothAdapter.getRemoteDevice(usedAddress);
        Log.e("取消配对的地址", usedAddress);
        unpairDevice(device);
        if (bleService != null) {
            bleService.persistUsedDevices(MY_FADE_ADDRESS_2);
            bleService.saveUsedDeviceName("N/A");
        }

    }

    /**
     * 主动去除配对
     */
    public void unpairDevice(BluetoothDevice device) {
        // removeBond is not part of the public BluetoothDevice API, so it is looked up and called
        // through reflection; any failure is only logged and the caller continues.
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("反射", e.getMessage());
        }
    }

    /**
     * Button that the blink thread selects and clears through messages 7 and 8.
     */
    public IrregularButton sBtn = null;
    /**
     * Created on the main thread, so every message runs there; this lets the broadcast receiver
     * and the blink thread change views safely. Codes: 1 connected, 2 connection failed, 3 pairing
     * needed, 5 data frame, 7 select sBtn, 8 clear mode buttons.
     */
    Handler shandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    if (msg.obj != null && msg.obj.toString().equals("连接成功")) {
                        return;
                    }
                case 2:
                    if (msg.obj != null && msg.obj.toString().equals("连接失败")) {
                        loading_BallPulse.setVisibility(View.VISIBLE);
                        btn_wifi.setBackgroundResource(R.drawable.wifi9);//叉图img
                        L.d("Scanner started" + "连接失败");
                        // After a failure the scan restarts on its own, except during the pairing
                        // flow, where the user retries by tapping the tip.
                        if (!isFromPair) {
                            addDevice(4);
                        }
                    }
                    break;
                case 3:
                    // Pairing state: the connection is dropped, the no-connection icon and a
                    // pairing tip are shown. Tapping the tip calls addDevice(2), and because
                    // isFromPair is now set, that scan's timeout connects to the new-device
                    // address.
                    if (msg.obj != null && msg.obj.toString().equals("配对")) {
                        isFromPair = true;
                        if (myDevice != null) {
                            myDevice.disconnect();
                            myDevice.closeGatt();
                        }
                        btn_wifi.setBackgroundResource(R.drawable.wifi9);//叉图img
                        loading_BallPulse.setVisibility(View.INVISIBLE);
                        ll_tip.setVisibility(View.VISIBLE);
                        tv_tip.setText(R.string.txt_pairing);

                    }
                    break;
                // Frame layout read below: byte 2 is the message type, byte 3 the operation, bytes
                // 5 to 8 the four raw heights, byte 9 the mode and byte 10 the auto switch. Any
                // frame of at least one byte hides the loader and shows the connected icon; frames
                // shorter than 6 bytes stop after that.
                case 5:

                    try {
                        if (msg.obj == null) return;
                        byte[] buf = (byte[]) msg.obj;
                        if (buf.length < 1) return;
                        loading_BallPulse.setVisibility(View.INVISIBLE);
                        btn_wifi.setBackgroundResource(R.drawable.wifi99);

                        if (buf.length < 6) return;
                        switch (buf[2]) {

                            case DataProtocol.MSG_TYPE_GET:
                                if (buf[3] == DataProtocol.OPERATION_RETURN_STATE) {
                                    if (buf.length < 6) return;
                                    if (buf[4] == DataProtocol.OPERATION_RETURN_SUCCESS) {
                                        Log.e("as_receive_data", "操作设置成功");
                                    } else if (buf[4] == DataProtocol.OPERATION_RETURN_FAIL) {
                                        Log.e("as_receive_data", "操作设置失败");
                                        // When a device reports failure after a mode click, the
                                        // selected mode returns to 0 and the clicked button is
                                        // deselected.
                                        if (isModelClick) {
                                            get_currentModel = 0;
                                            currentModelBtn.setSelected(false);
                                        }
                                    }
                                }
                                break;
                            case DataProtocol.COMM_TYPE_GET:
                                if (buf[3] == DataProtocol.REC_BASE_PARAM) {
                                    // A base-parameter report needs bytes up to index 10, so at
                                    // least 11 bytes.
                                    if (buf.length < 11) return;
                                    heightRoundProcessBar.invalidate();
                                    // Bytes are masked to 0..255. Channel 2 takes byte 7 and
                                    // channel 3 takes byte 6, so the bar channels do not follow
                                    // byte order.
                                    float a = buf[5] & 0xff;
                                    float b = buf[7] & 0xff;
                                    float c = buf[6] & 0xff;
                                    float d = buf[8] & 0xff;
                                    int mode = buf[9] & 0xff;
                                    int mode_switch = buf[10] & 0xff;
                                    Log.i("height_bar_recieve", "高度:" + a + "--" + b + "--" + c + "--" + d);
                                    // Maps a raw height onto the bar, where a lower raw value
                                    // gives a fuller bar: raw 26 gives 99, raw 129 gives 99 -
                                    // (int)(103/206*100) = 49, and raw 232 gives 99 - 100 = -1.
                                    // Values outside 26..232 fall outside 0..99; for example raw 0
                                    // gives 99 - (-12) = 111.
                                    int heightA = 99 - (int) ((a - 26) / 206 * 100);
                                    int heightB = 99 - (int) ((b - 26) / 206 * 100);
                                    int heightC = 99 - (int) ((c - 26) / 206 * 100);
                                    int heightD = 99 - (int) ((d - 26) / 206 * 100);
                                    Log.i("height_bar", "高度:" + heightA + "--" + heightB + "--" + heightC + "--" + heightD);
                                    ParaGetterSetter.setEndProgress1(heightA);
                                    mHandler.post(ch1Runnable);
                                    ParaGetterSetter.setEndProgress2(heightB);
                                    mHandler.post(ch2Runnable);
                                    ParaGetterSetter.setEndProgress3(heightC);
                                    mHandler.post(ch3Runnable);
                                    ParaGetterSetter.setEndProgress4(heightD);
                                    mHandler.post(ch4Runnable);
                                    // A pending mode click is confirmed only when the reported
                                    // mode equals ModelReturn; then that button blinks and the
                                    // click counts as settled. A different report clears the
                                    // buttons unless a blink is running, and the click stays
                                    // pending.
                                    if (isModelClick) {
                                        if (ModelReturn == mode) {
                                            get_currentModel = mode;
                                            selectBtn(currentModelBtn);
                                            isModelClick = false;
                                        } else if (!btnAnimate) {
                                            clearBtnState();
                                        }
                                    }
                                    // Mirrors the reported mode onto the buttons: 0 clears all
                                    // five, and 1 to 5 select the matching button alone, unless it
                                    // is already selected or a blink is running. Any other value
                                    // changes nothing.
                                    switch (mode) {
                                        case 0:
                                            get_currentModel = 0;
                                            if (!btnAnimate)
                                                clearBtnState();
                                            break;
                                        case 1:
                                            get_currentModel = 1;
                                            if (!btn_auto_1.isSelected() && !btnAnimate)
                                                selectButton(btn_auto_1);
                                            break;
                                        case 2:
                                            get_currentModel = 2;
                                            if (!btn_auto_2.isSelected() && !btnAnimate)
                                                selectButton(btn_auto_2);
                                            break;
                                        case 3:
                                            get_currentModel = 3;
                                            if (!btn_auto_3.isSelected() && !btnAnimate)
                                                selectButton(btn_auto_3);
                                            break;
                                        case 4:
                                            get_currentModel = 4;
                                            if (!btn_auto_up.isSelected() && !btnAnimate)
                                                selectButton(btn_auto_up);
                                            break;
                                        case 5:
                                            get_currentModel = 5;
                                            if (!btn_auto_down.isSelected() && !btnAnimate)
                                                selectButton(btn_auto_down);
                                            break;
                                    }
                                    // Keeps btn_auto in step with the device: 0 deselects it, 1
                                    // selects it, and other values leave it as it is.
                                    switch (mode_switch) {
                                        case 0:
                                            if (btn_auto.isSelected()) {
                                                btn_auto.setSelected(false);
                                            }
                                            break;
                                        case 1:
                                            if (!btn_auto.isSelected()) {
                                                btn_auto.setSelected(true);
                                            }
                                            break;

                                    }

                                }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Message 7 selects the button in obj, and message 8 clears all five mode buttons,
                // not only that one; both come from the blink thread.
                case 7:
                    if (msg.obj != null) {
                        Button btn = ((Button) (msg.obj));
                        btn.setSelected(true);
                    }
                    break;


                case 8:
                    if (msg.obj != null) {
                        clearBtnState();
                    }
                    break;

                default:

                    break;
            }
        }
    };

    /**
     * The blink thread cannot touch views, so sltBtn and clrBtn send sBtn to shandler, which
     * changes it on the main thread.
     */
    public void sltBtn() {
        SendMessage.sendMessage(shandler, sBtn, 7);
    }

    public void clrBtn() {
        SendMessage.sendMessage(shandler, sBtn, 8);
    }

    /**
     * 闪烁按钮的动画
     */
    public void selectBtn(IrregularButton btn) {
        btnAnimate = true;
        sBtn = btn;
        sltBtn();
        /**
         * 当前按钮的闪烁
         * **/
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (btnAnimate) {
                        for (int i = 0; i < 7; i++) {

                            if (i % 2 == 0) {
                                //画回
                                sltBtn();
                            } else {
                                //画暗
                                clrBtn();
                            }
                            Thread.sleep(150);
                        }
                        btnAnimate = false;

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Deselects only the five mode buttons; btn_auto and get_currentModel are left unchanged.
     */
    public void clearBtnState() {
        //设备停止或者结束时候，所有按钮回到点击起始状态
        btn_auto_1.setSelected(false);
        btn_auto_2.setSelected(false);
        btn_auto_3.setSelected(false);
        btn_auto_up.setSelected(false);
        btn_auto_down.setSelected(false);
    }

    /**
     * Same as clearBtnState, but it also switches btn_auto off and sets the mode to 0, so btn_auto
     * cannot be turned on again until a report names a mode.
     */
    public void clearBtnStateAll() {
        //设备停止或者结束时候，所有按钮回到点击起始状态
        btn_auto_1.setSelected(false);
        btn_auto_2.setSelected(false);
        btn_auto_3.setSelected(false);
        btn_auto_up.setSelected(false);
        btn_auto_down.setSelected(false);
        btn_auto.setSelected(false);
        get_currentModel = 0;
    }

    /**
     * Makes the selection exclusive: every mode button is cleared before the given one is
     * selected.
     */
    public void selectButton(IrregularButton button) {

        clearBtnState();

        //设备启动的时候，只让当前选中的按钮达到click状态
        button.setSelected(true);
    }

    /**
     * Animates every arcLayout child except the last two outward together over 400 ms with an
     * overshoot; with 7 children, indices 0 to 4 move.
     */
    private void showMenu() {


        List<Animator> animList = new ArrayList<>();

        for (int i = 0, len = arcLayout.getChildCount() - 2; i < len; i++) {
            animList.add(createShowItemAnimator(arcLayout.getChildAt(i)));
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animList);
        animSet.start();
    }

    /**
     * Collapses the same children as showMenu, from the highest index down, over 400 ms with an
     * anticipate curve; each item hides itself when its own animation ends.
     */
    private void hideMenu() {

        List<Animator> animList = new ArrayList<>();

        for (int i = arcLayout.getChildCount() - 3; i >= 0; i--) {
            animList.add(createHideItemAnimator(arcLayout.getChildAt(i)));
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new AnticipateInterpolator());
        animSet.playTogether(animList);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animSet.start();
    }

    /**
     * Places the item on the center button with scale 0 and no rotation, then animates it back to
     * its layout position while it grows to full size and turns twice (720 degrees).
     */
    private Animator createShowItemAnimator(View item) {

        item.setVisibility(View.VISIBLE);
        float dx = btn_center.getX() - item.getX();
        float dy = btn_center.getY() - item.getY();

        item.setRotation(0f);
        item.setScaleX(0f);
        item.setScaleY(0f);
        item.setTranslationX(dx);
        item.setTranslationY(dy);

        return ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(0f, 720f),
                AnimatorUtils.scaleX(0f, 1f),
                AnimatorUtils.scaleY(0f, 1f),
                AnimatorUtils.translationX(dx, 0f),
                AnimatorUtils.translationY(dy, 0f)
        );
    }

    /**
     * Reverses createShowItemAnimator. At the end the translation is reset before the item is
     * hidden, so the next show measures dx and dy from its layout position and not from the
     * center.
     */
    private Animator createHideItemAnimator(final View item) {
        final float dx = btn_center.getX() - item.getX();
        final float dy = btn_center.getY() - item.getY();

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.scaleX(1f, 0f),
                AnimatorUtils.scaleY(1f, 0f),
                AnimatorUtils.translationX(0f, dx),
                AnimatorUtils.translationY(0f, dy)
        );

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                item.setTranslationX(0f);
                item.setTranslationY(0f);
                item.setVisibility(View.INVISIBLE);
                heightRoundProcessBar.setVisibility(View.VISIBLE);
            }
        });

        return anim;
    }

    /**
     * 长按为自动配对，单击为展开自动模式
     */
    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_auto:
                // A btn_auto tap ends any pending mode click. The switch turns on only while a
                // mode above 0 is running and sends SET_AUTO_ROLLING_ON; a second tap turns it off
                // and sends SET_AUTO_ROLLING_OFF. Both vibrate once, and with no device connected
                // only the button changes.
                isModelClick = false;
                if (!btn_auto.isSelected() && get_currentModel > 0) {
                    btn_auto.setSelected(true);
                    doVibrate(new long[]{0, 110});

                    System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + get_currentModel);
                    if (myDevice != null) {

                        myDevice.sendOrder(DataProtocol.SET_AUTO_ROLLING_ON);
                    }
                } else if (btn_auto.isSelected()) {
                    doVibrate(new long[]{0, 110});
                    btn_auto.setSelected(false);
                    if (myDevice != null) {
                        myDevice.sendOrder(DataProtocol.SET_AUTO_ROLLING_OFF);
                    }

                }
                break;
            case R.id.center_auto:
                // Skips the click that follows a long press, so starting a new scan does not also
                // toggle the menu.
                if (isLongClick) {
                    return;
                }
                // A selected center button means the menu is collapsed and the progress bar shown;
                // unselected shows the menu and hides the bar.
                btn_center.setSelected(!btn_center.isSelected());
                if (btn_center.isSelected()) {
                    hideMenu();
                    heightRoundProcessBar.setVisibility(View.VISIBLE);
                } else {
                    showMenu();
                    heightRoundProcessBar.setVisibility(View.INVISIBLE);
                }
                break;
            // Tapping the tip retries the connection with a new scan and shows the loader again.
            case R.id.tip_frame:
                addDevice(2);
                ll_tip.setVisibility(View.INVISIBLE);
                loading_BallPulse.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    private void initCallBackEvent() {

        changeClass = new OnChangeClass();
    }

    /**
     * With false, asks the system to enable Bluetooth and waits for onActivityResult with
     * STARTBLUEDEVICE. With true, starts and binds the service and registers the receiver.
     * isblueOn records the outcome.
     */
    public boolean checkBluetooth(boolean flag) {

        if (!flag) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, STARTBLUEDEVICE);
            System.out.println("强制打开蓝牙");
            isblueOn = false;
            return false;
        } else {
            System.out.println("蓝牙已打开");
            startServiceAndBroadcast();

            isblueOn = true;
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d("onResume");
        // Shows the no-device tip once when the app returns from the search screen without a
        // choice; both flags are cleared on every resume, so a later resume does not show it
        // again.
        if (isFromSearch && !isChooseDevice) {
            loading_BallPulse.setVisibility(View.INVISIBLE);
            ll_tip.setVisibility(View.VISIBLE);
            tv_tip.setText("没有连接设备");
        }

        isChooseDevice = false;
        isFromSearch = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.d("onRestart");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The result carries an index into SearchActivity.searchDevices; the chosen device is
            // added to the service, and myDevice is taken from the service's map under that
            // address. bleService has to be bound by now.
            if (requestCode == DEVICE_RETURN) {
                isChooseDevice = true;
                int deviceId = data.getIntExtra("DEVICE", 0);
                bleService.addDevices(SearchActivity.searchDevices.get(deviceId));
                myDevice = bleService.getUsedDevices().get(SearchActivity.searchDevices.get(deviceId).getAddress());
                L.d("回来连接选中" + deviceId);

            } else if (requestCode == STARTBLUEDEVICE) {
                // Bluetooth is on now: the scanner, null while it was off, is taken again and the
                // service started.
                mBluetoothLeScanner = myBluetoothAdapter.getBluetoothLeScanner();
                checkBluetooth(true);
            }
        }
    }

    /**
     * Static, so the long-press guard is shared by every instance of this activity; the scan
     * timeout clears it.
     */
    private static boolean isLongClick = false;

    /**
     * type only appears in the log. The stored address and name are loaded into ParaGetterSetter
     * before the bound check, so they are refreshed even when the call returns early. A bound call
     * clears findDevices, scans with a filter that matches everything, and decides what to connect
     * to two seconds later.
     */
    public void addDevice(int type) {

        SharedPreferences finded_info = getSharedPreferences("USED_DEVICE_ADDRESSES", MODE_PRIVATE);

        ParaGetterSetter.setMyUsedAddress(finded_info.getString("USED_DEVICE_ADDRESSES_INFO", MY_FADE_ADDRESS_2));
        ParaGetterSetter.setMyUsedName(getSharedPreferences("USED_DEVICE_NAME", MODE_PRIVATE).getString("USED_DEVICE_NAME_INFO", "无设备"));
        SharedPreferences new_find = getSharedPreferences("NEW_DEVICE_ADDRESSES", MODE_PRIVATE);
        String new_d = new_find.getString("NEW_DEVICE_ADDRESSES", MY_FADE_ADDRESS_1);
        if (!serviceBounded) {
            Toast.makeText(this, "等待服务开启", Toast.LENGTH_LONG).show();
            return;
        }//服务绑定
        findDevices.clear();
        mBluetoothLeScanner.startScan(scanFilters(), settings, myScanCallback);
        L.d("Scanner started" + type);
        // Stops scanning after a pre-defined scan period.
        diaHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothLeScanner.stopScan(myScanCallback);
                btn_center.setLongClickable(true);
                isLongClick = false;
                // Decision after the scan: if the stored address differs from JUDGE_ADDRESS and no
                // pairing is pending, the device is treated as new and SearchActivity opens unless
                // the user came from it. Pairing connects to the new-device address when the scan
                // saw it. Otherwise the stored device is reconnected; for example, stored address
                // X and a scanned "Magic" device at X named as stored gives JUDGE_ADDRESS X, so it
                // auto-connects.
                if (!findDevices.isEmpty()) {
                    //判断其中是否包含上次配对过的设备,这里引入了是否立刻连接上次使用设备的设计
                    if (!ParaGetterSetter.getMyUsedAddress().equals(JUDGE_ADDRESS) && !isFromPair) {
                        //若果找不到上次配对过的设备说明当前请求的设备可能为新设备是否跳转搜索界面，若是手动进入则不再重复跳转
                        L.d("新设备");
                        if (!isFromSearch) {
                            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                            startActivityForResult(intent, DEVICE_RETURN);
                        }
                    } else {
                        if (isFromPair) {
                            //请求当前设备的连接是专门进行更换连接设备地址而执行的,不选中则不操作
                            isClickPairing = true;
                            if (findDevices.contains(myBluetoothAdapter.getRemoteDevice(new_d))) {
                                //判断附近是否有将要配对的设备
                                device = myBluetoothAdapter.getRemoteDevice(new_d);
                                bleService.addDevices(device);
                                myDevice = bleService.getUsedDevices().get(new_d);
                            } else {
                                L.d("搜不到配对设备了");
                                //如果不选择也不跳转页面，提示搜索不到需要进行的配对设备 接下来才跳转
                                if (!isFromSearch) {
                                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                                    startActivityForResult(intent, DEVICE_RETURN);
                                }
                            }
                            isFromPair = false;
                        } else {
                            L.d("自动连接");
                            //连接上次使用设备
                            device = myBluetoothAdapter.getRemoteDevice(ParaGetterSetter.getMyUsedAddress());
                            bleService.addDevices(device);
                            myDevice = bleService.getUsedDevices().get(ParaGetterSetter.getMyUsedAddress());
                        }
                    }

                } else {
                    // An empty scan only hides the loader; nothing is connected and no screen
                    // opens.
                    loading_BallPulse.setVisibility(View.INVISIBLE);
                }


            }
        }, 2000); //添加匿名runable，2秒后执行
    }


    /**
     * One filter built with no criteria, so it matches every advertising device; the name and type
     * checks happen in onScanResult.
     */
    private List<ScanFilter> scanFilters() {
        List<ScanFilter> filters = new ArrayList<>(1);
        ScanFilter scanFilter = new ScanFilter.Builder().build();
        filters.add(scanFilter);
        return filters;
    }

    /**
     * Clears the static flags and the displayed state and unbinds, and then System.exit(0) ends
     * the whole process, so statics start fresh on the next launch.
     */
    @Override
    protected void onDestroy() {
        System.out.println("777777777777777777777777777在这儿执行了主页的onDestroy()");
        isChooseDevice = false;
        isFromSearch = false;

        resetState();

        unBindService();
        super.onDestroy();
        //杀死
        System.exit(0);
    }

    /**
     * Unregisters the receiver and unbinds only while serviceBounded is set; the flag is cleared
     * so a second call does nothing.
     */
    private void unBindService() {
        if (serviceBounded) {

            System.out.println("77777777777777777777777777服务h");
            unregisterReceiver(mGattUpdateReceiver);
            unbindService(serviceConnection);
            serviceBounded = false;
        }
    }

    /**
     * Starting the service before binding keeps it running after this activity unbinds. The
     * receiver is registered first so broadcasts sent right after binding are caught.
     */
    public void startServiceAndBroadcast() {

        Intent startServiceIntent = new Intent(this, BLEService.class);
        startService(startServiceIntent);

        registerReceiver(mGattUpdateReceiver, MyIntentFilter.makeGattUpdateIntentFilter());
        bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Makes sure ACTIVE_PAIRED is sent only once per connection: it is set after the first data
     * broadcast and cleared on disconnect.
     */
    private boolean isSendPaired = false;

    /**
     * 蓝牙信息广播接收器
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Turns service broadcasts into shandler messages or direct calls. Data frames also
        // trigger the one-time ACTIVE_PAIRED order, and a connection stops the scan so it does not
        // keep running while connected.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.selrilia.ACTION_DATA_AVAILABLE".equals(action)) {
                if (myDevice != null && !isSendPaired) {

                    myDevice.sendOrder(DataProtocol.ACTIVE_PAIRED);
                    isSendPaired = true;
                }
                isClickPairing = true;
                SendMessage.sendMessage(shandler, intent.getByteArrayExtra("com.selrilia.ble.EXTRA_DATA"), 5);
                Log.e("BROADCAST", "ACTION_DATA_AVAILABLE");
            } else if ("com.selrilia.ACTION_GATT_CONNECTED".equals(action)) {
                mBluetoothLeScanner.stopScan(myScanCallback);
                SendMessage.sendMessage(shandler, "连接成功", 1);
                Log.e("BROADCAST", "ACTION_GATT_CONNECTED");
            } else if ("com.selrilia.ACTION_GATT_DISCONNECTED_NO_SER".equals(intent
                    .getAction())) {
                Log.e("BROADCAST", "ACTION_GATT_DISCONNECTED_NEW--a");
                //自动连接模式情况下，重连失败状态下变成配对状态
                if (myDevice != null) {
                    bleService.unpairDevice(myBluetoothAdapter.getRemoteDevice(myDevice.address));
                }
                Log.e("BROADCAST", "ACTION_GATT_DISCONNECTED_NEWbb");
            } else if ("com.selrilia.ACTION_GATT_DISCONNECTED".equals(action)) {
                SendMessage.sendMessage(shandler, "连接失败", 2);
                // A disconnect shows the failure state, resets buttons and bars, and allows
                // ACTIVE_PAIRED to be sent again on the next connection.
                resetState();
                isSendPaired = false;
                Log.e("BROADCAST", "ACTION_GATT_DISCONNECTED");
            } else if ("com.selrilia.ACTION_GATT_NOT_CLEAR_PAIR".equals(action)) {
                SendMessage.sendMessage(shandler, "配对", 3);
            } else if ("BROADCAST__DEVICE_ADDED_AND_USING".equals(intent
                    .getAction())) {
                // Enables notifications once the service reports the device added and in use;
                // myDevice is not checked for null here.
                myDevice.setCharacteristicNotification();
            }

        }
    };
    private boolean isModelClick = false;

    /**
     * Gives btn a BitmapTouchChecker built from the bitmap of its current background state; the
     * background's current drawable must be a BitmapDrawable, or the cast throws.
     */
    class setTouchCheckerThread extends Thread {
        private IrregularButton btn;

        public setTouchCheckerThread(IrregularButton btn) {
            super();
            this.btn = btn;
        }

        @Override
        public void run() {
            super.run();
            this.btn.setTouchChecker(new BitmapTouchChecker(
                    ((BitmapDrawable) btn.getBackground().getCurrent())
                            .getBitmap()
            ));
        }
    }

    /**
     * Callbacks for OnModelClickEvent. onSelect marks a mode click as pending, onWhichBtn records
     * the requested mode, onClear cancels the click and resets all buttons and the mode, and
     * onClose clears the five mode buttons only.
     */
    private class OnChangeClass implements OnChange
    {
        @Override
        public void onDoVibrate(long[] pattern) {
            doVibrate(pattern);
        }

        @Override
        public void onSelect(IrregularButton btn) {

            isModelClick = true;

        }

        @Override
        public void onClose() {
            clearBtnState();

        }

        @Override
        public void onClear() {
            isModelClick = false;

            clearBtnStateAll();

        }

        @Override
        public void onSend(String buf) {
        }

        @Override
        public void onWhichBtn(int i) {
            ModelReturn = i;
        }

    }

    /**
     * Repeat index -1 plays the pattern once; {0, 110} means no delay and then 110 ms of
     * vibration.
     */
    public void doVibrate(long[] pattern) {
        vib.vibrate(pattern, -1);// 震动一次
    }

    /**
     * Returns the screen to its disconnected look. JUDGE_ADDRESS is overwritten so no stale match
     * triggers auto-connect, every button is cleared with the mode set to 0, and all four bar
     * channels animate toward 10.
     */
    private void resetState() {
        JUDGE_ADDRESS = "DISS";
        clearBtnStateAll();
        //双端默认10
        ParaGetterSetter.setEndProgress1(10);
        mHandler.post(ch1Runnable);
        ParaGetterSetter.setEndProgress2(10);
        mHandler.post(ch2Runnable);
        ParaGetterSetter.setEndProgress3(10);
        mHandler.post(ch3Runnable);
        ParaGetterSetter.setEndProgress4(10);
        mHandler.post(ch4Runnable);
    }
}
