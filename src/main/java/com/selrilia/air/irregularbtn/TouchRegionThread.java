package com.selrilia.air.irregularbtn;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Builds a button's touch mask off the main thread: a pixel of the image takes touches when its
 * alpha is above 0. The image is the foreground when fromForeground is set, else the background;
 * its current state must be a BitmapDrawable.
 */
public class TouchRegionThread extends Thread {
    private final IrregularButton button;
    private final boolean fromForeground;

    public TouchRegionThread(IrregularButton button, boolean fromForeground) {
        this.button = button;
        this.fromForeground = fromForeground;
    }

    @Override
    public void run() {
        Drawable drawable = fromForeground ? button.getForeground() : button.getBackground();
        Bitmap bitmap = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] region = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            region[i] = (pixels[i] >>> 24) > 0;
        }
        button.setTouchRegion(region, width, height);
    }
}
