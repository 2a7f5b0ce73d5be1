/*
 * Shows five mode buttons (1, 2, 3, up and down) whose look follows state reported by the
 * connected device, and opens HeightTestt for the tapped one. onCreate stores the buttons in
 * static weak references and binds clicks. It also asks the device for errors and, 500 ms later,
 * for a status refresh. Device frames reach the static onDataReceived, which posts matching ones
 * to a main-thread handler; the handler sets each button's static state flag and background from
 * bytes 10 to 14. onClick passes the tapped button's number and state to HeightTestt, and the
 * public isForeground and isRestarted flags track the screen's lifecycle.
 */
package com.selrilia.air.activitysetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.ble.protocol.BleCommands;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.teldevio428.R;

import java.lang.ref.WeakReference;

public class SimpleModeSetting extends BaseActivity implements View.OnClickListener {
    /**
     * Static so the static handler can reach the buttons, and weak so they don't keep a destroyed
     * activity's views alive. findButtons must assign them before any handler message or click
     * uses them.
     */
    private static WeakReference<Button> upButton;
    private static WeakReference<Button> button1;
    private static WeakReference<Button> button2;
    private static WeakReference<Button> button3;
    private static WeakReference<Button> downButton;
    /**
     * true means the device last reported 0x00 (save drawable); false means 0x01 or no report yet.
     * All instances share these flags, and onClick sends them as "button_s".
     */
    private static Boolean upState = false, button1State = false, button2State = false, button3State = false, downState = false;
    /**
     * Set true in onCreate and false in onDestroy.
     */
    public static boolean isForeground = false;
    /**
     * Set in onRestart and cleared in onDestroy.
     */
    public static boolean isRestarted = false;
    private Vibrator vibrator;
    /**
     * The button highlighted by the last click; onResume and the next click clear it.
     */
    private Button selectedButton = null;

    public static void onDataReceived(byte[] data) {
        // Only frames longer than 16 bytes with 0x33 at index 2 and 0x7C at index 3 are posted.
        // arg1 1 selects the handler case, and the frame itself travels as obj. The handler uses
        // the main looper, so the view changes run on the UI thread whatever thread calls this.
        if ((data[2] == 0x33) && (data.length > 16)) {
            if (data[3] == 0x7C) {
                Message message = new Message();
                message.obj = data;
                message.arg1 = 1;
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * Messages are handled on the main thread, so a reply to the commands sent in onCreate cannot
     * be processed until onCreate has returned. By then findButtons has set the weak references.
     */
    private static final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            byte[] bt = null;
            switch (msg.arg1) {
                case 1:
                    if (msg.obj != null) {
                        bt = (byte[]) msg.obj;
                        // Logs the whole frame as upper-case hex separated by commas; for example,
                        // bytes 0x0A and 0xFF give "A,FF,".
                        StringBuilder stringBuilder = new StringBuilder();
                        if (bt.length > 0) {
                            for (byte byteData : bt) {
                                stringBuilder.append(Integer.toHexString(byteData & 0xFF).toUpperCase()).append(",");
                            }
                            Log.e("SimpleMode",stringBuilder.toString());
                        }
                        if (bt.length < 10)
                            return;
                        // Bytes 10..14 hold the state of buttons 1, 2, 3, up and down (0 = saved, 1 = simple)
                        switch (bt[10]) {
                            // All five switches follow one rule. 0x00 stores true and sets the
                            // save drawable, 0x01 stores false and sets the simple drawable, and
                            // any other value leaves both the flag and the background as they
                            // were.
                            case 0x00:
                                button1State = true;
                                button1.get().setBackgroundResource(R.drawable.button_1_data_save);
                                break;
                            case 0x01:
                                button1State = false;
                                button1.get().setBackgroundResource(R.drawable.button_1_simple);
                                break;
                            default:
                                break;
                        }

                        switch (bt[11]) {
                            case 0x00:
                                button2State = true;
                                button2.get().setBackgroundResource(R.drawable.button_2_data_save);
                                break;
                            case 0x01:
                                button2State = false;
                                button2.get().setBackgroundResource(R.drawable.button_2_simple);
                                break;
                            default:
                                break;
                        }

                        switch (bt[12]) {
                            case 0x00:
                                button3State = true;
                                button3.get().setBackgroundResource(R.drawable.button_3_data_save);
                                break;
                            case 0x01:
                                button3State = false;
                                button3.get().setBackgroundResource(R.drawable.button_3_simple);
                                break;
                            default:
                                break;
                        }

                        switch (bt[13]) {
                            case 0x00:
                                upState = true;
                                upButton.get().setBackgroundResource(R.drawable.button_up_save);
                                break;
                            case 0x01:
                                upState = false;
                                upButton.get().setBackgroundResource(R.drawable.button_up_simple);
                                break;
                            default:
                                break;
                        }

                        switch (bt[14]) {
                            case 0x00:
                                Log.i("判断了", "" + (bt[14] & 0xFF));
                                downState = true;
                                downButton.get().setBackgroundResource(R.drawable.button_down_save);
                                break;
                            case 0x01:
                                Log.i("判断了", "" + (bt[14] & 0xFF));
                                downState = false;
                                downButton.get().setBackgroundResource(R.drawable.button_down_simple);
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    //开启震动反馈
    private void vibrateFeedback() {
        // Pattern {0, 200} starts at once and vibrates for 200 ms; repeat index -1 plays it only
        // once.
        long[] pattern = {0, 200};
        vibrator.vibrate(pattern, -1);
    }

    private void bindClickListeners() {
        // Every button shares this activity's onClick, which tells them apart by view id.
        upButton.get().setOnClickListener(this);
        downButton.get().setOnClickListener(this);
        button1.get().setOnClickListener(this);
        button2.get().setOnClickListener(this);
        button3.get().setOnClickListener(this);
    }

    private void findButtons() {
        upButton = new WeakReference<>(findViewById(R.id.id_simple_up));
        button1 = new WeakReference<>(findViewById(R.id.id_simple_1));
        button2 = new WeakReference<>(findViewById(R.id.id_simple_2));
        button3 = new WeakReference<>(findViewById(R.id.id_simple_3));
        downButton = new WeakReference<>(findViewById(R.id.id_simple_down));
    }

    @Override
    public void onClick(View v) {
        // Clears the previous highlight so only the tapped button stays selected.
        if (selectedButton != null)
            selectedButton.setSelected(false);
        Intent main = new Intent();
        Bundle bundle = new Bundle();
        // The extras carry "button" (1, 2 or 3, 4 for up, 5 for down) and "button_s", that
        // button's last reported state. For example, tapping up after the device sent 0x00 at byte
        // 13 gives button 4 with true.
        switch (v.getId()) {
            case R.id.id_simple_1: {
                bundle.putInt("button",1);
                bundle.putBoolean("button_s",button1State);
                button1.get().setSelected(true);selectedButton = button1.get();
                vibrateFeedback();
                break;
            }
            case R.id.id_simple_2: {
                bundle.putInt("button",2);
                bundle.putBoolean("button_s",button2State);
                button2.get().setSelected(true);selectedButton = button2.get();
                vibrateFeedback();
                break;
            }
            case R.id.id_simple_3: {
                bundle.putInt("button",3);
                bundle.putBoolean("button_s",button3State);
                button3.get().setSelected(true);selectedButton = button3.get();
                vibrateFeedback();
                break;
            }
            case R.id.id_simple_down: {
                bundle.putInt("button",5);
                bundle.putBoolean("button_s",downState);
                downButton.get().setSelected(true);selectedButton = downButton.get();
                vibrateFeedback();
                break;

            }
            case R.id.id_simple_up: {
                bundle.putInt("button",4);
                bundle.putBoolean("button_s",upState);
                upButton.get().setSelected(true);selectedButton = upButton.get();
                vibrateFeedback();
                break;
            }
            default:

                break;
        }
        // HeightTestt opens with the forward slide; when the user comes back, onResume clears the
        // highlight.
        main.setClass(this, HeightTestt.class);
        main.putExtras(bundle);
        startActivity(main);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_mode);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        isForeground = true;
        initViews();
        setTitleText(getString(R.string.aty_height_model));
        setTitleLayoutVisible(false);
        //连接上后更新数据
        if (BtnMainActivity.bleConnection != null) {
            // QUERY_ERRORS goes out at once and REFRESH_STATUS 500 ms later on the main thread.
            // Both are skipped when no connection object exists.
            BtnMainActivity.bleConnection.send(BleCommands.QUERY_ERRORS);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BtnMainActivity.bleConnection.send(BleCommands.REFRESH_STATUS);
                }
            }, 500);
        }

        // findButtons must run before bindClickListeners, which dereferences the weak references
        // that findButtons sets.
        findButtons();
        bindClickListeners();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onDestroy() {
        Log.e("高度模式", "界面结束");
        // Resets both public lifecycle flags before the base class tears down.
        isForeground = false;
        isRestarted = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the reverse slide and is consumed; other keys go to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to a stopped screen marks isRestarted. After 1500 ms it re-queries device
        // errors, but only if a connection object exists when the delay ends.
        isRestarted = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BtnMainActivity.bleConnection != null) {
                    BtnMainActivity.bleConnection.send(BleCommands.QUERY_ERRORS);
                    Log.e("SimpleMode", "onRestart");
                }
            }
        }, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from HeightTestt leaves no button shown as selected.
        if(selectedButton != null){
            selectedButton.setSelected(false);
        }
    }
}
