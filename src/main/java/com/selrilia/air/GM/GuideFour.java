/*
 * Runs the guide step where the user picks an LED color from a grid and a brightness level on a
 * slider, and sends each choice to the device over BtnMainActivity.bleConnection. setupViews
 * stores the preview drawable, the value text, the slider and the level names in static fields so
 * that the static receiveHandler can update them from replies. onMessageEvent runs on an EventBus
 * background thread and sorts incoming frames by bytes 2 and 3. It posts them to receiveHandler
 * with arg1 2 or 3, and receiveHandler parses color and level on the main thread. When the
 * connection check passes, setupViews sends one state query at once and a second one 300 ms later.
 */
package com.selrilia.air.GM;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.ExampleColorAdapter;
import app.dialog.LoadingDialog;
import app.geofence.BytesHolder;
import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.ui.util.FeatureChecker;
import app.ui.util.ScreenUtil;
import app.ui.view.ViewScaler;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.drawview.SlideSelectView;
import com.selrilia.teldevio428.R;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideFour extends BaseActivity{
    /**
     * These views are static so the static receiveHandler can reach them; they point at the views
     * of the most recently set-up instance.
     */
    private static SlideSelectView slideSelectView;
    private static String[] levelNames;
    private static GradientDrawable colorPreview;
    private static TextView valueText;
    /**
     * Set once a color frame arrives and reset in onDestroy. While it is false, short frames make
     * onMessageEvent send another state query.
     */
    private static boolean dataReceived = false;
    /**
     * Assigned in setupViews so that GuideFive can finish this screen when the guide ends.
     */
    public static Activity activeInstance;
    private LinearLayout colorPickerLayout;
    /**
     * Grid positions index this array directly, so every position the grid adapter reports must
     * lie in 0 to 5. The non-RGB branch below matches on these exact strings.
     */
    private final String[] presetColors = {"#00FF00", "#0000FF", "#FF0000", "#FFFF00", "#00FFFF", "#FF8000"};


    private void setupViews() {
        activeInstance = this;
        ImageView stepImageView = findViewById(R.id.stepImage);
        stepImageView.setImageResource(R.drawable.steps4);

        TextView stepTxt = findViewById(R.id.stepTxt);
        stepTxt.setText(getString(R.string.str_gm_color_tip));

        TextView tipTextText = findViewById(R.id.tipText);
        tipTextText.setText(getString(R.string.str_gm_color_deatils));
        findViewById(R.id.tipText).setVisibility(View.GONE);
        ViewScaler.scaleView(this,findViewById(R.id.id_next),1.0F);

        colorPickerLayout=(LinearLayout)findViewById(R.id.llColorPicker);
        colorPickerLayout.setVisibility(View.INVISIBLE);
        Button customButton = findViewById(R.id.id_custome_imageView);
        // The button's background is cast to GradientDrawable and later recolored in place with
        // setColor, so the layout must give this button that kind of background.
        colorPreview = (GradientDrawable) customButton.getBackground();
        valueText = (TextView) findViewById(R.id.kzq_value);
        GridView gridView = findViewById(R.id.grid_view);
        gridView.setAdapter(new ExampleColorAdapter(this, ScreenUtil.getScreenWidth(this)));

        slideSelectView = (SlideSelectView) findViewById(R.id.slideSelectViewc);
        // levelNames must already be filled, which onCreate does just before calling setupViews;
        // the positions 0 to 3 match its four entries.
        slideSelectView.setString(levelNames);
        slideSelectView.setposition(new int[]{0, 1, 2, 3});
        slideSelectView.setOnSelectListener(new SlideSelectView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                valueText.setText(levelNames[position]);
                // Brightness commands go out only when a connection object exists and
                // BtnMainActivity.hasError is true; otherwise the slider only updates the value
                // text.
                if(BtnMainActivity.bleConnection!=null && BtnMainActivity.hasError)
                {
                    switch (position)
                    {
                        case 0:
                            BtnMainActivity.bleConnection.send(BleCommands.BRIGHTNESS_LOW);
                            break;
                        case 1:
                            BtnMainActivity.bleConnection.send(BleCommands.BRIGHTNESS_MEDIUM);
                            break;
                        case 2:
                            BtnMainActivity.bleConnection.send(BleCommands.BRIGHTNESS_HIGH);
                            break;
                        case 3:
                            BtnMainActivity.bleConnection.send(BleCommands.BRIGHTNESS_MAX);
                            break;
                    }
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Color.parseColor turns "#FF8000" into opaque 0xFFFF8000, so RED is 255, GREEN is
                // 128 and BLUE is 0. The choice is stored in BleState and in preferences before
                // any command is sent, so it is kept even without a connection.
                colorPreview.setColor(Color.parseColor(presetColors[position]));
                int RED=Color.red(Color.parseColor(presetColors[position]));
                int GREEN=Color.green(Color.parseColor(presetColors[position]));
                int BLUE=Color.blue(Color.parseColor(presetColors[position]));
                BleState.setLedColors(new int[]{Color.parseColor(presetColors[position])});
                FeatureChecker.putInt(GuideFour.this, "myColor", "xColor", Color.parseColor(presetColors[position]));
                if (BtnMainActivity.bleConnection != null&&FeatureChecker.supportsRgb(GuideFour.this)) {
                    // The (byte) cast keeps the low eight bits, so 255 is sent as -1 and 128 as
                    // -128.
                    BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) RED, (byte) GREEN, (byte) BLUE));
                }
                // Devices without RGB support get one 0 or 1 flag per channel, so "#FF8000"
                // becomes 1, 0, 1. A color with no matching branch sends nothing.
                if (BtnMainActivity.bleConnection != null&&!FeatureChecker.supportsRgb(GuideFour.this)) {
                    if(Objects.equals(presetColors[position], "#0000FF"))
                    {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 0, (byte) 0, (byte) 1));//001
                    }else if(Objects.equals(presetColors[position], "#00FFFF"))
                    {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 0, (byte) 1, (byte) 1));//011
                    }
                    else if(Objects.equals(presetColors[position], "#00FF00"))
                    {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 0, (byte) 1, (byte) 0));//010
                    }
                    else if(Objects.equals(presetColors[position], "#FF8000"))
                    {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 1, (byte) 0, (byte) 1));//101
                    }
                    else if(Objects.equals(presetColors[position], "#FF0000"))
                    {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 1, (byte) 0, (byte) 0));//100
                    }
                    else if(Objects.equals(presetColors[position], "#FFFFFF"))
                    {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 1, (byte) 1, (byte) 1));//111
                    }
                    else if(Objects.equals(presetColors[position], "#FFFF00"))
                    {
                        BtnMainActivity.bleConnection.send(BleCommands.buildColorCommand((byte) 1, (byte) 1, (byte) 0));//110
                    }

                }
                // The picker is hidden after every pick; customButton makes it visible again.
                colorPickerLayout.setVisibility(View.INVISIBLE);
            }
        });
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickerLayout.setVisibility(View.VISIBLE);
            }
        });


        // The first state query goes out at once. After 300 ms a second query follows: QUERY_RGB
        // on RGB-capable devices and QUERY_DEVICE_STATE otherwise. The Runnable reads
        // bleConnection again when it runs.
        if (BtnMainActivity.bleConnection != null&&BtnMainActivity.hasError ) {
            BtnMainActivity.bleConnection.send(BleCommands.QUERY_DEVICE_STATE);
            new Handler().postDelayed(FeatureChecker.supportsRgb(this) ? new Runnable() {
                @Override
                public void run() {
                    BtnMainActivity.bleConnection.send(BleCommands.QUERY_RGB);
                }
            } : new Runnable() {
                @Override
                public void run() {
                    BtnMainActivity.bleConnection.send(BleCommands.QUERY_DEVICE_STATE);
                }
            }, 300);
        }
    }



    public void clickNext(View btn) {
        Intent intent = new Intent(this, GuideFive.class);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gm_four);

        //prevent screen off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
        setTitleText(getString(R.string.str_gm_title));

        LoadingDialog progressDialog = new LoadingDialog(this, getString(R.string.progress_dialog_please_wait));
        progressDialog.show();
        progressDialog.dismissAfterDelay();

        // Filled before setupViews because the slider and both handler cases index this array by
        // position 0 to 3.
        levelNames=new String[]{getString(R.string.led_ruo),getString(R.string.led_zhong),getString(R.string.led_qiang),getString(R.string.led_gaoliang)};
        setupViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the static flag lets the next instance send state queries again on short
        // frames.
        dataReceived=false;
        this.finish();
    }

    /**
     * Bound to the main looper, so every view update runs on the UI thread even though frames
     * arrive on a background thread. arg1 selects the frame layout: 2 for byte 3 = 0x7C and 3 for
     * byte 3 = 0x7b.
     */
    private static final Handler receiveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case 2:
                    if (msg.obj == null) {
                        return;
                    }
                    byte[] data = (byte[]) msg.obj;

                    StringBuilder hexString = new StringBuilder();
                    String hexValue;

                    if(data.length>0) {
                        for (byte value : data) {
                            // Masking with 0xff logs a byte such as 0xAB as "AB" rather than
                            // "FFFFFFAB".
                            hexValue = Integer.toHexString(value & 0xff).toUpperCase();
                            hexString.append(hexValue).append(",");
                        }
                        Log.e("Color", hexString.toString());
                    }
                    // In this frame bytes 8–10 are per-channel flags: 1 becomes 255 and anything
                    // else becomes 0. Byte 11 is only logged, and byte 12 holds the level, so a
                    // shorter frame is dropped.
                    if (data.length < 13) {
                        return;
                    }
                    // Only frames with byte 4 = 0x32 are parsed; any other frame ends after
                    // logging.
                    if (data[4] == 0x32)//解析颜色
                    {
                        int mRedColor = (data[8] & 0xFF) ==  1 ? 255 : 0;
                        int mGreenColor = (data[9] & 0xFF) ==  1 ? 255 : 0;
                        int mBlueColor = (data[10] & 0xFF) ==  1 ? 255 : 0;
                        int State=data[11] & 0xFF;
                        Log.e("receive_data","R:"+mRedColor+",G"+mGreenColor+",B"+mBlueColor+",state"+State);
                        // Each channel here is 0 or 255, so this test skips the preview only when
                        // all three flags are off.
                        if (!(mRedColor <= 51 && mGreenColor <= 51 && mBlueColor <= 51))
                        {
                            int color=Color.argb(255, mRedColor, mGreenColor, mBlueColor);
                            // Flags 1, 0, 1 give magenta, which is shown as orange (255, 128, 0)
                            // instead. This matches the non-RGB send, where "#FF8000" goes out as
                            // 1, 0, 1.
                            if(color==Color.argb(255, 255, 0, 255))
                            {
                                colorPreview.setColor(Color.argb(255, 255, 128, 0));
                            }
                            else {
                                colorPreview.setColor(Color.argb(255, mRedColor, mGreenColor, mBlueColor));

                            }
                        }
                        // Level byte 0x32 to 0x35 selects slider position 0 to 3 and its name; any
                        // other value leaves both as they are.
                        switch (data[12]){
                            case 0x32:
                                valueText.setText(levelNames[0]);
                                slideSelectView.setCurrentPosition(0);
                                break;
                            case 0x33:
                                valueText.setText(levelNames[1]);
                                slideSelectView.setCurrentPosition(1);
                                break;
                            case 0x34:
                                valueText.setText(levelNames[2]);
                                slideSelectView.setCurrentPosition(2);
                                break;
                            case 0x35:
                                valueText.setText(levelNames[3]);
                                slideSelectView.setCurrentPosition(3);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    if (msg.obj == null) {
                        return;
                    }
                    byte[] receivedCmd = (byte[]) msg.obj;
                    StringBuilder color = new StringBuilder();
                    String hexValuecolor;
                    // Case 3 drops frames shorter than nine bytes before logging them.
                    if (receivedCmd.length < 9) {
                        return;
                    }
                    for (byte value : receivedCmd) {
                        hexValuecolor = Integer.toHexString(value & 0xff).toUpperCase();
                        color.append(hexValuecolor).append(",");
                    }
                    Log.e("receive_data-New-Color",color.toString());
                    if (receivedCmd[4] == 0x34)//解析颜色
                    {
                        // In this layout, bytes 5 to 7 carry full 0–255 channel values, which are
                        // used without mapping.
                        int mRedColor = (receivedCmd[5] & 0xFF);
                        int mGreenColor = (receivedCmd[6] & 0xFF);
                        int mBlueColor = (receivedCmd[7] & 0xFF);
                        int State=receivedCmd[8];
                        Log.e("receive_data-New","R:"+mRedColor+",G"+mGreenColor+",B"+mBlueColor+",state"+State);
                            // A color whose three channels are all 51 or below is not shown: (40,
                            // 30, 20) is skipped, while (60, 0, 0) is shown.
                            if (!(mRedColor <= 51 && mGreenColor <= 51 && mBlueColor <= 51)) {
                                colorPreview.setColor(Color.argb(255, mRedColor, mGreenColor, mBlueColor));
                            }

                        // Byte 9 uses the same level mapping as byte 12 in case 2.
                        switch (receivedCmd[9]){
                            case 0x32:
                                valueText.setText(levelNames[0]);
                                slideSelectView.setCurrentPosition(0);
                                break;
                            case 0x33:
                                valueText.setText(levelNames[1]);
                                slideSelectView.setCurrentPosition(1);
                                break;
                            case 0x34:
                                valueText.setText(levelNames[2]);
                                slideSelectView.setCurrentPosition(2);
                                break;
                            case 0x35:
                                valueText.setText(levelNames[3]);
                                slideSelectView.setCurrentPosition(3);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    };

@Subscribe(threadMode = ThreadMode.ASYNC)
public void onMessageEvent(final BytesHolder event) {

    // Only frames with byte 2 = 0x33 are considered. Byte 3 then routes 0x7C to case 2 and 0x7b to
    // case 3, and any other value is ignored.
    if (event.getData()[2] == 0x33) {
        if (event.getData().length < 11) {
            // frame too short: query the device again until data has arrived
            if (!dataReceived&&null!=BtnMainActivity.bleConnection) {
                BtnMainActivity.bleConnection.send(BleCommands.QUERY_DEVICE_STATE);
            }
            return;
        }
        if (event.getData()[3] == 0x7C) {
            dataReceived = true;
            Message msgReceiveHandler = new Message();
            msgReceiveHandler.obj = event.getData();
            msgReceiveHandler.arg1 = 2;
            // sendMessage queues the frame for the main thread, so parsing and view updates happen
            // after this method returns.
            receiveHandler.sendMessage(msgReceiveHandler);
        }
        if (event.getData()[3] == 0x7b) {
            dataReceived = true;
            Message msgReceiveHandler = new Message();
            msgReceiveHandler.obj = event.getData();
            msgReceiveHandler.arg1 = 3;
            receiveHandler.sendMessage(msgReceiveHandler);
        }
    }

}

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means frames reach this screen only between onResume and onPause.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }


}
