/*
 * Gives an irregular button press-and-hold behaviour: a press on an opaque pixel of its image
 * vibrates, calls onStopped and sends the command, and every release or cancel posts STOP 30 ms
 * later. Hit testing scales the touch point into the bitmap behind the foreground drawable, or
 * else the background, and reads its alpha. onTouch always returns false, so the view's other
 * listeners still get each event.
 */
package app.geofence;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.irregularbtn.IrregularButton;

import app.ble.protocol.BleCommands;
import app.ble.protocol.BleEventListener;

@SuppressLint("ClickableViewAccessibility")
public class ButtonTouchListener implements View.OnTouchListener {
    private final BleEventListener listener;
    private final byte[] command;
    private final IrregularButton button;

    public ButtonTouchListener(BleEventListener listener, byte[] command, IrregularButton button) {
        this.listener = listener;
        this.command = command;
        this.button = button;

    }

    private Bitmap getButtonBitmap(IrregularButton button) {
        // Get the active drawable and wrap it as a BitmapDrawable.
        // (If there’s a foreground, use it; otherwise use the background.)
        Drawable drawable = (button.getForeground() != null) ? button.getForeground() : button.getBackground();
        // The cast requires the current drawable state to be a BitmapDrawable; any other type
        // throws ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable.getCurrent();
        return bitmapDrawable.getBitmap();
    }

    private boolean isPixelOpaque(int x, int y, IrregularButton button) {
        Bitmap bitmap = getButtonBitmap(button);
        // Map the touch coordinates (from the button’s coordinate system)
        // to the bitmap’s coordinate system.
        int scaledX = x * bitmap.getWidth() / button.getWidth();
        // Multiplying before dividing keeps precision; for example, a view 300 px high over a 150
        // px bitmap maps y = 299 to 299 * 150 / 300 = 149.
        int scaledY = y * bitmap.getHeight() / button.getHeight();
        // Check the alpha value (0 means transparent).
        int pixel = bitmap.getPixel(scaledX, scaledY);
        // Shifting the ARGB pixel right 24 bits and masking with 0xff leaves the alpha, 0 to 255;
        // any nonzero alpha counts as a hit.
        return (pixel >> 24 & 0xff) > 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时检查是否点击在有效区域
                if (isPixelOpaque((int) event.getX(), (int) event.getY(), button)) {
                    listener.onVibrate(new long[]{0, 110});
                    listener.onStopped();

                    // 触发命令发送
                    if (BtnMainActivity.bleConnection != null) {
                        BtnMainActivity.bleConnection.send(command);
                    }
                }
                break;

            // The release is not hit-tested, so STOP follows even a press that missed the opaque
            // area and sent nothing.
            case MotionEvent.ACTION_UP:
                // 松开后延迟发送
                if (BtnMainActivity.bleConnection != null) {
                    // The no-argument Handler posts to the current thread's Looper; bleConnection
                    // is read again when the runnable runs after 30 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BtnMainActivity.bleConnection.send(BleCommands.STOP);
                        }
                    }, 30);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // 取消时延迟发送（同松开）
                if (BtnMainActivity.bleConnection != null) {
                    // A cancelled gesture sends the release as UP does.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BtnMainActivity.bleConnection.send(BleCommands.STOP);
                        }
                    }, 30);
                }
                break;
        }

        return false;
    }
}
