/*
 * Paints a hue ring into a bitmap that becomes the view's background. On each layout with a width,
 * the size sets the center and stroke width, and the bitmap is drawn as a themed outer ring, a
 * themed filled disc and 97 colored segments over dark gray. The segment colors are kept in the
 * public colors list in drawing order, and sweepAngle holds each segment's span. Touches inside a
 * square around the inner disc are consumed; others go to the default handling.
 */
package com.selrilia.air.ColorWheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.teldevio428.R;

import java.util.ArrayList;
import java.util.List;

public class RoundProcessBarImageView extends View {
    private Boolean mFirst = true;

    private Paint paint;
    /**
     * Set to 3.75 degrees by getBitmap; it stays zero until the first bitmap is built.
     */
    public float sweepAngle;
    public List<Integer> colors;

    public RoundProcessBarImageView(Context context) {
        super(context);
        initPaint();
        setFocusable(true);

    }

    public RoundProcessBarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        setFocusable(true);
    }

    private void initPaint() {
        Log.i("RoundProcessBarView", "surfaceCreated" + 0);
        paint = new Paint();
        colors = new ArrayList<Integer>();
    }

    private float center;
    private float strokeWidth;
    private int viewSize;

    private Bitmap getBitmap() {
        float scalefactor = 1.3f;

        // With width 660, center is 330 and strokeWidth 100, so R2 = 330 - 65 = 265, and the outer
        // ring below uses 265 × 1.06 = 280.9.
        float R2 = center - strokeWidth / 2 * scalefactor;
        Bitmap bitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF lightrectLink = new RectF(center - R2, center - R2,
                center + R2, center + R2);
        R2 = R2 * (1.06f);
        RectF rectFBig = new RectF(center - R2, center - R2, center + R2,
                center + R2);

        sweepAngle = 3.75f;
        Log.i("RoundProcessBarView", "getBitmap" + center);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.theme_wheel));
        // The same theme color strokes the larger circle and then fills the disc of radius R2, so
        // the segments sit on a themed base.
        canvas.drawArc(rectFBig, 0, 360, true, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(lightrectLink, 0, 360, true, paint);
        // 97 segments of 3.75 degrees start at 264.375 for i = 0. The last one, hue 360, lies
        // exactly on the first, hue 0, so both are red. colors holds the 97 of this pass only.
        this.colors.clear();
        for (float i = 0; i < 97; i = i + 1) {
            float lightAngle = 270 + sweepAngle * (i)
                    - sweepAngle * 3 / 2;
            Paint blackInnerPaint = new Paint();
            blackInnerPaint.setStyle(Paint.Style.STROKE);
            blackInnerPaint.setStrokeWidth(strokeWidth * 0.7f);
            blackInnerPaint.setAntiAlias(true);
            blackInnerPaint.setDither(true);
            // Each segment is drawn twice: a dark gray arc over the full 3.75 degrees, then the
            // hue arc 0.5 degrees shorter, leaving a thin gray gap between neighbors.
            blackInnerPaint.setColor(Color.DKGRAY);
            canvas.drawArc(lightrectLink, lightAngle, sweepAngle, false,
                    blackInnerPaint);
            // Hue runs from 0 to 360 in steps of 3.75: i = 32 gives 120 (green) and i = 64 gives
            // 240 (blue), both at full saturation and value.
            int color = Color.HSVToColor(new float[]{i / 96 * 360, 1, 1});
            blackInnerPaint.setColor(color);
            this.colors.add(color);

            canvas.drawArc(lightrectLink, lightAngle, sweepAngle - 0.5f, false,
                    blackInnerPaint);
            Log.i("RoundProcessBarView", "drawArc" + i);
        }

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int viewHeight = getHeight();
        this.viewSize = getWidth();
        // viewSize / 2 is integer division, so a width of 661 also gives a center of 330; the
        // stroke is center / 3.3.
        center = viewSize / 2;
        int h_px = viewHeight / 2;
        strokeWidth = (float) (center / 3.3);
        // The ring bitmap is rebuilt and set as the background on every layout pass with a width;
        // a zero width has no bitmap to make.
        if (viewSize > 0) {
            this.setBackground(new BitmapDrawable(getBitmap()));
        }
        Log.i("RoundProcessBarView", "onMeasure" + center);
        Log.i("RoundProcessBarView", "onLayout" + center);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scalefactor = 1.3f;

        // The touch radius is 0.8 of the disc radius, 265 × 0.8 = 212 for a 660 px view. The test
        // uses the bounding square, so its corners count as inside too.
        float R2 = (float) ((center - strokeWidth / 2 * scalefactor) * 0.8);

        RectF lightrectLink = new RectF(center - R2, center - R2,
                center + R2, center + R2);

        if (lightrectLink.contains(event.getX(), event.getY())) {
            return true;
        }
        return super.onTouchEvent(event);
    }


}
