/*
 * Draws four separate 60-degree arcs on one ring, each with a light background track and a
 * stronger arc whose length shows one progress value. Each setter maps a raw reading onto the
 * range 0 to max. onDraw then turns the stored values into arc sweeps and numeric labels. Ring
 * size and stroke width scale with the view width on every draw. No setter redraws the view, so a
 * new value appears only on the next draw.
 */
package com.teldevio.magicairwear.aniview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.teldevio.magicairwear.R;
import app.ui.util.HexUtil;

public class RoundProcessBar extends View {
    private Paint paint;
    private int roundColor;
    private int roundProcessColor;
    private float centreX;// 圆心x坐标
    private float centreY;// 圆心y坐标
    private float centre;
    private float roundWidth, rw, centreY1;
    private int max;
    /**
     * 当前进度
     */
    private int progress, progress_lb, progress_rf, progress_rb;
    private int percent, percent_2, percent_3, percent_4;
    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    public static final int STROKE = 0;
    private static final int FILL = 1;
    /**
     * Canvas angles run clockwise from three o'clock, so with total_angle 60 the segments cover
     * 190–250 (red), 111–171 (cyan), 291–351 (green) and 10–70 (blue).
     */
    private float start_angle = 190;
    private float total_angle = 60;
    private int num = 1;
    private float angle_width = 0;
    private float start_angle_lb = 111;
    private float start_angle_rf = 291;
    private float start_angle_rb = 10;

    public RoundProcessBar(Context context) {
        this(context, null);
    }

    public RoundProcessBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProcessBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Reads the RoundProgressBar attributes, with a fallback for each one that is absent, and
        // recycles the array once all values are taken.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        //获取自定义属性和默认值（按RoundProgressBar属性下标读取）
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, getResources().getColor(R.color.app_red));
        roundProcessColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProcessColor, Color.GREEN);
        // max defaults to 99, which matches the top of the setProgress mapping.
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 99);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
        mTypedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        centre = getWidth() / 2; //获取圆心的x坐标
        // getWidth()/2 is integer division before the value becomes a float, so a width of 321
        // gives 160. The vertical centre reuses this value, which centres the ring only in a
        // square view.
        centreX = getWidth() / 2; //获取圆心的x坐标
        centreY = centre;
        centreY1 = centre;
        // The stroke width grows with the view: a width of 320 gives centre 160 and a stroke of
        // 12.
        rw = centre * 24f / 320f;
        roundWidth = rw;
        // Subtracting half the stroke keeps the ring's outer edge at 80% of centre. With centre
        // 160 and stroke 12, the radius is 128 − 6 = 122.
        float mRadius = centreY1 * 8f / 10f - roundWidth / 2; //圆环的半径

        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true); //消除锯齿

        // The light tracks are drawn at full length first, so the progress arcs drawn next paint
        // over them.
        paint.setColor(getResources().getColor(R.color.app_red_s));
        RectF oval = new RectF(centre - mRadius, centreY1 - mRadius, centre + mRadius, centreY1 + mRadius); //用于定义的圆弧的形状和大小的界限

        canvas.drawArc(oval, start_angle, total_angle, false, paint);

        paint.setColor(getResources().getColor(R.color.app_cyan_s));
        canvas.drawArc(oval, start_angle_lb, total_angle, false, paint);

        paint.setColor(getResources().getColor(R.color.app_green_s));
        canvas.drawArc(oval, start_angle_rf, total_angle, false, paint);

        paint.setColor(getResources().getColor(R.color.app_blue_s));
        canvas.drawArc(oval, start_angle_rb, total_angle, false, paint);

        paint.setColor(getResources().getColor(R.color.app_red));
        // The sweep is computed in float: progress 50 with max 99 gives 60·50/99 ≈ 30.3 degrees.
        canvas.drawArc(oval, start_angle, total_angle * progress / max, false, paint);  //根据进度画圆弧

        paint.setColor(getResources().getColor(R.color.app_cyan));
        canvas.drawArc(oval, start_angle_lb, total_angle * progress_lb / max, false, paint);  //根据进度画圆弧

        paint.setColor(getResources().getColor(R.color.app_green));
        // Green and blue start at the end of their segment with a negative sweep, so they fill
        // counterclockwise back toward their start angle.
        canvas.drawArc(oval, start_angle_rf + total_angle, -total_angle * progress_rf / max, false, paint);  //根据进度画圆弧

        paint.setColor(getResources().getColor(R.color.app_blue));
        canvas.drawArc(oval, start_angle_rb + total_angle, -total_angle * progress_rb / max, false, paint);  //根据进度画圆弧


        /**
         * 画进度百分比
         */



        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);  //消除锯齿
        paint.setStrokeWidth(1);
        paint.setTextSize(20f);

        // The labels show the stored mapped values, not the raw readings passed to the setters.
        String text = HexUtil.formatInt(progress);
        String text_lb = HexUtil.formatInt(progress_lb);
        String text_rf = HexUtil.formatInt(progress_rf);
        String text_rb = HexUtil.formatInt(progress_rb);
        Path path = new Path();
        path.addArc(oval, start_angle + 10, -total_angle);
        // Each label sits at fixed coordinates from dimension resources. Red and cyan share the
        // left x, green and blue share the right x, red and green share the top y, and cyan and
        // blue share the bottom y.
        canvas.drawText(text, getResources().getDimension(R.dimen.text_pos_fl_x), getResources().getDimension(R.dimen.text_pos_fl_y), paint);
        Path path_lb = new Path();
        path_lb.addArc(oval, start_angle_lb + total_angle, - total_angle);
        canvas.drawText(text_lb, getResources().getDimension(R.dimen.text_pos_fl_x), getResources().getDimension(R.dimen.text_pos_rl_y), paint);
        Path path_rf = new Path();
        path_rf.addArc(oval, start_angle_rf + total_angle, - total_angle);
        canvas.drawText(text_rf, getResources().getDimension(R.dimen.text_pos_rr_x), getResources().getDimension(R.dimen.text_pos_fl_y), paint);
        Path path_rb = new Path();
        path_rb.addArc(oval, start_angle_rb + 10, - total_angle);
        canvas.drawText(text_rb, getResources().getDimension(R.dimen.text_pos_rr_x), getResources().getDimension(R.dimen.text_pos_rl_y), paint);
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Only negative values are rejected; zero is accepted.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("最大值max不能小于0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized int getProgress_lb() {
        return progress_lb;
    }

    public synchronized int getProgress_rf() {
        return progress_rf;
    }

    public synchronized int getProgress_rb() {
        return progress_rb;
    }

    /**
     * Readings below 10 become 0 and readings above 89 become max. Readings from 10 to 89 map to
     * rint((p−10)/0.8) without using max: 50 becomes 50 and 89 becomes 98.75, which rounds to 99.
     */
    public void setProgress(int progress) {
        synchronized (this) {
            if (progress < 10) {
                this.progress = 0;
            }
            if (progress > 89) {
                this.progress = max;
            }
            if (progress <= 89 && progress >= 10) {
                this.progress = (int) Math.rint((progress - 10) / 0.8);
                Log.e("转化", progress + "");
            }
        }
    }

    /**
     * Applies the same mapping to the cyan segment.
     */
    public void setProgress_lb(int progress) {
        synchronized (this) {
            if (progress < 10) {
                this.progress_lb = 0;
            }
            if (progress > 89) {
                this.progress_lb = max;
            }
            if (progress <= 89 && progress >= 10) {
                this.progress_lb = (int) Math.rint((progress - 10) / 0.8);
                Log.e("转化", progress + "");
            }
        }
    }

    /**
     * Applies the same mapping to the green segment.
     */
    public void setProgress_rf(int progress) {
        synchronized (this) {
            if (progress < 10) {
                this.progress_rf = 0;
            }
            if (progress > 89) {
                this.progress_rf = max;
            }
            if (progress <= 89 && progress >= 10) {
                this.progress_rf = (int) Math.rint((progress - 10) / 0.8);
                Log.e("转化", progress + "");
            }
        }
    }

    /**
     * Applies the same mapping to the blue segment.
     */
    public void setProgress_rb(int progress) {
        synchronized (this) {
            if (progress < 10) {
                this.progress_rb = 0;
            }
            if (progress > 89) {
                this.progress_rb = max;
            }
            if (progress <= 89 && progress >= 10) {
                this.progress_rb = (int) Math.rint((progress - 10) / 0.8);
                Log.e("转化", progress + "");
            }
        }
    }

    public int getRoundColor() {
        return roundColor;
    }

    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public int getRoundProcessColor() {
        return roundProcessColor;
    }

    public void setRoundProcessColor(int roundProgressColor) {
        this.roundProcessColor = roundProgressColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * onDraw recalculates roundWidth from the view width on each draw.
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
