package com.teldevio.magicairwear.irregularbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button whose touch area is the opaque part of its background, once a checker is set (from a
 * worker thread). Without a checker it takes every touch.
 */
public class IrregularButton extends Button {
    private volatile BitmapTouchChecker touchChecker;

    public IrregularButton(Context context) {
        super(context);
    }

    public IrregularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IrregularButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchChecker(BitmapTouchChecker touchChecker) {
        this.touchChecker = touchChecker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BitmapTouchChecker checker = touchChecker;
        if (event.getAction() == MotionEvent.ACTION_DOWN && checker != null
                && !checker.isInTouchArea((int) event.getX(), (int) event.getY(), getWidth(), getHeight())) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
