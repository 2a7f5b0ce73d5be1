package app.ui.view;

import android.app.Activity;
import android.view.View;

import app.ui.util.ScreenUtil;

public class ViewScaler {

    /**
     * Once the view is laid out, shrinks it (about its centre) so that it fits within factor
     * times the screen's width and height. A view that already fits is left as it is.
     */
    public static void scaleView(final Activity activity, final View view, final float factor) {
        view.post(new Runnable() {
            @Override
            public void run() {
                float s = Math.min(factor * ScreenUtil.getScreenWidth(activity) / view.getWidth(),
                        factor * ScreenUtil.getScreenHeight(activity) / view.getHeight());
                if (s < 1f) {
                    view.setScaleX(s);
                    view.setScaleY(s);
                }
            }
        });
    }
}
