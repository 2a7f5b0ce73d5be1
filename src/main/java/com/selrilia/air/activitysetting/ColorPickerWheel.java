/*
 * Drives a colour and brightness screen for a Bluetooth LED device. Taps on preset swatches, a
 * colour wheel, two mode buttons, a four-step brightness slider and an on/off toggle become
 * commands sent over BtnMainActivity.bleConnection. Incoming frames handed to the static
 * onDataReceived are posted to a main-thread handler that redraws those same controls. Views sit
 * in static fields, several behind WeakReference, so the static handler and applyMode can reach
 * them; onCreate must therefore run before any frame is delivered. applyMode maps a mode code to
 * which SVG parts show and how the wheel behaves, and it rewrites the shared
 * FrameCodec.defaultMode that outgoing colour frames use.
 */
package com.selrilia.air.activitysetting;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ui.adapter.ColorListAdapter;
import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.protocol.frame.FrameCodec;
import app.dialog.LoadingDialog;
import app.ui.util.FeatureChecker;

import com.selrilia.air.ColorWheel.SvgReturnBtn;
import com.selrilia.air.ColorWheel.WheelColorPickGroup;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseNormalActivity;
import com.selrilia.air.drawview.BorderText;
import com.selrilia.air.drawview.SliderAdvance;
import com.selrilia.teldevio428.R;
import com.richpath.RichPath;
import com.richpath.RichPathView;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Implements OnCheckedChangeListener so the LED toggle reports its changes to onCheckedChanged on
 * this activity.
 */
@SuppressLint("DrawAllocation")
public class ColorPickerWheel extends BaseNormalActivity implements CompoundButton.OnCheckedChangeListener {

// 默认颜色
    private final String[] presetColors = {"#00FF00","#0000FF", "#FF0000", "#FFFF00", "#00FFFF", "#FF8000","#FFFFFF"};
    /**
     * Swatch grid. It is hidden at start and after every pick, and only a tap on the preset SVG
     * shows it.
     */
    private GridView colorGrid;
    private RelativeLayout colorLayout;
    /**
     * When false, the next onCheckedChanged call for the LED toggle sends nothing and sets this
     * back to true. The handler clears it just before calling setChecked with a state the toggle
     * does not already have, so a change that came from the device is not sent back to it.
     */
    private static boolean ignoreCheck = true;
    private ColorListAdapter colorAdapter;
    /**
     * Last colour chosen on the wheel; starts transparent and is written only by the wheel
     * listener.
     */
    private int currentColor  = Color.TRANSPARENT;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isActive = false;
    /**
     * Shown briefly each time the toggle sends an on/off command.
     */
    private LoadingDialog savingDialog;
    /**
     * Made visible only for mode 51 (0x33), by applyMode or by the checked M2 button; hidden by
     * the other branches.
     */
    private static BorderText chromaLabel;
    private static WeakReference<SvgReturnBtn> backButton2;
    private static WeakReference<WheelColorPickGroup> wheelGroup;
    private static WeakReference<ToggleButton> ledToggle;
    private static WeakReference<TextView> valueText;
    /**
     * Positions 0 to 3 line up with the levelNames indexes and with the brightness codes 0x32 to
     * 0x35 read from incoming frames.
     */
    private static WeakReference<SliderAdvance> levelSlider; // 灯光强度滑动条
    /**
     * Paths of the preset SVG: fullPart shows a single colour, the two halves show two-part modes,
     * and fill alpha 0 or 1 decides which set is visible.
     */
    private static RichPath leftPart, rightPart,fullPart;
    /**
     * Four labels ordered from low to highest; the index equals the slider position.
     */
    private static String[] levelNames;

    /**
     * Bound to the main looper, so the view updates below run on the UI thread whatever thread
     * calls onDataReceived.
     */
    private static final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // arg1 2 carries frames whose byte 3 is 0x7C; arg1 3 carries 0x7B or 0x83, as chosen
            // in onDataReceived.
            switch (msg.arg1) {
                case 2:
                    if (msg.obj != null) {
                        byte[] frame = (byte[]) msg.obj;
                        StringBuilder frameStr = new StringBuilder();
                        if (frame.length > 0) {
                            for (byte b : frame) {
                                // b & 0xFF keeps bytes above 0x7F positive, so 0xC8 is logged as
                                // C8 rather than FFFFFFC8.
                                frameStr.append(Integer.toHexString(b & 0xFF).toUpperCase()).append(",");
                            }
                            Log.e("ColorPickerWheel-Color", frameStr.toString());
                        }

                        //用于滑动条
                        if (frame.length > 12) {
                            // Byte 12 holds the brightness code; 0x34, for example, selects
                            // position 2 and levelNames[2]. Any other value leaves the slider and
                            // label unchanged.
                            switch (frame[12]) {
                                case 0x32://若灯光强度低
                                    valueText.get().setText(levelNames[0]);
                                    levelSlider.get().setCurrentPosition(0);
                                    break;
                                case 0x33://若灯光强度中
                                    valueText.get().setText(levelNames[1]);
                                    levelSlider.get().setCurrentPosition(1);
                                    break;
                                case 0x34://若灯光强度强
                                    valueText.get().setText(levelNames[2]);
                                    levelSlider.get().setCurrentPosition(2);
                                    break;
                                case 0x35://若灯光高亮
                                    valueText.get().setText(levelNames[3]);
                                    levelSlider.get().setCurrentPosition(3);
                                    break;
                            }
                        }

                        // Bytes 8 to 10 are per-channel on/off flags: 1 becomes 255 and any other
                        // value becomes 0. For example, flags 1,0,1 give (255,0,255), which is
                        // drawn as orange (255,128,0). This matches the non-RGB send path, which
                        // encodes "#FF8000" as 1,0,1. They need the frame to reach byte 12.
                        if (frame[4] == (byte) 0x32 && frame.length > 12) {
                            int r = frame[8] & 0xFF;
                            r = (r == 1) ? 255 : 0;

                            int g = frame[9] & 0xFF;
                            g = (g == 1) ? 255 : 0;

                            int b = frame[10] & 0xFF;
                            b = (b == 1) ? 255 : 0;
                            int s = frame[11] & 0xFF;
                            int x = frame[12] & 0xFF;
                            Log.e("receive_data", "R:" + r + ",G" + g + ",B" + b + ",state" + s + "light" + x);

                            // Each channel here is already 0 or 255, so this only asks whether any
                            // flag is set; with all three flags off, the fill keeps its current
                            // colour.
                            boolean hasRed = r > 51;
                            boolean hasGreen = g > 51;
                            boolean hasBlue = b > 51;
                            if (hasRed || hasGreen || hasBlue) {
                                int argb = Color.argb(255, r, g, b);
                                if (argb == Color.argb(255, 255, 0, 255)) {
                                    fullPart.setFillColor(Color.argb(255, 255, 128, 0));
                                } else {
                                    fullPart.setFillColor(Color.argb(255, r, g, b));
                                }
                            }
                            // Byte 11 equal to 1 means on. The toggle is touched only when its
                            // state differs, so setChecked really fires the listener and consumes
                            // the cleared ignoreCheck.
                            boolean isLedOn = frame[11] == (byte) 0x01;
                            if (ledToggle.get().isChecked() != isLedOn) {
                                ignoreCheck = false;
                                ledToggle.get().setChecked(isLedOn);
                            }
                        }
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        byte[] frame = (byte[]) msg.obj;
                        StringBuilder frameStr = new StringBuilder();
                        // onDataReceived posts only frames of at least 10 bytes, so the reads up
                        // to byte 9 below stay in range.
                        if (frame.length < 9) return;
                        for (byte b : frame) {
                            frameStr.append(Integer.toHexString(b & 0xFF).toUpperCase()).append(",");
                        }

                        //用于亮度滑动条
                        switch (frame[9]) {
                            // Byte 9 uses the same 0x32 to 0x35 brightness codes as byte 12 of
                            // arg1 2 frames.
                            case 0x32://若灯光强度低
                                valueText.get().setText(levelNames[0]);
                                levelSlider.get().setCurrentPosition(0);
                                break;
                            case 0x33://若灯光强度中
                                valueText.get().setText(levelNames[1]);
                                levelSlider.get().setCurrentPosition(1);
                                break;
                            case 0x34://若灯光强度强
                                valueText.get().setText(levelNames[2]);
                                levelSlider.get().setCurrentPosition(2);
                                break;
                            case 0x35://若灯光高亮
                                valueText.get().setText(levelNames[3]);
                                levelSlider.get().setCurrentPosition(3);
                                break;
                        }

                        // A 13-byte frame holds a mode at byte 5 and two colours at bytes 6-8 and
                        // 9-11, so byte 9 is read both as brightness above and as the second red.
                        if (frame.length == 13) {
                            int r = frame[6] & 0xFF;
                            int g = frame[7] & 0xFF;
                            int b = frame[8] & 0xFF;
                            int r2= frame[9] & 0xFF;
                            int g2 = frame[10] & 0xFF;
                            int b2 = frame[11] & 0xFF;
                            // Both halves of the back button are made opaque before the colour
                            // check, so this happens even when the frame is ignored just below.
                            backButton2.get().findRichPathByName("lPart").setFillAlpha(1.0f);
                            backButton2.get().findRichPathByName("rPart").setFillAlpha(1.0f);

                            // A first colour with every channel at most 68, such as (60,60,60),
                            // stops here, and no mode or colour is applied.
                            if (r <= 68 && g <= 68 && b <= 68) {
                                return;
                            }
                            // frame[5] is a signed byte, so 0xFF arrives as -1 and 0x30 as 48;
                            // applyMode accepts both the codes 1 to 4 and 48 to 51.
                            applyMode(frame[5],new int[]{r,g,b},new int[]{r2,g2,b2});
                            // The back button's check state follows the mode that applyMode has
                            // just stored.
                            backButton2.get().setCheckMode(FrameCodec.defaultMode);
                            Log.e("ColorPicker-Colornew", frameStr.toString());
                        } else {
                            Log.e("receive_data-New-Color", frameStr.toString());
                            // For other lengths, only frames whose byte 4 is 0x34 carry colour, at
                            // bytes 5-7, as full 0-255 values rather than the 0/1 flags of arg1 2
                            // frames.
                            if (frame[4] == (byte) 0x34) {
                                int r = frame[5] & 0xFF;

                                int g = frame[6] & 0xFF;

                                int b = frame[7] & 0xFF;

                                int s = frame[8];
                                Log.e("receive_data-New", "R:" + r + ",G" + g + ",B" + b + ",state" + s);

                                // A channel above 51 counts as lit: (40,200,10) is painted, while
                                // (40,40,40) leaves the fill unchanged.
                                boolean hasRed = r > 51;
                                boolean hasGreen = g > 51;
                                boolean hasBlue = b > 51;
                                if (hasRed || hasGreen || hasBlue) {
                                    int argb = Color.argb(255, r, g, b);
                                    fullPart.setFillColor(argb);
                                }

                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives raw frames, possibly off the UI thread. It posts only frames whose byte 2 is 0x33
     * and that have at least 10 bytes. The array itself goes into the Message and is read later on
     * the main thread.
     */
    public static void onDataReceived(byte[] frame) {
        if ((frame[2] == (byte) 0x33)) {
            if (frame.length < 10) return;
            if (frame[3] == (byte) 0x7C) {
                Message msg = new Message();
                msg.obj = frame;
                msg.arg1 = 2;
                messageHandler.sendMessage(msg);
            }
            if (frame[3] == (byte) 0x7B || frame[3] == (byte) 0x83) {
                Message msg = new Message();
                msg.obj = frame;
                msg.arg1 = 3;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Turns a mode code into view state. Only the left colour reaches the SVG and the wheel, and
     * the wheel always gets -1 as its second colour.
     */
    private static void applyMode(int mode, int[] leftColor, int[] rightColor) {
        int leftColor_New = Color.argb(255,leftColor[0],leftColor[1],leftColor[2]);
        int rightColor_New = Color.argb(255,rightColor[0],rightColor[1],rightColor[2]);
        switch (mode) {
            // Single-colour view. Only 48 is stored, so for -1 and 1 the wheel receives whatever
            // defaultMode held before.
            case -1:
            case 1:
            case 48: {
                if(mode == 48){
                    FrameCodec.defaultMode = 48;
                }
                leftPart.setFillAlpha(0.0f);
                rightPart.setFillAlpha(0.0f);
                fullPart.setFillAlpha(1.0f);
                fullPart.setFillColor(leftColor_New);
                wheelGroup.get().setRotateEnable(true);
                chromaLabel.setVisibility(View.INVISIBLE);
                wheelGroup.get().applyMode(FrameCodec.defaultMode, leftColor_New, -1);
                break;
            }
            // Two-part view: 2 and 49 store 49, while 3 and 50 store 50. The left half gets the
            // colour and the right half is painted white.
            case 2:
            case 3:
            case 49:
            case 50: {
                if(mode == 2 || mode == 49){
                    FrameCodec.defaultMode = 49;
                }else{
                    FrameCodec.defaultMode = 50;
                }
                leftPart.setFillAlpha(1.0f);
                rightPart.setFillAlpha(1.0f);
                fullPart.setFillAlpha(0.0f);
                leftPart.setFillColor(leftColor_New);
                rightPart.setFillColor(Color.argb(255, 255, 255, 255));
                // only mode 49 re-enables rotation; mode 50 leaves it as it is
                if (FrameCodec.defaultMode == 49) {
                    wheelGroup.get().setRotateEnable(true);
                }
                chromaLabel.setVisibility(View.INVISIBLE);
                wheelGroup.get().applyMode(FrameCodec.defaultMode, leftColor_New, -1);
                break;
            }
            // 4 and 51 store 51: the full SVG turns white, the wheel stops rotating, the chroma
            // label shows, and the given colour goes only to the wheel.
            case 4:
            case 51: {
                FrameCodec.defaultMode = 51;
                fullPart.setFillAlpha(1.0f);
                fullPart.setFillColor(Color.argb(255, 255, 255, 255));
                wheelGroup.get().setRotateEnable(false);
                chromaLabel.setVisibility(View.VISIBLE);
                wheelGroup.get().applyMode(FrameCodec.defaultMode, leftColor_New, -1);
                break;
            }
            // Any other code, such as 0x34, changes no SVG part and passes the current
            // defaultMode, not the given code, to the wheel.
            default:
                wheelGroup.get().applyMode(FrameCodec.defaultMode, leftColor_New, -1);
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
//    参数一是控件本身，参数而是控件的状态
        if (buttonView.getId() == R.id.mcu_led_opt) {
            try {
                // True means the user flipped the toggle, so a saving dialog shows briefly and
                // LED_ON or LED_OFF is sent. False means the handler flipped it, so nothing is
                // sent and the flag is re-armed.
                if (ignoreCheck) {
                    savingDialog.show();
                    savingDialog.dismissAfterDelay();
                    if (isChecked) {
                        BtnMainActivity.bleConnection.send(BleCommands.LED_ON);
                    } else {
                        BtnMainActivity.bleConnection.send(BleCommands.LED_OFF);
                    }
                } else {
                    ignoreCheck = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custome_setting);
        setTitleText(getString(R.string.aty_color));

        // The loading dialog shows once on entry and closes itself after its delay; savingDialog
        // is kept for the toggle.
        LoadingDialog loadingDialog = new LoadingDialog(ColorPickerWheel.this, getString(R.string.progress_dialog_please_wait));
        savingDialog = new LoadingDialog(ColorPickerWheel.this, getString(R.string.progress_dialog_saving));
        loadingDialog.show();
        loadingDialog.dismissAfterDelay();

        // The label order must match slider positions 0 to 3 and the 0x32 to 0x35 codes handled in
        // messageHandler.
        levelNames = new String[]{getString(R.string.led_ruo), getString(R.string.led_zhong), getString(R.string.led_qiang), getString(R.string.led_gaoliang)};

        WindowManager wm = this.getWindow().getWindowManager();
        // The width is what the adapter receives.
        @SuppressWarnings("deprecation")
        int screenHeight = wm.getDefaultDisplay().getHeight();
        @SuppressWarnings("deprecation")
        int screenWidth = wm.getDefaultDisplay().getWidth();

        colorLayout = findViewById(R.id.llColorPicker);

        EasyFlipView easyFlipView = findViewById(R.id.easyFlipView);

        RichPathView svgImageView = findViewById(R.id.id_custome_imageView); // 预设颜色的svg控件

        chromaLabel = findViewById(R.id.id_chroma_theme);
        // These names must exist in the SVG; the three paths are what applyMode, the pickers and
        // messageHandler repaint.
        leftPart = svgImageView.findRichPathByName("lPart");
        rightPart = svgImageView.findRichPathByName("rPart");
        fullPart = svgImageView.findRichPathByName("aPart");

        valueText = new WeakReference<>(findViewById(R.id.kzq_value));//滑动图下面数值
        colorGrid = findViewById(R.id.grid_view);
        colorGrid.setVisibility(View.INVISIBLE);
        colorAdapter = new ColorListAdapter(this, screenWidth);
        colorGrid.setAdapter(colorAdapter);
        // Handles the adapter's extra entries: More flips the card to the wheel side, and White
        // applies presetColors[6].
        colorAdapter.setListener(new ColorListAdapter.ColorSelectListenerAdapter() {

            @Override
            public void onMoreClicked() {
                super.onMoreClicked();
                easyFlipView.flipTheView();
            }

            @Override
            public void onWhiteClicked() {
                super.onWhiteClicked();
                // White is stored in BleState.ledColors and in preference "myColor"/"xColor"
                // before anything is sent, so the M1 and M2 buttons later start from it.
                int rgb = Color.parseColor(presetColors[6]);
                BleState.setLedColors(new int[]{rgb});
                FeatureChecker.putInt(ColorPickerWheel.this, "myColor", "xColor", Color.parseColor(presetColors[6]));
                fullPart.setFillColor(Color.parseColor(presetColors[6]));

                // 提取RGB分量
                int r = Color.red(Color.parseColor(presetColors[6]));
                int g = Color.green(Color.parseColor(presetColors[6]));
                int b = Color.blue(Color.parseColor(presetColors[6]));

                if (BtnMainActivity.bleConnection != null && FeatureChecker.supportsRgb(ColorPickerWheel.this)) {
                    // Switches to single-colour mode 48 unless the mode is -1. With -1, applyMode
                    // still takes the single-colour branch but stores nothing.
                    if (FrameCodec.defaultMode != -1) {
                        FrameCodec.defaultMode = 48;
                    }
                    applyMode(FrameCodec.defaultMode,new int[]{r,g,b},new int[]{r,g,b});
                    backButton2.get().setCheckMode(FrameCodec.defaultMode);
                    // (byte) 255 is -1, so white goes out as three 0xFF bytes.
                    BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) r, (byte) g, (byte) b)); // 构建指令包
                }

                colorLayout.setVisibility(View.INVISIBLE);
                colorGrid.setVisibility(View.INVISIBLE);
            }
        });

        colorGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The full path is shown before the range check, so a position above 6 still
                // switches the view to single colour but does nothing else.
                leftPart.setFillAlpha(0.0f);
                rightPart.setFillAlpha(0.0f);
                fullPart.setFillAlpha(1.0f);

                if (position > 6) return;

                // On an RGB device the preview and saved colour are #FF8000, but entry 5 is
                // rewritten to #FF3000, so the r,g,b below become (255,48,0), and that is what is
                // sent.
                if (position == 5 && FeatureChecker.supportsRgb(ColorPickerWheel.this)) {
                    fullPart.setFillColor(Color.parseColor("#FF8000"));
                    presetColors[position] = "#FF3000";
                    BleState.setLedColors(new int[]{Color.parseColor("#FF8000")});
                    FeatureChecker.putInt(ColorPickerWheel.this, "myColor", "xColor", Color.parseColor("#FF8000"));

                } else {

                    int rgb = Color.parseColor(presetColors[position]);
                    BleState.setLedColors(new int[]{rgb});
                    FeatureChecker.putInt(ColorPickerWheel.this, "myColor", "xColor", Color.parseColor(presetColors[position]));
                    fullPart.setFillColor(Color.parseColor(presetColors[position]));
                }
                // 提取RGB分量
                int r = Color.red(Color.parseColor(presetColors[position]));
                int g = Color.green(Color.parseColor(presetColors[position]));
                int b = Color.blue(Color.parseColor(presetColors[position]));

                // RGB devices follow the same steps as the White entry: mode 48 unless -1, then
                // applyMode, the back button state and a full-range colour command.
                if (BtnMainActivity.bleConnection != null && FeatureChecker.supportsRgb(ColorPickerWheel.this)) {
                    if (FrameCodec.defaultMode != -1) {
                        FrameCodec.defaultMode = 48;
                    }
                    applyMode(FrameCodec.defaultMode,new int[]{r,g,b},new int[]{r,g,b});
                    backButton2.get().setCheckMode(FrameCodec.defaultMode);

                    BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) r, (byte) g, (byte) b)); // 构建指令包
                }
                // devices without full RGB only take on/off per channel
                if (BtnMainActivity.bleConnection != null && !FeatureChecker.supportsRgb(ColorPickerWheel.this)) {
                    // Each preset string maps to an on/off flag per channel; #00FFFF sends
                    // (0,1,1), and orange sends (1,0,1), which matches how arg1 2 frames are
                    // decoded. A string that matches none of these sends nothing.
                    if (Objects.equals(presetColors[position], "#0000FF")) {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 0, (byte) 0, (byte) 1));
                    } else if (Objects.equals(presetColors[position], "#00FFFF")) {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 0, (byte) 1, (byte) 1));
                    } else if (Objects.equals(presetColors[position], "#00FF00")) {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 0, (byte) 1, (byte) 0));
                    } else if (Objects.equals(presetColors[position], "#FF8000")) {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 1, (byte) 0, (byte) 1));
                    } else if (Objects.equals(presetColors[position], "#FF0000")) {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 1, (byte) 0, (byte) 0));
                    } else if (Objects.equals(presetColors[position], "#FFFFFF")) {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 1, (byte) 1, (byte) 1));
                    } else if (Objects.equals(presetColors[position], "#FFFF00")) {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 1, (byte) 1, (byte) 0));
                    }
                }
                colorLayout.setVisibility(View.INVISIBLE);
                colorGrid.setVisibility(View.INVISIBLE);
            }
        });


        // The slider gets its four labels and node positions 0 to 3 before its listener is set.
        levelSlider = new WeakReference<>(findViewById(R.id.slideSelectViewc));
        levelSlider.get().setString(levelNames); // 设置滑动条名字
        levelSlider.get().setposition(new int[]{0, 1, 2, 3}); // 设置滑动条的节点位置
        levelSlider.get().setOnSelectChangeListener(new SliderAdvance.SimpleOnSelectChangeListener() {
            @Override
            public void onSettled(int position) {
                // The label always follows the slider, but a brightness command goes out only when
                // a connection exists and BtnMainActivity.hasError is true.
                valueText.get().setText(levelNames[position]);
                if (BtnMainActivity.bleConnection != null && BtnMainActivity.hasError) {
                    switch (position) {
                        case 0://若灯光强度低
                            BtnMainActivity.bleConnection.send(BleCommands.BRIGHTNESS_LOW);
                            break;
                        case 1://若灯光强度中
                            BtnMainActivity.bleConnection.send(BleCommands.BRIGHTNESS_MEDIUM);
                            break;
                        case 2://若灯光强度强
                            BtnMainActivity.bleConnection.send(BleCommands.BRIGHTNESS_HIGH);
                            break;
                        case 3://若灯光高亮
                            BtnMainActivity.bleConnection.send(BleCommands.BRIGHTNESS_MAX);
                            break;
                    }
                }
            }
        });

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#00FF00"));
        // Starts green, matching the green passed to the final applyMode call in this method.
        fullPart.setFillColor(Color.parseColor("#00FF00"));

        isActive = true;
        svgImageView.invalidate();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        colorLayout.setVisibility(View.INVISIBLE);

// 初始化控件
        ledToggle = new WeakReference<>(findViewById(R.id.mcu_led_opt));
// 设置监听器
        ledToggle.get().setOnCheckedChangeListener(this);
        // wheelGroup and backButton2 must be set before any incoming frame or picker callback
        // dereferences them.
        wheelGroup = new WeakReference<>(findViewById(R.id.wheel_color));
        backButton2 = new WeakReference<>(findViewById(R.id.wheel_back));
        // -1 means no mode is known yet, and the back button is put in that state.
        if (FrameCodec.defaultMode == -1) {
            backButton2.get().setCheckMode(-1);
        }

        // Tapping the back path flips the card back to the preset side.
        backButton2.get().setOnPathClickListenerBack(new SvgReturnBtn.ToggleListener() {
                                            @Override
                                            public void onToggle(boolean isChecked) {
                                                easyFlipView.flipTheView();
                                            }
                                        }
        );
        // -1 means no mode has been picked on the buttons yet
        final int[] mode = {-1};
        // mode is a one-element array so the anonymous listeners can change it. M1 only sets
        // mode[0] to 0x31 when checked or 0x30 when not, and shows both halves. It sends nothing
        // and leaves defaultMode alone, so the choice first takes effect at the next wheel pick.
        backButton2.get().setOnPathClickListenerM1(new SvgReturnBtn.ToggleListener() {
            @Override
            public void onToggle(boolean isChecked) {

                // Both halves start from the last colour stored in BleState.ledColors[0].
                leftPart.setFillColor(BleState.ledColors[0]);
                rightPart.setFillColor(BleState.ledColors[0]);

                leftPart.setFillAlpha(1.0f);
                rightPart.setFillAlpha(1.0f);
                fullPart.setFillAlpha(0.0f);

                chromaLabel.setVisibility(View.INVISIBLE);

                if (isChecked)
                    mode[0] = 0x31;
                else
                    mode[0] = 0x30;

                wheelGroup.get().setRotateEnable(true);//是否可以旋转

                // 设置模式和颜色
                wheelGroup.get().applyMode(mode[0], leftPart.getFillColor(), rightPart.getFillColor());

            }
        });

        // When checked, M2 stores 0x33 (51) in defaultMode at once, shows the chroma label and
        // sends a frame with mode 0x33 and no colour. When unchecked, it only sets mode[0] to
        // 0x30. Wheel rotation is allowed only in the unchecked state.
        backButton2.get().setOnPathClickListenerM2(new SvgReturnBtn.ToggleListener() {
            @Override
            public void onToggle(boolean isChecked) {

                leftPart.setFillColor(BleState.ledColors[0]);
                rightPart.setFillColor(BleState.ledColors[0]);

                leftPart.setFillAlpha(1.0f);
                rightPart.setFillAlpha(1.0f);
                fullPart.setFillAlpha(0.0f);

                if (isChecked) {

                    FrameCodec.defaultMode = 0x33;
                    mode[0] = 0x33;

                    chromaLabel.setVisibility(View.VISIBLE);
                    if (BtnMainActivity.bleConnection != null) {
                        byte[] frame = FrameCodec.buildFrame(0x33, null, null);
                        BtnMainActivity.bleConnection.send(frame);
                    }
                } else
                    mode[0] = 0x30;

                // 设置是否可以旋转
                wheelGroup.get().setRotateEnable(!isChecked);//是否可以旋转

                wheelGroup.get().applyMode(mode[0], leftPart.getFillColor(), rightPart.getFillColor());// 设置模式和颜色

            }
        });

        // Order of steps: repaint and save the colour; if connected, adopt mode[0] unless it is
        // -1, then build and send the frame; finally run applyMode with the colour on both halves
        // and sync the back button.
        wheelGroup.get().setColorChangeListener(new WheelColorPickGroup.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                fullPart.setFillColor(color);
                currentColor = color;
                BleState.setLedColors(new int[]{currentColor});
                FeatureChecker.putInt(ColorPickerWheel.this, "myColor", "xColor", currentColor);
                if (BtnMainActivity.bleConnection != null) {
                    if (mode[0] != -1) {
                        FrameCodec.defaultMode = mode[0];  // 设置模式
                    }
                    // The hex round trip returns the channel unchanged, so 200 becomes "c8", then
                    // 200 again, and the byte cast gives -56.
                    byte[] color2 = {(byte) Integer.parseInt(Integer.toHexString(Color.red(currentColor)), 16),
                            (byte) Integer.parseInt(Integer.toHexString(Color.green(currentColor)), 16),
                            (byte) Integer.parseInt(Integer.toHexString(Color.blue(currentColor)), 16)};
                    byte[] frame = FrameCodec.buildFrame(FrameCodec.defaultMode,
                            color2, null);

                    BtnMainActivity.bleConnection.send(frame);
                }
                // This runs even without a connection, but defaultMode is then not updated from
                // mode[0], so the view follows the older mode.
                applyMode(FrameCodec.defaultMode,new int[]{Color.red(currentColor),Color.green(currentColor),Color.blue(currentColor)},new int[]{Color.red(currentColor),Color.green(currentColor),Color.blue(currentColor)});
                backButton2.get().setCheckMode(FrameCodec.defaultMode);
                System.out.println("狂啊C" + currentColor);
            }
        });

        // Tapping the preset SVG opens the swatch grid and its layout.
        svgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorLayout.setVisibility(View.VISIBLE);
                colorGrid.setVisibility(View.VISIBLE);
            }
        });


        // Startup queries are sent only when a connection exists and hasError is true. RGB devices
        // get the header at 300 ms and QUERY_RGB at 600 ms; others get QUERY_DEVICE_STATE at 300
        // ms. new Handler() binds to this thread's looper, the main one in onCreate.
        if (BtnMainActivity.bleConnection != null && BtnMainActivity.hasError) {
            Handler handler = new Handler();
            if (FeatureChecker.supportsRgb(ColorPickerWheel.this)) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BtnMainActivity.bleConnection.send(FrameCodec.getHeader());
                    }
                }, 300);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BtnMainActivity.bleConnection.send(BleCommands.QUERY_RGB);
                    }
                }, 600);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BtnMainActivity.bleConnection.send(BleCommands.QUERY_DEVICE_STATE);
                    }
                }, 300);
            }
        }
        // Applies the stored mode with green, so 48 shows a green fill, 49 a green left half, 51
        // white, and an unknown code only updates the wheel.
        applyMode(FrameCodec.defaultMode,new int[]{0,255,0},new int[]{0,255,0});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        colorGrid = null;
        // Resets the adapter and marks the screen inactive.
        colorAdapter.reset();
        isActive = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Called right after finish, so it sets the exit animation for this close.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        // Only back is consumed; it closes the screen with a slide-out animation.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Wheel auto-rotation is refreshed on every resume from BtnMainActivity.isConnected.
        wheelGroup.get().autoRotate = BtnMainActivity.isConnected;
    }

}
