// Stand-in for mixiaoxiao's SmoothCheckBox (com.mixiaoxiao.smoothcompoundbutton.SmoothCheckBox):
// a check box drawn as a box left of the text, filled and ticked when checked, fading over 200 ms.
package com.mixiaoxiao.smoothcompoundbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The box and tick are painted here in one fixed green and light grey, 20 dp square, fading over
 * 200 ms.
 */
public class SmoothCheckBox extends SmoothCompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction;
    private ValueAnimator animator;

    public SmoothCheckBox(Context context) {
        super(context);
        init();
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // Adds one and a half box widths to the left padding, so the text starts to the right of
        // the box that onDraw paints.
        setPadding(getPaddingLeft() + boxSize() + boxSize() / 2, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    private int boxSize() {
        return (int) (20 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCheckedChanged(boolean withAnimation) {
        float target = isChecked() ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        if (!withAnimation) {
            fraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target).setDuration(200);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = boxSize();
        float left = size / 4f;
        float top = (getHeight() - size) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb((int) (255 * fraction), 0x2E, 0x7D, 0x32));
        canvas.drawRect(left, top, left + size, top + size, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, top, left + size, top + size, paint);
        if (fraction > 0) {
            paint.setColor(Color.argb((int) (255 * fraction), 255, 255, 255));
            canvas.drawLine(left + size * 0.2f, top + size * 0.5f, left + size * 0.42f, top + size * 0.72f, paint);
            canvas.drawLine(left + size * 0.42f, top + size * 0.72f, left + size * 0.8f, top + size * 0.3f, paint);
        }
    }
}
