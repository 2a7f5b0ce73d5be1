/*
 * Moves a position one easing step toward one of five BLE slot values per run and sends it to the
 * handler as a message with the given what and arg1. The slot is reread on each run, so a changed
 * slot retargets the motion, and position, which starts at -5, persists between runs. It never
 * reposts itself, so the caller must run it repeatedly; once position equals the slot it only
 * removes pending posts of itself and sends nothing.
 */
package app.geofence;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.ble.protocol.BleState;
import app.ui.util.HexUtil;

@SuppressLint({"ClickableViewAccessibility"})
public class SmoothScrollRunnable implements Runnable {
    private int position = -5;
    private int currentValue;
    private final int target;
    private final Handler handler;
    private final int messageWhat;

    public SmoothScrollRunnable(int target, Handler handler, int messageWhat) {
        this.target = target;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        // A target outside 1 to 5 leaves currentValue unchanged, which is 0 on the first run.
        switch (target) {
            case 1:
                currentValue = BleState.slot1;
                break;
            case 2:
                currentValue = BleState.slot2;
                break;
            case 3:
                currentValue = BleState.slot3;
                break;
            case 4:
                currentValue = BleState.slot4;
                break;
            case 5:
                currentValue = BleState.slot5;
                break;
        }

        // 根据当前位置逐渐向目标值移动
        if (position < currentValue) {
            // Example: from -5 toward 30 the gap is 35 and the step is ceil(35 / 5) = 7, so
            // position becomes 2; a gap of 2 gives ceil(0.5) = 1, raised to 2 below, landing
            // exactly on the value.
            double step = (currentValue - position) >= 20 ?  Math.ceil((currentValue - position) / 5.0) :Math.ceil((currentValue - position) / 4.0); // 每次移动差值的 1/5（差值小于 20 时为 1/4），向上取整


            // 差值大于 1 而步进只有 1 时，步进加 1
            if (currentValue - position > 1 && step == 1) {
                step += 1;
            }

            position += step;

        } else if (position > currentValue) {

            double step = (position - currentValue) >= 20 ?  Math.ceil((position - currentValue) / 5.0) :Math.ceil((position - currentValue) / 4.0); // 每次移动差值的 1/5（差值小于 20 时为 1/4），向上取整
            // 差值大于 1 而步进只有 1 时，步进加 1
            if (position - currentValue > 1 && step == 1) {
                step += 1;
            }

            position -= step;
        } else {
            // 如果已经到达目标值，停止并移除回调
            handler.removeCallbacks(this);
            return;
        }


        // 将位置值发送到 UI
        Message message = handler.obtainMessage();
        message.what = messageWhat;
        message.arg1 = Integer.valueOf(HexUtil.formatDouble(position));
        handler.sendMessage(message);
    }
}
