/*
 * Draws the wheel's center in one shared color: an upward wedge one segment wide, a small disc
 * with a white ring and black dot at 0.7 of the radius, the three points handed to
 * AnimatorPoint.drawQuadCurve (that dot, a moving point, the middle), and a tinted logo on a black
 * disc at the moving point. onLayout derives the radius, the wedge angle and the anchor points
 * from the view's size, and drawCenter reads them, so a layout must come before the first draw.
 * startAnimation swings the moving point along a lower arc and shows a label while running. It
 * stops itself after 3.2 seconds and reports start and stop to a HideStateListener.
 */
package com.selrilia.air.ColorWheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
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
import android.view.animation.AccelerateInterpolator;

import com.selrilia.teldevio428.R;

import java.util.ArrayList;
import java.util.List;

public class ColorCenterView extends View {
    public interface HideStateListener {
        void onHideStateChanged(boolean state);
    }

    private final Context context;
    private Drawable logo;
    private float radius;
    private float centerY;
    private float sweepAngle;
    private float strokeWidth;
    private int segmentCount = 64;
    public Paint paint;
    /**
     * basePoint is the resting spot of the moving point; animPoint is where it is drawn, replaced
     * on every animation frame and set back to basePoint by onLayout and by the timed stop.
     */
    private AnimatorPoint basePoint, animPoint;
    private android.animation.ValueAnimator animator;
    private PointF topPoint;

    public ColorCenterView(Context context, int srcCount, int mColor) {
        super(context);
        this.context = context;
        init(mColor, srcCount);
    }

    private void init(int mColor, int srcCount) {
        Log.i("RoundProcessBarView", "surfaceCreated" + 0);
        paint = new Paint();
        segmentCount = srcCount;
        paint.setColor(mColor);

        List<PointF> pointFList = new ArrayList<>();
        logo = getResources().getDrawable(R.drawable.colorlogo);
        logo.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN);
        setFocusable(true);
    }


    private void drawCenter(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        float radius1 = radius * 0.93f;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius * 0.7f, radius / 8f, paint);
        RectF oval = new RectF(radius - radius1, radius - radius1, radius + radius1, radius + radius1 * 0.6f);
        // Angle 270 is straight up on the canvas, so the wedge is centred on the top. useCenter
        // closes it at the oval's centre, which is 0.2 of radius1 above the middle because the
        // oval's bottom edge is cut to 0.6 of radius1 below it. With 96 segments sweepAngle is
        // 3.75, so the arc starts at 268.125 and spans 3.25 degrees.
        canvas.drawArc(oval, 270f - sweepAngle / 2f, sweepAngle - 0.5f, true, paint);
        // This local Paint shadows the field for the rest of the method, so the ring, dot, stroke,
        // disc and label never change the shared color, which is reached below as this.paint.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 10f * 0.3f);
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius * 0.7f, radius / 18f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(radius, radius * 0.7f, 5f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        List<PointF> pointFList = new ArrayList<>();
        pointFList.add(topPoint);
        pointFList.add(animPoint);
        pointFList.add(new PointF(radius, radius));
        AnimatorPoint.drawQuadCurve(pointFList, canvas, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStyle(Paint.Style.STROKE);
        // A square of half-side radius / 9 around the moving point bounds the logo, and half its
        // integer width sizes the black disc: radius 180 gives a 40 px square and a 20 px disc.
        Rect bounds = new Rect((int) (animPoint.getBaseX() - radius / 9), (int) (animPoint.getBaseY() - radius / 9), (int) (animPoint.getBaseX() + radius / 9), (int) (animPoint.getBaseY() + radius / 9));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(animPoint.getBaseX(), animPoint.getBaseY(), bounds.width() / 2, paint);

        if (logo != null) {
            logo.setBounds(bounds);
            logo.setColorFilter(this.paint.getColor(), PorterDuff.Mode.SRC_IN);
            logo.draw(canvas);
        }
        // The label is centred on the view's middle by its measured width and placed one square
        // width below basePoint, not animPoint, so it stays still while the point swings; indices
        // 0 to 6 span the whole string.
        if (animator!=null&&animator.isRunning()){
            Rect rect=new Rect();
            paint.setTextSize(AnimatorPoint.pxToDp(this.context,60));
            paint.setColor(Color.WHITE);
            paint.getTextBounds("保存中...",0,6,rect);
            canvas.drawText("保存中...",radius-rect.width()/2,basePoint.getBaseY()+bounds.width(),paint);
        }
    }


    /**
     * Each call builds a new animator for an angle in degrees going from 40 to 140 and back, 2
     * seconds each way, repeating until the timed cancel posted at start or stopAnimation.
     */
    @TargetApi(21)
    public void startAnimation(HideStateListener listener) {
        Log.i("RoundProcessBarView", "drawCenter-startAnimatorPoint" + animPoint + "-copy" + basePoint);
        animator = android.animation.ValueAnimator.ofFloat(40f, 140f);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(2000);
        animator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
        animator.setRepeatMode(android.animation.ValueAnimator.REVERSE);
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                // r1 is (1.2 - 0.7) / 2 = 0.25 of the radius, so the point moves on a circle of
                // that size around (radius, centerY). Angles 40 to 140 keep the sine positive,
                // which is below the centre on the canvas: radius 200 and centerY 200 give r1 50,
                // x from about 238 to 162, and (200, 250) at 90 degrees.
                double r1 = (basePoint.getBaseY() - topPoint.y) / 2;
                animPoint = new AnimatorPoint((float) (radius + r1 * Math.cos((float) animation.getAnimatedValue() / 180 * Math.PI)), (float) (centerY + r1 * Math.sin((float) animation.getAnimatedValue() / 180 * Math.PI)));
                postInvalidate();
            }

        });
        // Cancelling a started ValueAnimator calls onAnimationCancel and then onAnimationEnd, so
        // each stop reports false twice; with infinite repeats, only a cancel ends the animation.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                listener.onHideStateChanged(false);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                listener.onHideStateChanged(false);

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.i("RoundProcessBarView", "drawCenter-onAnimationStart" + animPoint + "-copy" + basePoint);
                if (animator.isRunning()) {
                    Log.i("RoundProcessBarView", "drawCenter-hideHandler" + animPoint + "-copy" + basePoint);
                    listener.onHideStateChanged(true);

                }
                // 3200 ms is 1.6 legs of 2000 ms, so the stop falls mid-swing; animPoint is put
                // back at rest before cancelling, ready for the next draw.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (animator != null) {
                            animPoint = basePoint;
                            animator.cancel();
                            Log.i("RoundProcessBarView", "drawCenter-hideHandler" + animPoint + "-copy" + basePoint);
                        }
                    }
                }, 3200);
            }

        });
        animator.start();

    }

    public boolean isAnimating() {
        if (animator != null)
            return animator.isRunning();

        return false;
    }

    /**
     * Reports false through the same callbacks, but unlike the timed stop it leaves animPoint
     * where the last frame put it.
     */
    public void stopAnimation() {
        if (animator != null)
            animator.cancel();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCenter(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        int height = this.getHeight();
        int width = this.getWidth();

        // width / 2 is integer division, so a width of 301 gives radius 150; every call rebuilds
        // the geometry and puts the moving point back at rest.
        radius = width / 2;
        centerY = height / 2;
        strokeWidth = radius / 3f;
        sweepAngle = 360 / (float) segmentCount;
        basePoint = new AnimatorPoint(radius, radius * 1.2f);
        animPoint = basePoint;
        topPoint = new PointF(radius, radius * 0.7f);


        RectF oval = new RectF(radius - (basePoint.getBaseY() - topPoint.y) / 2, topPoint.y, radius + (basePoint.getBaseY() - topPoint.y) / 2, basePoint.getBaseY());
        Path p1 = new Path();
        p1.addArc(oval, 40, 100);
        Log.i("RoundProcessBarView", "onMeasure" + radius);
        Log.i("RoundProcessBarView", "onLayout" + radius);

    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}
