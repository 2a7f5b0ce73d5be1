/*
 * Lists one row per fixed frame and then one per builder, so a row's position selects the action:
 * positions below FRAMES.length send that frame as it is, and the rest index BUILDERS with the
 * typed value. Frames go through BtnMainActivity's shared connection. A receiver registered in
 * onCreate and removed in onDestroy filters the GATT data broadcasts and prepends each matching
 * reply to the text view.
 */
package com.selrilia.air.activitysetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ble.protocol.BleCommands;
import app.ble.protocol.GattIntentFilters;
import app.ui.util.HexUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.ble.BleCommandSender;
import com.selrilia.teldevio428.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Hidden debug screen, opened from SetingsActivity by a long press on the version row while
 * btn_hide is held. Each row sends one of BleCommands' 0x36 test frames; the rows marked "+ v"
 * build their frame with the hex value typed above the list. The device's 0x36 replies are listed
 * newest first.
 */
public class GjDebugNew extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Row order follows this array; its 26 entries fill positions 0 to 25.
     */
    private static final byte[][] FRAMES = {
            BleCommands.PACKET_363431, BleCommands.PACKET_363432, BleCommands.PACKET_363531,
            BleCommands.PACKET_363532, BleCommands.PACKET_363631, BleCommands.PACKET_363632,
            BleCommands.PACKET_363731, BleCommands.PACKET_363732, BleCommands.PACKET_363831,
            BleCommands.PACKET_363832, BleCommands.PACKET_363931, BleCommands.PACKET_363932,
            BleCommands.PACKET_364231, BleCommands.PACKET_364232, BleCommands.PACKET_364331,
            BleCommands.PACKET_364332, BleCommands.QUERY_SETTINGS, BleCommands.ENTER_SETTINGS_PACKET,
            BleCommands.RESTORE_BEGIN, BleCommands.RESTORE_END, BleCommands.READ_SETTINGS_PACKET,
            BleCommands.SEMI_AUTO_ON, BleCommands.SEMI_AUTO_OFF, BleCommands.QUERY_ADJUST_STATE,
            BleCommands.PACKET_364932, BleCommands.PACKET_364A32
    };

    /**
     * Builders that take the typed value; only buildPacket364436 takes two bytes.
     */
    private static final String[] BUILDER_NAMES = {
            "363433", "363533", "363633", "363733", "363833", "363933", "364233", "364333",
            "364436", "364531", "364631", "364931", "364A31"
    };
    /**
     * Same order and count (13) as BUILDER_NAMES, which labels the rows; a builder added to one
     * must be added to the other at the same index.
     */
    private static final List<Function<byte[], byte[]>> BUILDERS = new ArrayList<>();

    static {
        // Each builder but the 364436 one reads only v[0].
        BUILDERS.add(v -> BleCommands.buildPacket363433(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket363533(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket363633(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket363733(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket363833(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket363933(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket364233(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket364333(v[0]));
        // Takes both typed bytes, in the order they were typed.
        BUILDERS.add(v -> BleCommands.buildPacket364436(v[0], v[1]));
        BUILDERS.add(v -> BleCommands.buildPacket364531(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket364631(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket364931(v[0]));
        BUILDERS.add(v -> BleCommands.buildPacket364A31(v[0]));
    }

    private EditText valueEdit;
    private TextView replyText;

    /**
     * Hex text of a frame, e.g. "50,06,36,34,31,41".
     */
    static String toHex(byte[] frame) {
        // b & 0xFF makes the byte unsigned, so (byte) 0xA5 gives "a5", upper-cased to "A5" rather
        // than a negative value.
        StringBuilder sb = new StringBuilder();
        for (byte b : frame) {
            // A comma goes before every byte except the first.
            if (sb.length() > 0) sb.append(",");
            sb.append(HexUtil.padZero(Integer.toHexString(b & 0xFF).toUpperCase()));
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gj_debug_new);
        setTitleText(getString(R.string.str_gj_debug));
        valueEdit = findViewById(R.id.debug_value);
        replyText = findViewById(R.id.debug_replies);

        List<String> rows = new ArrayList<>();
        // Fixed frames come first so that position indexes FRAMES directly.
        for (byte[] frame : FRAMES) rows.add(toHex(frame));
        for (String name : BUILDER_NAMES) rows.add(name + " + v");
        ListView list = findViewById(R.id.debug_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        // Registered after the views are found, since replies write to replyText.
        registerReceiver(bleReceiver, GattIntentFilters.buildGattFilter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BleCommandSender sender = BtnMainActivity.bleConnection;
        // With no connection the tap does nothing.
        if (sender == null) return;
        if (position < FRAMES.length) {
            sender.send(FRAMES[position]);
        } else {
            // The typed hex gives the value bytes; missing ones are 0.
            byte[] typed = HexUtil.hexToBytes(valueEdit.getText().toString().replace(" ", ""));
            // Always two bytes, so the two-byte builder never indexes past the end.
            byte[] v = new byte[2];
            // At most two typed bytes are copied: one byte leaves v[1] as 0, and a third or later
            // byte is ignored.
            System.arraycopy(typed, 0, v, 0, Math.min(typed.length, 2));
            // Row 26 maps to builder 0 (363433) and row 34 to builder 8 (364436).
            sender.send(BUILDERS.get(position - FRAMES.length).apply(v));
        }
    }

    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The literals equal BLEService.ACTION_DATA_AVAILABLE and EXTRA_DATA and must change
            // with them.
            if (!"com.ma.ACTION_DATA_AVAILABLE".equals(intent.getAction())) return;
            byte[] data = intent.getByteArrayExtra("com.ma.ble.EXTRA_DATA");
            // Only the test group's replies: byte 2 is 0x36.
            if (data == null || data.length < 4 || data[2] != 0x36) return;
            // The whole reply history stays in the view and grows by one line per reply.
            replyText.setText(toHex(data) + "\n" + replyText.getText());
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(bleReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        // Back is always consumed after the custom exit animation; other keys get the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
