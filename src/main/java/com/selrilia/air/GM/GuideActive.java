/*
 * Runs the activation step of the setup guide. The user types a four-character code, and toActive
 * checks its form and passes it with the stored device number to VerifyCodeChecker; on the exact
 * success text it sends two activation commands through BleCommands. While the screen is resumed,
 * frames posted on the EventBus reach onMessageEvent. It stores the serial carried in the frame
 * and copies the status byte into BleState.retryCount. For status 1 it reports the state through
 * ActiveStateUpdater and, after a reported success, moves on to GuideThree.
 */
package com.selrilia.air.GM;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.LoadingDialog;
import app.geofence.BytesHolder;
import app.activation.ActiveStateUpdater;
import app.activation.VerifyCodeChecker;
import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.update.AppUpdater;
import app.ui.util.HexUtil;
import app.ui.util.LogUtil;
import app.ui.util.StorageUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.ActiveCheck.irvingryan.VerifyCodeView;
import com.selrilia.air.appconfig.DeviceINfoSingleton;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.teldevio428.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideActive extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private Vibrator vibrator;
    private VerifyCodeView verifyCodeView;
    private LoadingDialog progressDialog;
    /**
     * Read from preferences in setupViews, with "N/A" as the default, and shared by every instance
     * as a static. onMessageEvent writes a new serial to the same preference key but leaves this
     * field unchanged until setupViews runs again.
     */
    private static String deviceNumber;

    private boolean isValidActiveCode(String code) {
        // The two lookaheads reject all-digit and all-letter input, and {4} fixes the length:
        // "a1B2" passes, "1234" and "abcd" fail, and "a1b" or "a1b2c" fail on length.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{4}$"; // 4 characters, letters and digits mixed
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(code);
        return matcher.matches();
    }

    private SpannableStringBuilder createHintText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.str_active_code_input));
        ssb.append(getString(R.string.str_device_num_tip)).append(deviceNumber);

        // The green highlight uses fixed character offsets into the concatenated text, so it is
        // applied only when the device number has exactly eight characters; the default "N/A" gets
        // no span.
        if (deviceNumber.length() == 8) {
            // The offset pair is chosen by whether the tip resource contains the literal text
            // tested here, so each pair follows the length of one localized prefix; changing
            // either string shifts where the span lands, and an end offset past the text length
            // makes setSpan throw.
            if (!getString(R.string.str_device_num_tip).contains("设备")) {
                ssb.setSpan(new ForegroundColorSpan(Color.GREEN), 44, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(new ForegroundColorSpan(Color.GREEN), 12, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return ssb;
    }

    private void vibrateFeedback() {
        // The pattern waits 0 ms and then vibrates for 200 ms; repeat index -1 plays it once.
        // vibrator is only assigned near the end of onCreate, so this must not run earlier.
        vibrator.vibrate(new long[]{0, 200}, -1);
    }

    private void initExtras() {
    }

    private void setupViews() {
        deviceNumber = StorageUtil.getPref("TELDEVIO_KEY", "N/A");
        ImageView stepImageView = findViewById(R.id.stepImage);
        stepImageView.setImageResource(R.drawable.step_active);

        TextView activeBtn = findViewById(R.id.active_btn);
        TextView hintText = findViewById(R.id.active_txt);
        verifyCodeView = findViewById(R.id.active_code);

        LogUtil.logInfo("GuideActive_A" + DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().toString());
        LogUtil.logInfo("GuideActive_B" + createHintText());
        // The hint is built twice, once for the log and once for the view, and both builds read
        // the same static deviceNumber.
        hintText.setText(createHintText());

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void clickNext(View btn) {
        Intent intent = new Intent(this, GuideThree.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        vibrateFeedback();
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gm_active);

        //prevent screen off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setupViews looks views up by id, so it must run after setContentView has loaded the
        // layout.
        initViews();
        setupViews();
        // The static flag is true between onCreate and onDestroy of an instance.
        active = true;
        setTitleText(getString(R.string.str_gm_active));
        // This dialog is reused by toActive and by the activation callback, so both depend on
        // onCreate having run first.
        progressDialog = new LoadingDialog(this, getString(R.string.progress_dialog_please_wait));
        progressDialog.show();
        progressDialog.dismissAfterDelay();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        initExtras();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        this.finish();

    }

    public static boolean active = false;

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(final BytesHolder event) {
        byte[] receivedCmd = event.getData();
        // Frames shorter than six bytes are dropped before the header bytes are compared.
        if (receivedCmd == null || receivedCmd.length < 6) {
            return;
        }

        // Only frames whose bytes 2, 3 and 4 match this header are handled, and any other frame is
        // ignored; a match also sets BleState.connected.
        if (receivedCmd[2] == 0x33 && receivedCmd[3] == 0x62 && receivedCmd[4] == 0x37) {
            BleState.connected = true;

            StringBuilder stringBuilder = new StringBuilder();
            // Bytes 5 to 8 become the serial; masking with 0xff keeps a byte such as 0xAB from
            // widening to "FFFFFFAB", so it is appended as "AB".
            for (int i = 5; i < 9; i++) {
                String sn = Integer.toHexString(receivedCmd[i] & 0xff).toUpperCase();
                stringBuilder.append(HexUtil.padZero(sn));
            }
            DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().setDeviceSN(stringBuilder.toString());
            // The serial goes both to the shared device info and to the preference key that
            // setupViews reads.
            StorageUtil.putPref("TELDEVIO_KEY", stringBuilder.toString());

            // Byte 9 is copied into BleState.retryCount for the values 0 to 3, and any other value
            // leaves it unchanged; only value 1 sends the server report.
            switch (receivedCmd[9]) {
                case 0:
                    BleState.retryCount = 0;
                    break;
                case 1:
                    BleState.retryCount = 1;
                    // report the activation state to the server
                    Map<String, String> variables = new HashMap<>();
                    variables.put("deviceId", stringBuilder.toString());
                    variables.put("remarks", "remarks");
                    variables.put("activeState", String.valueOf(BleState.retryCount));
                    variables.put("blePad", DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getBleSN());
                    variables.put("activeId", DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getSuitId());
                    variables.put("version", AppUpdater.getVersionName(getApplicationContext()));
                    // The code is read from the view when the frame arrives, so it is whatever is
                    // typed at that moment.
                    variables.put("verifyCode", verifyCodeView.getText());

                    // The callback acts only on the exact success text; any other reply leaves the
                    // screen as it is.
                    ActiveStateUpdater.getInstance(getApplicationContext()).update((Map<String, String>) variables, new ActiveStateUpdater.ActiveStateCallback() {
                        @Override
                        public void onActivated(String update) {
                            if (update.equals("激活成功")) {
                                final Activity currentActivity = GuideActive.this;
                                progressDialog.dismiss();
                                ToastUtil.showToastCentered(currentActivity, currentActivity.getString(R.string.str_active_success));

                                // A one-shot Timer keeps the toast on screen for 1500 ms before
                                // GuideThree starts. The task then finishes this screen and
                                // cancels its own timer.
                                final Timer timer = new Timer();

                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(currentActivity, GuideThree.class);
                                        startActivity(intent);
                                        currentActivity.finish();
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(timerTask, 1500);
                            }

                        }
                    });

                    LogUtil.logInfo("ACTIVESTATE_LOCAL_GuideActive", BleState.retryCount + "");


                    break;
                case 2:
                    BleState.retryCount = 2;
                    break;
                case 3:
                    BleState.retryCount = 3;
                    break;
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // EventBus delivery is paired with onResume, so frames reach this screen only while it is
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return false;
    }

    public void toActive(View view) {
        // The dialog is shown before the code is checked. An invalid code dismisses it at once and
        // shows an error toast, while a valid one leaves it to dismissAfterDelay.
        LogUtil.logInfo("GuideActive", verifyCodeView.getText());
        progressDialog.show();
        progressDialog.updateMessage(getString(R.string.str_activiting));
        progressDialog.dismissAfterDelay();

        if (isValidActiveCode(verifyCodeView.getText())) {
            // The checker gets the device number read in setupViews and the typed code. On the
            // exact success text the two BleCommands calls run in this order.
            VerifyCodeChecker.getInstance(getApplicationContext(), deviceNumber, verifyCodeView.getText()).start(new VerifyCodeChecker.VerifyCodeCallback() {
                @Override
                public void onActivated(String update) {
                    if (update.equals("激活成功")) {
                        //激活成功
                        BleCommands.applyActivationStateOne();
                        BleCommands.afterActivated();
                    }
                }
            });
        } else {
            progressDialog.dismiss();
            ToastUtil.showToastCentered(this, getString(R.string.str_gm_active_code_err));
        }
    }
}
