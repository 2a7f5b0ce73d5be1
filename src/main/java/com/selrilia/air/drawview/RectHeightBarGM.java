/*
 * Draws four marker bitmaps whose heights follow four progress values, on a 1080×1016 layout
 * stretched separately along each axis to fit the view. Marker size is fixed in the constructor
 * from a third of the screen width, not from the view size. Zero progress puts a marker on its
 * base row and full progress puts it 174 layout units lower, scaled by height. The synchronized
 * setters keep every value within 0..max.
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
import app.ui.util.ScreenUtil;

import com.selrilia.teldevio428.R;

/**
 * Draws four bar markers whose vertical position follows the progress values
 */

public class RectHeightBarGM extends View {
    /**
     * A third of the value ScreenUtil.getScreenWidth returns, taken once in the constructor.
     * onDraw computes the marker size from it, so resizing the view does not change the markers.
     */
    private final int unitSize;
    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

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

    public RectHeightBarGM(Context context) {
        this(context, null);
    }

    public RectHeightBarGM(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectHeightBarGM(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        processColor = a.getColor(1, Color.WHITE);
        textColor = a.getColor(6, Color.WHITE);
        max = a.getInteger(0, 99);
        // 文字样式（读取后未使用）
        int style = a.getInt(5, 0);
        // 回收
        a.recycle();
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/AVENGEANCE.ttf");
        int statusWidth = ScreenUtil.getScreenWidth(context);
        unitSize = statusWidth/3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        System.out.println("GM屏高："+height);
        float width = getWidth();
        System.out.println("GM屏宽:"+width);
        // x and y scale separately, so a view whose aspect ratio is not 1080:1016 stretches the
        // layout. For example, a 540×1016 view halves the x positions and keeps the y positions.
        float fitSizeX = width / 1080f;
        float fitSizeY = height / 1016f;
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        // Base corners in layout units: left column at x 498, right column at x 549, top row at y
        // 148, bottom row at y 680.
        float positionX = 498 * fitSizeX;
        float positionY = 148* fitSizeY;
        float positionX3 = 498* fitSizeX;
        float positionY3 = 680* fitSizeY;
        float positionX2 = 549* fitSizeX;
        float positionY2 = 148* fitSizeY;
        float positionX4 = 549* fitSizeX;
        float positionY4 = 680* fitSizeY;
        // The band height scales with the view height only.
        float textUnitWidth = 174* fitSizeY;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        // With max 99 and progress 33 this gives 33, an offset of 33 × 174 / 99 = 58 units times
        // fitSizeY. With max 0 the result is NaN, which casts to 0, so the marker stays on its
        // base row.
        int mArea1 = (int) ((float) progress / max * 99f);
        int mArea2 = (int) ((float) progress2 / max * 99f);
        int mArea3 = (int) ((float) progress3 / max * 99f);
        int mArea4 = (int) ((float) progress4 / max * 99f);

        Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.h_bar_left_g);
        Bitmap baseBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.h_bar_right_g);
        // Integer division runs before the conversion. A 1080 px screen gives unitSize 360, then
        // 11160 / 384 = 29 and 5760 / 384 = 15, so the marker is 29×15 px.
        float trueWidth = unitSize*31/384;
        float trueHeight = unitSize*16/384;
        Bitmap baseScaleBitmap = BitmapScaler.scale(baseBitmap, trueWidth, trueHeight);
        Bitmap baseScaleBitmap3 = BitmapScaler.scale(baseBitmap3, trueWidth, trueHeight);
        // progress and progress2 place the left bitmap at the top and bottom rows, and progress3
        // and progress4 place the right bitmap.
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
     * A negative max throws. Stored progress is not clamped again, so it can exceed a lowered max
     * and push its marker past its band.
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
     * Clamps into 0..max before a single store: −5 stores 0 and max + 10 stores max. No redraw is
     * requested, so the caller has to invalidate.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        progress = progress > max ? max : progress;
        this.progress = progress;
    }

    /**
     * Clamps the same way as setProgress, for the bottom-left marker.
     */
    public synchronized void setProgress2(int progress2) {
        if (progress2 < 0) {
            progress2 = 0;
        }
        progress2 = progress2 > max ? max : progress2;
        this.progress2 = progress2;
    }

    /**
     * Clamps the same way as setProgress, for the top-right marker.
     */
    public synchronized void setProgress3(int progress3) {
        if (progress3 < 0) {
            progress3 = 0;
        }
        progress3 = progress3 > max ? max : progress3;
        this.progress3 = progress3;
    }

    /**
     * Clamps the same way as setProgress, for the bottom-right marker.
     */
    public synchronized void setProgress4(int progress4) {
        if (progress4 < 0) {
            progress4 = 0;
        }
        progress4 = progress4 > max ? max : progress4;
        this.progress4 = progress4;
    }
}
