/*
 * Long-press version of the tap handler, with the same shaking check, selection recording and mode
 * reporting, but a 500 ms vibration; the command is sent whenever a connection object exists, with
 * no check of the connected flag or the pending mode.
 */
package app.geofence;

import android.view.View;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.irregularbtn.IrregularButton;

import app.ble.protocol.BleCommands;
import app.ble.protocol.BleEventListener;

import java.util.Arrays;

public class ButtonLongClickListener implements View.OnLongClickListener {
    private final BleEventListener feedback;
    private final byte[] command;
    private final IrregularButton button;

    public ButtonLongClickListener(BleEventListener feedback, byte[] command, IrregularButton button) {
        this.feedback = feedback;
        this.command = command;
        this.button = button;
    }

    @Override
    public boolean onLongClick(View v) {
        // onReady fires before the shaking check, so even ignored long presses trigger it.
        feedback.onReady();
        // (Skip if shaking...)
        if (BtnMainActivity.isShaking)
            return true;

        // Haptic feedback.
        feedback.onVibrate(new long[]{0, 500});

        // Remember the selected button.
        BtnMainActivity.modeButtonSelected = button;
        feedback.onButtonBound(BtnMainActivity.modeButtonSelected);

        // Send command.
        if (BtnMainActivity.bleConnection != null) BtnMainActivity.bleConnection.send(command);
        // Alternative if no connection...
        else System.out.println("*************************长按自动");
        // The mode is reported by content match even when no connection existed and nothing was
        // sent.
        if (Arrays.equals(command, BleCommands.PACKET_MODE_1)) {
            // Auto mode 1.
            feedback.onModeSelected(1);
            System.out.println("*************************长按自动**模一");
        } else if (Arrays.equals(command, BleCommands.PACKET_MODE_2)) {
            // Auto mode 2.
            feedback.onModeSelected(2);
            System.out.println("*************************长按自动**模二");
        } else if (Arrays.equals(command, BleCommands.PACKET_MODE_3)) {
            feedback.onModeSelected(3);
        } else if (Arrays.equals(command, BleCommands.PACKET_MODE_4)) {
            feedback.onModeSelected(4);
        } else if (Arrays.equals(command, BleCommands.PACKET_MODE_5)) {
            feedback.onModeSelected(5);
        }
        // Returning true, here and in the shaking case, consumes the long press, so no onClick
        // follows it on the same view.
        return true;
    }
}
