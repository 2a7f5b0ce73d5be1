package com.selrilia.air.irregularbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Image button that takes a touch only where its image is opaque, so a touch on a transparent
 * corner falls through to the view beneath. The mask comes from TouchRegionThread; until it is
 * built every touch is taken.
 */
public class IrregularButton extends ImageButton {
    private volatile boolean[] touchRegion;
    private int regionWidth;
    private int regionHeight;

    public IrregularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setTouchRegion(boolean[] region, int width, int height) {
        regionWidth = width;
        regionHeight = height;
        touchRegion = region;
    }

    /** x and y are in this view's coordinates; the image is stretched over the view. */
    public boolean isInTouchRegion(float x, float y) {
        boolean[] region = touchRegion;
        if (region == null || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        int bx = (int) (x * regionWidth / getWidth());
        int by = (int) (y * regionHeight / getHeight());
        return bx >= 0 && by >= 0 && bx < regionWidth && by < regionHeight && region[by * regionWidth + bx];
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isInTouchRegion(event.getX(), event.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
