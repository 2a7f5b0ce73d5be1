/*
 * Settings screen for the currently connected BLE device, driven entirely by static state on
 * BtnMainActivity. On creation it puts the device into settings mode, requests its settings, and
 * shows the device name plus either a hint or a locally stored alias. When
 * BtnMainActivity.hasError is set, it also wires an unpair button and an alias editor. Unpairing
 * and renaming both end by relaunching BtnMainActivity with a newDevice extra; renaming on
 * supported devices also closes the link and switches Bluetooth off after three seconds.
 */
package com.selrilia.air.activitysetting;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ble.protocol.BleCommands;
import app.dialog.CustomDialog;
import app.dialog.LoadingDialog;
import app.core.common.ui.TouchFeedback;
import app.ui.util.FeatureChecker;
import app.ui.util.HexUtil;
import app.ui.util.ScreenUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.teldevio428.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示 ,重启，取消配对状态-
 */

public class BleActivity extends BaseActivity {

   /**
    * Shared by both delayed reset and rename flows, and dismissed in onDestroy.
    */
   private LoadingDialog progressDialog;
    private BluetoothDevice selectedDevice;
    /**
     * Read here only to log the stored address when unpairing.
     */
    private SharedPreferences addressPrefs;
    private TextView aliasView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_setting);
        setTitleText(getString(R.string.aty_ble));
        BtnMainActivity.isOnMainPage=false;

        aliasView=findViewById(R.id.tx_alias);
        final  TextView name = (TextView) findViewById(R.id.bleNameField);


        progressDialog = new LoadingDialog(this,   getString(R.string.progress_dialog_please_wait));

        if(BtnMainActivity.bleConnection!=null) {


            // Sent only when a connection exists: the enter-settings packet goes first, then the
            // read request.
            BtnMainActivity.bleConnection.send(BleCommands.ENTER_SETTINGS_PACKET);

            BtnMainActivity.bleConnection.send(BleCommands.READ_SETTINGS_PACKET);
           }



        addressPrefs = this.getSharedPreferences("Address_SharedKey", Context.MODE_PRIVATE);
        this.getSharedPreferences("Name_SharedKey", Context.MODE_PRIVATE);


        if (BtnMainActivity.bleConnection != null && BtnMainActivity.bleConnection.device != null) {
            name.setText(BtnMainActivity.bleConnection.device.getName());
        }


        ImageView btnClear = (ImageView) findViewById(R.id.btnClear);
        TouchFeedback.apply(this, btnClear);

        // The unpair and alias controls get listeners only when hasError is true. Otherwise the
        // alias line shows N/A and taps on either do nothing.
        if (BtnMainActivity.hasError) {

            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both flags are set before disconnecting, so they are already in place when
                    // BtnMainActivity starts.
                    BtnMainActivity.isPairing = true;
                    BtnMainActivity.hasError = false;

                    selectedDevice = BtnMainActivity.bleConnection.device;

                    Log.e("取消配对的地址", addressPrefs.getString("Address_ValueKey", "01:09:5B:00:15:17"));

                    if(BtnMainActivity.bleConnection!=null) {
                        // Overwrites the saved device with a fixed address and the name N/A,
                        // disconnects, then returns to the main screen with newDevice=newDevice.
                        BtnMainActivity.bleService.saveAddress("01:09:5B:00:15:12");
                        BtnMainActivity.bleService.saveName("N/A");
                        BtnMainActivity.bleConnection.disconnect();
                        Intent intent = new Intent(BleActivity.this, BtnMainActivity.class);
                        intent.putExtra("newDevice", "newDevice");
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });
            aliasView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAliasDialog();
                }
            });


            if (BtnMainActivity.bleConnection.device != null) {
                // On supported devices only the hint is shown. Otherwise the alias is read from
                // local storage under the device name plus m, and nothing is shown when the
                // No_alias default comes back.
                if (FeatureChecker.isSupported(BleActivity.this)) {
                    name.setText(BtnMainActivity.bleConnection.device.getName());
                    aliasView.setText(getString(R.string.str_alias_hint));
                } else {
                    if (FeatureChecker.getString(getApplicationContext(), "alias", BtnMainActivity.bleConnection.device.getName() + "m", "No_alias") != null
                            && !FeatureChecker.getString(getApplicationContext(), "alias", BtnMainActivity.bleConnection.device.getName() + "m", "No_alias").equals("No_alias")) {
                        aliasView.setText(FeatureChecker.getString(getApplicationContext(), "alias", BtnMainActivity.bleConnection.device.getName() + "m", "No_alias"));
                    }
                }
            }
        }else {
            aliasView.setText("N/A");
        }


    }



    /**
     * Builds a dialog with three actions. The alias listener resets the alias on the device. The
     * positive button, labelled cancel, only dismisses. The negative button, labelled confirm,
     * validates and applies the new alias.
     */
    private void showAliasDialog(){
        CustomDialog.Builder builder=new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.str_device_alias));
        View inflate=getLayoutInflater().inflate(R.layout.content_alias,null);
        EditText etAlias=inflate.findViewById(R.id.et_alias);
        builder.setContentView(inflate);
        builder.setAliasListener(new CustomDialog.Builder.AliasListener() {
            @Override
            public void onAliasClick(DialogInterface dialog) {
                dialog.dismiss();
                // Runs only for a live connection on a supported device. It sends the reset
                // packet, shows progress, and closes the link; 3000 ms later it disables the
                // adapter and relaunches BtnMainActivity with newDevice=newDeviceName.
                if(BtnMainActivity.bleConnection!=null && FeatureChecker.isSupported(BleActivity.this)) {
                    BtnMainActivity.bleConnection.send(BleCommands.RESET_ALIAS_PACKET);
                    progressDialog.updateMessage("等待重新打开蓝牙");
                    progressDialog.show();

                    BtnMainActivity.bleConnection.close();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BtnMainActivity.bleService.bluetoothAdapter.disable();
                            Intent intent = new Intent(BleActivity.this, BtnMainActivity.class);
                            intent.putExtra("newDevice", "newDeviceName");
                            startActivity(intent);

                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }, 3000L);
                }
            }
        });
        builder.setPositiveButton(getString(R.string.str_debug_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.str_debug_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Empty input only shows the empty-alias toast.
                if (!etAlias.getText().toString().isEmpty()){
                    Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]");
                      Matcher matcher = chinesePattern.matcher(etAlias.getText().toString());
                    // 只允许可见的 ASCII 字符
                    for (int i=0;i<etAlias.getText().toString().length();i++){
                        char c=etAlias.getText().toString().charAt(i);
                       // Each character's first encoded byte must lie in 0x21..0x7E, so spaces and
                       // control characters are rejected; for example "Car 1" fails on its space
                       // (0x20). Java bytes are signed, so any byte of 0x80 or above reads as
                       // negative and also fails.
                       if ((String.valueOf(c).getBytes()[0])>0x20&&(String.valueOf(c).getBytes()[0])<0x7F){
                       }else {
                           ToastUtil.showCustomToastShort(BleActivity.this,"输入字符格式错误（暂不支持中文）");
                           return;
                       }
                    }

                    if (matcher.find()){
                        ToastUtil.showCustomToastShort(BleActivity.this,"暂不支持中文改名");
                        return;
                    }
                    // Up to 7 characters are accepted. "Lamp01" (6) is turned into a hex string
                    // and then bytes through HexUtil and framed; "Lamp0123" (8) gets the
                    // length-limit toast and stops.
                    if (etAlias.getText().toString().length()<=7){
                        String aliasHex=HexUtil.stringToHex(etAlias.getText().toString());
                        byte[] byteArray= HexUtil.hexToBytes(aliasHex);
                        StringBuilder sb=new StringBuilder();
                        for (byte value:byteArray){
                            sb.append(Integer.toHexString(value)).append(" ");
                        }
                        BleCommands.buildFramedPacket(byteArray);
                        // A supported device receives the framed alias packet. The link is then
                        // closed, and 3000 ms later the adapter is disabled and BtnMainActivity is
                        // relaunched with newDevice=newDeviceName.
                        if(BtnMainActivity.bleConnection!=null && FeatureChecker.isSupported(BleActivity.this)) {
                            BtnMainActivity.bleConnection.send(BleCommands.buildFramedPacket(byteArray));
                            BtnMainActivity.bleConnection.close();
                            progressDialog.updateMessage(getString(R.string.str_wait_reopen_ble));
                            progressDialog.show();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BtnMainActivity.bleService.bluetoothAdapter.disable();
                                    Intent intent = new Intent(BleActivity.this, BtnMainActivity.class);
                                    intent.putExtra("newDevice", "newDeviceName");
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }
                            }, 3000L);
                        }
                        // The label is updated for both kinds of device, whether or not the alias
                        // is sent or stored.
                        aliasView.setText(etAlias.getText().toString());
                        // Unsupported devices keep the alias only locally. It is stored under the
                        // device name plus m, the key read back in onCreate, and the name is
                        // stored under itself.
                        if(BtnMainActivity.bleConnection!=null &&!FeatureChecker.isSupported(BleActivity.this)){
                            FeatureChecker.putString(getApplicationContext(), "alias", BtnMainActivity.bleConnection.device.getName() + "m",etAlias.getText().toString());
                            FeatureChecker.putString(getApplicationContext(), "alias", BtnMainActivity.bleConnection.device.getName() ,BtnMainActivity.bleConnection.device.getName() );
                        }

                    }else {
                        ToastUtil.showCustomToastShort(BleActivity.this,getString(R.string.str_alias_limit));
                        return;
                    }

                } else {
                   ToastUtil.showCustomToastShort(BleActivity.this,getString(R.string.str_alias_empty));
                }
            }
        });
        CustomDialog dialog=builder.create();
        // Touching outside does not close the dialog; its width comes from the screen width
        // through CustomDialog.applyWidth.
        dialog.setCanceledOnTouchOutside(false);
        CustomDialog.applyWidth(dialog, ScreenUtil.getScreenWidth(this));
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        System.out.println("777777777777777777777777777"+"在这儿执行了BleActivity的onDestroy()");
        // Dismissed before super.onDestroy so a progress dialog shown by the delayed flows is not
        // left open on a destroyed activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        // Only back is consumed; it finishes with the reverse slide animation. Other keys go to
        // the system.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
