/*
 * Sets the main activity's static isAnimating flag and logs whenever a touch goes down on the
 * view, whatever the touch position; returning false leaves every event to the view's other
 * handlers.
 */
package app.geofence;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;

import app.ui.util.LogUtil;

@SuppressLint("ClickableViewAccessibility")
public class ImageButtonTouchListener implements View.OnTouchListener {
    public ImageButtonTouchListener(ImageButton button) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 有效区域按钮按下时
                LogUtil.logInfo("触摸", "触摸在有效区");
                BtnMainActivity.isAnimating = true;
                break;
        }


        return false;
    }
}
