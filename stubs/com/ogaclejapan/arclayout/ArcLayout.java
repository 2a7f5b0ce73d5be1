// Stands in for com.ogaclejapan.arclayout.ArcLayout (the ArcLayout library by ogaclejapan), which no
// registry this build uses serves.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Spreads its children evenly on a circle around its centre. Children given an explicit
 * layout_gravity keep the place that gravity gives them.
 */
public class ArcLayout extends FrameLayout {

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (onArc(getChildAt(i))) count++;
        }
        int cx = (right - left) / 2;
        int cy = (bottom - top) / 2;
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!onArc(child)) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            float radius = Math.min(cx, cy) - getPaddingLeft() - Math.max(w, h) / 2f;
            double angle = 2 * Math.PI * n++ / count - Math.PI / 2;
            int x = cx + (int) (radius * Math.cos(angle)) - w / 2;
            int y = cy + (int) (radius * Math.sin(angle)) - h / 2;
            child.layout(x, y, x + w, y + h);
        }
    }

    private static boolean onArc(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity == LayoutParams.UNSPECIFIED_GRAVITY;
    }
}
