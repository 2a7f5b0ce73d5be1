/*
 * Shows a RichPath vector drawable as a see-through overlay that takes no touches, so input goes
 * to whatever lies below or around it.
 */
package com.selrilia.air.ColorWheel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.richpath.RichPathView;

public class CoverToSVGViewMain extends RichPathView {
    public CoverToSVGViewMain(Context context, int vectorDrawable) {
        super(context);
        setVectorDrawable(vectorDrawable);
    }

    public CoverToSVGViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverToSVGViewMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        findRichPathByName("mode_light_1_rect");
        findRichPathByName("mode_light_2_rect");
        findRichPathByName("mode_light_3_rect");

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Background and touch filtering are reset on every layout pass; with filtering off,
        // touches are still delivered when another window covers the view.
        setBackgroundColor(Color.TRANSPARENT);
        setFilterTouchesWhenObscured(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means no event of a gesture is consumed here, so
        // it goes back to the parent.
        return false;
    }


}
