// Stands in for com.wang.avi.AVLoadingIndicatorView (the AVLoadingIndicatorView library), which no
// registry this build uses serves.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: a turning broken ring round a pulsing ball, redrawn while shown.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float phase = (SystemClock.uptimeMillis() % 1000) / 1000f;
        float stroke = size / 12;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        RectF ring = new RectF(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(ring, phase * 360, 90, false, paint);
        canvas.drawArc(ring, phase * 360 + 180, 90, false, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(size / 2, size / 2, size / 6 * (0.6f + 0.4f * Math.abs(1 - 2 * phase)), paint);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
