/*
 * Draws four marker bitmaps, a left pair and a right pair, whose heights follow four progress
 * values. Positions come from a 768×1280 layout scaled evenly by the smaller of width/768 and
 * height/1280. Each marker can sit anywhere in a 174-unit band below its base row. Full progress
 * puts a marker on its base row and zero progress puts it 174 units lower. The synchronized
 * setters keep the values within 0..max.
 */
package com.selrilia.air.drawview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.ui.common.image.BitmapScaler;

import com.selrilia.teldevio428.R;

/**
 * Draws four bar markers whose vertical position follows the progress values
 */

public class RectHeightBar extends View {
    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * These drive the bottom-left, top-right and bottom-right markers, while progress drives the
     * top-left one.
     */
    private int progress2;
    private int progress3;
    private int progress4;

    /**
     * 文字的颜色
     */
    private int textColor;
    /**
     * 文字的大小
     */
    private float textSize;
    /**
     * 画笔对象
     */
    private final Paint paint = new Paint();
    private int processColor;
    private int rectColor;

    public RectHeightBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectHeightBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the RoundProgressBar styleable: index 1 into processColor, 6 into textColor and 0
        // into max.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        processColor = a.getColor(1, Color.WHITE);
        textColor = a.getColor(6, Color.WHITE);
        // Defaults to 99; the setters clamp against this value.
        max = a.getInteger(0, 99);
        // 文字样式（读取后未使用）
        int style = a.getInt(5, 0);
        // 回收
        a.recycle();
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/AVENGEANCE.ttf");

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int X = getWidth() / 2;
        int Y = getHeight() / 2;
        float fitSize;
        float fitSizeX = width / 768f;
        float fitSizeY = height / 1280f;
        // The smaller factor keeps the whole layout inside the view. A 384×1280 view gives 0.5
        // from x and 1.0 from y, so 0.5 is used.
        if (fitSizeX <= fitSizeY) {
            fitSize = fitSizeX;
        } else {
            fitSize = fitSizeY;
        }
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        // Base corners in layout units: left column at x 269, right column at x 469, top row at y
        // 364, bottom row at y 819.
        float positionX = 269 * fitSize;
        float positionY = 364 * fitSize;
        float positionX3 = 269 * fitSize;
        float positionY3 = 819 * fitSize;
        float positionX2 = 469 * fitSize;
        float positionY2 = 364 * fitSize;
        float positionX4 = 469 * fitSize;
        float positionY4 = 819 * fitSize;
        // The height of each marker's band, 174 layout units.
        float textUnitWidth = 174 * fitSize;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        // Maps progress in reverse onto 0..99. With max 99 and progress 33 this gives 99 − 33 =
        // 66, an offset of 66 × 174 / 99 = 116 units below the base row. With max 0, 0/0 is NaN,
        // which casts to 0, so the marker sits at the bottom of its band.
        int mArea1 = 99 - (int) ((float) progress / max * 99f);
        int mArea2 = 99 - (int) ((float) progress2 / max * 99f);
        int mArea3 = 99 - (int) ((float) progress3 / max * 99f);
        int mArea4 = 99 - (int) ((float) progress4 / max * 99f);

        Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.h_bar_left_g);
        Bitmap baseBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.h_bar_right_g);
        // The integer math runs before the float conversion. A 768 px wide view gives X = 384 and
        // a 31×16 px marker, so marker size follows width only.
        float trueWidth = X*31/384;
        float trueHeight = X*16/384;
        Bitmap baseScaleBitmap = BitmapScaler.scale(baseBitmap, trueWidth, trueHeight);
        Bitmap baseScaleBitmap3 = BitmapScaler.scale(baseBitmap3, trueWidth, trueHeight);
        // The left bitmap serves the top-left (progress) and bottom-left (progress2) markers. The
        // right bitmap serves top-right (progress3) and bottom-right (progress4).
        canvas.drawBitmap(baseScaleBitmap, positionX, positionY + mArea1 * textUnitWidth / 99, paint);
        canvas.drawBitmap(baseScaleBitmap, positionX3, positionY3 + mArea2 * textUnitWidth / 99, paint);

        canvas.drawBitmap(baseScaleBitmap3, positionX2, positionY2 + mArea3 * textUnitWidth / 99, paint);
        canvas.drawBitmap(baseScaleBitmap3, positionX4, positionY4 + mArea4 * textUnitWidth / 99, paint);
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * A negative max throws, and 0 is accepted. Stored progress values are not clamped again, so a
     * value above a lowered max gives a negative area and lifts its marker above the base row.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("最大值max不能小于0");
        } else
            this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized int getProgress2() {
        return progress2;
    }

    public synchronized int getProgress3() {
        return progress3;
    }

    public synchronized int getProgress4() {
        return progress4;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getProcessColor() {
        return processColor;
    }

    public int getRectColor() {
        return rectColor;
    }

    public void setRectColor(int rectColor) {
        this.rectColor = rectColor;
    }

    public void setProcessColor(int processColor) {
        this.processColor = processColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Negative input stores 0, input above max stores max, and 0..max is stored as given. Nothing
     * here requests a redraw, so callers must invalidate.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            this.progress = 0;
        }
        if (progress > max) {
            this.progress = max;
        }
        if (progress <= max && progress >= 0) {
            this.progress = progress;
        }
    }

    /**
     * Clamps the same way as setProgress, for the bottom-left marker.
     */
    public synchronized void setProgress2(int progress2) {
        if (progress2 < 0) {
            this.progress2 = 0;
        }
        if (progress2 > max) {
            this.progress2 = max;
        }
        if (progress2 <= max && progress2 >= 0) {
            this.progress2 = progress2;
        }
    }

    /**
     * Clamps the same way as setProgress, for the top-right marker.
     */
    public synchronized void setProgress3(int progress3) {
        if (progress3 < 0) {
            this.progress3 = 0;
        }
        if (progress3 > max) {
            this.progress3 = max;
        }
        if (progress3 <= max && progress3 >= 0) {
            this.progress3 = progress3;
        }
    }

    /**
     * Clamps the same way as setProgress, for the bottom-right marker.
     */
    public synchronized void setProgress4(int progress4) {
        if (progress4 < 0) {
            this.progress4 = 0;
        }
        if (progress4 > max) {
            this.progress4 = max;
        }
        if (progress4 <= max && progress4 >= 0) {
            this.progress4 = progress4;
        }
    }
}
