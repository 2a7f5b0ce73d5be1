package com.teldevio.magicairwear.irregularbtn;

import android.graphics.Bitmap;

/**
 * Tells whether a point of a view falls on an opaque pixel of the view's background bitmap.
 */
public class BitmapTouchChecker {
    private final Bitmap bitmap;

    public BitmapTouchChecker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** View coordinates are scaled to the bitmap's pixels; a pixel with alpha above 0 counts. */
    public boolean isInTouchArea(int x, int y, int width, int height) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        }
        int px = x * bitmap.getWidth() / width;
        int py = y * bitmap.getHeight() / height;
        return ((bitmap.getPixel(px, py) >> 24) & 0xFF) > 0;
    }
}
