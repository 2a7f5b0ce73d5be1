/*
 * Fills its bounds with a horizontal red, green, blue and magenta gradient that shifts a little to
 * the right on every draw, giving a moving color band. start() posts tickRunnable, which reposts
 * itself every 25 ms and calls invalidateSelf(), so draw() keeps running and advancing offset
 * until stop() unschedules it. How far the band moves each frame depends on the bounds width, not
 * on elapsed time.
 */
package com.selrilia.air.drawview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;

public class ColorAnimationDrawable extends Drawable implements Animatable{
    /**
     * Each tick reposts itself 25 ms ahead and asks for a redraw. Once duration has passed since
     * startTime, it resets startTime when looping, or returns without reposting, which ends the
     * ticks.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            long now = AnimationUtils.currentAnimationTimeMillis();
            long delta = now - startTime;
            if (delta >= duration) {
                if (looping) {
                    startTime = now;
                } else {
                    return;
                }
            }
            scheduleSelf(tickRunnable, SystemClock.uptimeMillis() + 25);
            invalidateSelf();
        }
    };
    private Matrix shaderMatrix;
    private final Paint paint = new Paint();
    private int offset;
    private long startTime;
    private long duration = 1000;
    private boolean looping = true;
    private boolean running;

    public ColorAnimationDrawable(int gradientWdith) {
        this.shaderMatrix = new Matrix();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int lineWidth = bounds.width();
        // The gradient runs from x = -width to 0, and CLAMP extends its end colors, so before
        // translation the whole rect shows the final magenta.
        LinearGradient gradient = new LinearGradient(-lineWidth,0f,0f,0f,new int[]{Color.RED,Color.GREEN,Color.BLUE,Color.rgb(255,0,255)},null,Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        // Integer division: a 300 px wide rect moves 2 px per frame and wraps after passing 600.
        // Bounds narrower than 150 px give a step of 0 and no motion.
        offset += lineWidth / 150;
        if (offset > lineWidth * 2){
            offset -= lineWidth * 2;
        }

        shaderMatrix.setTranslate(offset, 0);
        gradient.setLocalMatrix(shaderMatrix);
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        rejectColorFilter();
    }

    private void rejectColorFilter() {
        throw new UnsupportedOperationException("ColorAnimationDrawable doesn't support setColorFilter(ColorFilter)");
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void start() {
        if (!isRunning()) {
            running = true;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            scheduleSelf(tickRunnable, SystemClock.uptimeMillis() + 25);
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            unscheduleSelf(tickRunnable);
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
