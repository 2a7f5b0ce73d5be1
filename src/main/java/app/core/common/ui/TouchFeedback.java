/*
 * Gives an ImageView pressed-state feedback by fading it to half opacity on touch-down and
 * restoring full opacity on release or cancel, without taking the touch from the view.
 */
package app.core.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchFeedback {

    /** Dims the image while it is pressed; the touch is passed on, so its click still fires. */
    @SuppressLint("ClickableViewAccessibility")
    public static void apply(Activity activity, ImageView view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Move and other pointer actions leave the alpha as it is, so a drag keeps the
                // image dimmed until it ends.
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }
}
