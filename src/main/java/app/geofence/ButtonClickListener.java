/*
 * Handles a tap on a mode button: unless the main screen is shaking, it vibrates for 300 ms,
 * stores the button as the selected mode button in a static on the main activity and hands it to
 * the feedback listener. It then sends its fixed command over the shared BLE connection, gated by
 * the connection flag and the pending mode, and reports the mode number whose packet matches the
 * command.
 */
package app.geofence;

import android.view.View;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.irregularbtn.IrregularButton;

import app.ble.protocol.BleCommands;
import app.ble.protocol.BleEventListener;
import app.ble.protocol.BleState;
import app.dialog.ActivationPrompt;

import java.util.Arrays;

public class ButtonClickListener implements View.OnClickListener {
    private final BleEventListener feedback;
    private final byte[] command;
    private final IrregularButton button;

    public ButtonClickListener(BleEventListener feedback, byte[] command, IrregularButton button) {
        this.feedback = feedback;
        this.command = command;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // onReady runs before the shaking check, so it fires even for taps that are then ignored.
        feedback.onReady();
        // (Skip if shaking...)
        if (BtnMainActivity.isShaking)
            return;

        // Haptic feedback.
        feedback.onVibrate(new long[]{0, 300});

        // Remember the selected button.
        BtnMainActivity.modeButtonSelected = button;
        feedback.onButtonBound(BtnMainActivity.modeButtonSelected);

        // Send command.
        // Case 1: bleConnection is valid.
        if (BtnMainActivity.bleConnection != null) {
            // Only the connected branch consults pendingMode; while the connected flag is false
            // the command is sent directly.
            if (!BleState.connected) {
                BtnMainActivity.bleConnection.send(command);
            } else {
                // Otherwise it depends on the pending mode:
                // 0 shows the activation prompt, 1 sends the command.
                if (BleState.pendingMode == 0) {
                    // For pendingMode 0 the prompt takes the place of the send; any value other
                    // than 0 or 1 neither prompts nor sends.
                    ActivationPrompt prompt = ActivationPrompt.init(BtnMainActivity.appContext);
                    prompt.show(null, null);

                } else if (BleState.pendingMode == 1) {
                    BtnMainActivity.bleConnection.send(command);
                }
            }

        }
        // Case 2: bleConnection is null.
        else {
            System.out.println("*************************长按自动");
        }
        // This runs whether or not anything was sent; Arrays.equals compares contents, and a
        // command matching none of the five packets reports no mode.
        if (Arrays.equals(command, BleCommands.PACKET_MODE_1)) { // Auto mode 1.
            feedback.onModeSelected(1);
            System.out.println("*************************长按自动**模一");
        } else if (Arrays.equals(command, BleCommands.PACKET_MODE_2)) { // Auto mode 2.
            feedback.onModeSelected(2);
            System.out.println("*************************长按自动**模二");
        } else if (Arrays.equals(command, BleCommands.PACKET_MODE_3)) {
            feedback.onModeSelected(3);
        } else if (Arrays.equals(command, BleCommands.PACKET_MODE_4)) {
            feedback.onModeSelected(4);
        } else if (Arrays.equals(command, BleCommands.PACKET_MODE_5)) {
            feedback.onModeSelected(5);
        }
    }
}
