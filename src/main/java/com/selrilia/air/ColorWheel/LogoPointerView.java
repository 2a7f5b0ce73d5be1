/*
 * Draws the wheel's pointer in one shared color: a logo laid across the middle as a thin bar, and
 * a narrow triangle near the top edge filled with that color and outlined in white. onLayout takes
 * the radius and the per-segment angle from the view's width. drawPointer re-tints the logo on
 * every draw, so a color set on the public paint field shows on the next redraw.
 */
package com.selrilia.air.ColorWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.selrilia.teldevio428.R;

import java.util.ArrayList;
import java.util.List;

public class LogoPointerView extends View {
    private int width;
    private int segmentCount = 64;
    public Paint paint;
    private Drawable logo;
    private float strokeWidth;
    private float radius;
    private float angleStep;


    public LogoPointerView(Context context, int srcCount, int mColor) {
        super(context);
        setup(mColor, srcCount);
    }

    private void setup(int mColor, int srcCount) {
        Log.i("RoundProcessBarView", "surfaceCreated" + 0);
        paint = new Paint();
        segmentCount = srcCount;
        paint.setColor(mColor);
        logo = getResources().getDrawable(R.drawable.logo);
        logo.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN);
        List<PointF> pointFList = new ArrayList<>();

        setFocusable(true);
    }


    private void drawPointer(Canvas canvas) {

        if (canvas == null) {
            return;
        }
        float radius1 = radius * 0.93f;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);


        RectF oval = new RectF(radius - radius1, radius - radius1, radius + radius1, radius + radius1 * 0.6f);

        float cY = radius - 3;
        float subY = cY - radius1;

        // (angleStep - 1) / 360 * PI is half of (angleStep - 1) degrees in radians, so the top
        // edge is the chord of one segment less a degree: radius 200 and 96 segments give radius1
        // 186 and subX about 4.5.
        float subX = (float) (radius1 * Math.sin((angleStep - 1) / 360 * Math.PI));
        Path path = new Path();
        // x is centred on cY, 3 px left of the middle. Radius 200 gives cY 197, a top edge at y 11
        // and the tip at (197, 39.4), so the triangle points down.
        path.moveTo(cY - subX, subY);
        path.lineTo(cY + subX, subY);
        path.lineTo(cY, cY * 0.2f);
        path.close();

        // width / 8 is integer division, and each half-height is that eighth times 0.136,
        // truncated, so width 400 gives the bar (150, 194, 250, 206).
        Rect bound = new Rect((int) radius - width / 8, (int) radius - (int) (width / 8 * 0.13636363636f), (int) radius + width / 8, (int) radius + (int) (width / 8 * 0.13636363636f));

        if (logo != null) {
            logo.setBounds(bound);
            logo.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN);
            logo.draw(canvas);
        }


        // The triangle is filled after the logo so it lies on top; the local white paint,
        // shadowing the field, then strokes the same path as a 2 px outline.
        canvas.drawPath(path, paint);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPointer( canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int height = this.getHeight();
        width = this.getWidth();

        radius = width / 2;
        strokeWidth = radius / 3f;
        angleStep = 360 / (float) segmentCount;
        AnimatorPoint animatorPoint = new AnimatorPoint(radius,radius*1.2f);
        PointF p2=new PointF(radius,radius*0.7f);

        RectF oval = new RectF(radius - (animatorPoint.getBaseY() - p2.y) / 2 , p2.y, radius + (animatorPoint.getBaseY() - p2.y) / 2, animatorPoint.getBaseY());
        Path p1 = new Path();
        p1.addArc(oval,40,100);
        Log.i("RoundProcessBarView", "onMeasure" + radius);
        Log.i("RoundProcessBarView", "onLayout" + radius);

    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}
