/*
 * Shows system information: the firmware version from stored preferences, the device and handle
 * numbers reported by the connected device, and an active-time row. onCreate fills the firmware
 * view and asks the device for its serial and handle version. It shows the active-time row only
 * when the firmware text compares above "1.4" and a stored message exists. Replies reach the
 * static onDataReceived, which posts matching frames to a main-thread handler. The handler writes
 * the device number or handle version into views held by static weak references. isActive is true
 * from the end of onCreate until onDestroy.
 */
package com.selrilia.air.activitysetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.ble.protocol.BleState;
import app.ble.protocol.BleCommands;
import app.ui.util.FeatureChecker;
import app.ui.util.HexUtil;
import app.ui.util.LogUtil;
import app.ui.util.StorageUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.teldevio428.R;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class VersionAty extends BaseActivity {
    /**
     * Static weak references let the static handler update these views without keeping a destroyed
     * activity alive. They are set in onCreate before the queries go out.
     */
    private static WeakReference<TextView> bleNumView, deviceNumView;
    public static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_setting);
        setTitleText(getResources().getString(R.string.str_aty_system_info));

        TextView firmwareView = findViewById(R.id.tx_firmware);

        bleNumView = new WeakReference<>(findViewById(R.id.tx_BleNum));
        deviceNumView = new WeakReference<>(findViewById(R.id.tx_deviceNum));
        TextView activeTimeView = findViewById(R.id.tx_activeTime);

        // The replies come back later through onDataReceived and are handled on the main thread.
        if (BtnMainActivity.bleConnection != null) {
            BtnMainActivity.bleConnection.send(BleCommands.QUERY_SERIAL);
            BtnMainActivity.bleConnection.send(BleCommands.CMD_HANDLE_VERSION_QUERY);
        }
        LogUtil.logDebug("固件读取："+FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer","old_version"));
        // The stored "MagicVer" value decides the firmware text. The default "old_version" gives
        // "1.0". An A becomes "1.", so "A5" shows "1.5". A C becomes "Beta 1.", so "C3" shows
        // "Beta 1.3". A value with neither letter leaves the layout's text. A is checked before C.
        if(FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer","old_version").contains("old_version")){
            firmwareView.setText("1.0");
        }else {
            String str = FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer","old_version");
            if(str.contains("A")){
                firmwareView.setText(str.replace("A","1."));
                LogUtil.logDebug("固件"+str);
            }else if(str.contains("C")){
                str = str.replace("C","Beta 1.");
                firmwareView.setText(str);
            }
        }



        // The firmware text is compared with "1.4" as a string, ignoring case; "1.5" shows the row
        // and "1.0" hides it. BleState.lastMessage must also be longer than one character.
        // INVISIBLE keeps the row's space in the layout.
        if (firmwareView.getText().toString().compareToIgnoreCase("1.4") > 0 && (BleState.lastMessage.length() > 1)) {
            activeTimeView.setText(BleState.lastMessage);
            Objects.<View>requireNonNull(findViewById(R.id.activeTime)).setVisibility(View.VISIBLE);
        } else {
            Objects.<View>requireNonNull(findViewById(R.id.activeTime)).setVisibility(View.INVISIBLE);
        }
        isActive = true;
    }

    public static void onDataReceived(byte[] data) {
        // Frames shorter than 4 bytes are ignored. Bytes 2 and 3 pick the handler case: 0x33 then
        // 0x7F posts case 4 (device number), and 0x35 then 0x71 posts case 5 (handle version).
        if (data != null && data.length >= 4) {
            if (data[2] == 0x33 && data[3] == 0x7F) {
                Message message = new Message();
                message.obj = data;
                message.arg1 = 4;
                messageHandler.sendMessage(message);
            }
            if (data[2] == 0x35 && data[3] == 0x71) {
                Message message = new Message();
                message.obj = data;
                message.arg1 = 5;
                messageHandler.sendMessage(message);
            }
        }
    }

    private static final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            byte[] bt;
            StringBuilder data;
            switch (msg.arg1) {
                case 4:
                    data = new StringBuilder();
                    bt = (byte[]) msg.obj;

                    // At least 10 bytes are required, though only bytes 5 to 8 are read.
                    if (bt == null || bt.length <= 9) {
                        break;
                    }

                    // Bytes 5..8 form the device number
                    for (int i = 5; i < 9; i++) {
                        // Each byte is turned into upper-case hex and passed through
                        // HexUtil.padZero before it is appended.
                        data.append(HexUtil.padZero(Integer.toHexString(bt[i] & 0xFF).toUpperCase()));
                    }
                    Log.d("设备吗","数据:"+ data );
                    // An all-zero device number is replaced by the stored "TELDEVIO_KEY", or "N/A"
                    // if none is stored.
                    if (data.toString().equals("00000000")) {
                        data = new StringBuilder(StorageUtil.getPref("TELDEVIO_KEY", "N/A"));
                    }
                    deviceNumView.get().setText(data.toString());
                    break;
                case 5:
                    bt = (byte[]) msg.obj;
                    // onDataReceived already rules out null; frames of 6 bytes or fewer are
                    // skipped.
                    if (bt.length <= 6) {
                        break;
                    }
                    data = new StringBuilder();
                    // Collect hex bytes up to 0x41, restarting after the "71,32," header
                    for (byte byteData : bt) {
                        LogUtil.logInfo("手柄Ver",Integer.toHexString(byteData).toUpperCase() + ",");
                        if ((byteData & 0xFF) == 65) {
                            break;
                        }

                        data.append(Integer.toHexString(byteData & 0xFF).toUpperCase()).append(",");
                        // Whenever the collected text contains "71,32," it is discarded, so only
                        // the bytes after the last such header remain. The hex here is unpadded,
                        // so 0x05 appears as "5".
                        if (data.toString().contains("71,32,")) {
                            data = new StringBuilder();
                        }
                    }
                    // Formats the collected text to seven characters. For example, "31,30,35,"
                    // becomes "31/30,35," when the comma at index 2 is replaced, "3.1/3.0,35,"
                    // after the two inserts, and "3.1/3.0" after substring. With fewer than five
                    // collected characters one of these calls throws; the exception is caught and
                    // the view keeps its previous text.
                    try {
                        StringBuilder stringBuilder = new StringBuilder(data.toString());
                        stringBuilder.replace(2, 3, "/");
                        stringBuilder.insert(1, ".");
                        stringBuilder.insert(5, ".");
                        bleNumView.get().setText(stringBuilder.toString().substring(0, 7));
                        LogUtil.logInfo("手柄",stringBuilder.toString().substring(0, 7));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the base class's teardown has run.
        isActive = false;
    }
}
