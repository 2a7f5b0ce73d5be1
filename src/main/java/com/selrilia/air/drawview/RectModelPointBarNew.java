/*
 * Draws four marker images on two vertical tracks laid out in a 768×1280 reference frame scaled
 * uniformly to the view. Setters map a raw reading onto the stored scale, with cut-offs near both
 * ends. onDraw turns each stored value into a downward offset, where max sits at the top of the
 * 174-unit track and zero at its bottom. progress and progress2 place the left image in the upper
 * and lower rows, and progress3 and progress4 place the right image. Setters do not request a
 * redraw, so callers must invalidate the view afterward.
 */
package com.selrilia.air.drawview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selrilia.teldevio428.R;
import app.ui.common.image.BitmapScaler;

public class RectModelPointBarNew extends View{



    private final Paint paint;
    private int rectColor;
    private float textSize;
    private int max;
    /**
     * 当前进度
     */
    private int progress,progress2,progress3,progress4;

    /**
     * 进度的颜色
     */
    private int processColor;

    /**
     * 文字的颜色
     */
    private int textColor;

    public RectModelPointBarNew(Context context) {
        this(context, null);
    }
    public RectModelPointBarNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public RectModelPointBarNew(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		paint = new Paint();

        // Attributes are read by raw index: 0 for max (default 99), 1 for the process color and 6
        // for the text color (both default white). The array is recycled once read.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        processColor=mTypedArray.getColor(1, Color.WHITE);
        textColor=mTypedArray.getColor(6, Color.WHITE);
        max = mTypedArray.getInteger(0, 99);
        mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		int halfWidth = getWidth() / 2  ;

		// For a 1080×1920 view, min(1.40625, 1.5) gives 1.40625 as the factor for every reference
		// coordinate.
		float scale=Math.min((float)getWidth()/(float)768,(float)getHeight()/(float)1280);




		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true); // 抗锯齿

		// Reference coordinates: the rows start at y 358 and 812, the columns at x 412 and 461,
		// and each track is 174 units tall.
		float bar_y_top = 358*scale;
		float bar_y_centre = 812*scale;
		float bar_x_left =  412*scale;
		float bar_x_right = 461*scale;
		float bar_height = 174*scale;

		paint.setColor(0xffffffff);
		paint.setStrokeWidth(1); // 设置画笔的宽度
		paint.setAntiAlias(true); // 抗锯齿
		paint.setStyle(Paint.Style.STROKE);


		// Inverting puts a full value at offset 0. With max 99 and progress2 51, scaled2 is 51 and
		// inverted2 is 48. The (int) cast truncates.
		float scaled2 = (float)progress2/(float)max*(float)(99)  ;
		int inverted2 = 99 - (int)scaled2;

		float scaled3 = (float)progress3/(float)max*(float)(99);
		int inverted3 = 99 - (int)scaled3;

		float scaled4 = (float)progress4/(float)max*(float)(99);
		int inverted4 = 99 - (int)scaled4;

		Bitmap leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.h_bar_left);
		Bitmap rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.h_bar_right);

			// 整数除法后再转为浮点
			float w = halfWidth*31/384;
			// For width 1080, halfWidth 540 gives w = 16740/384 = 43 and h = 8640/384 = 22.
			float h = halfWidth*16/384;
			Bitmap newmap1 = BitmapScaler.scale(leftBitmap,w,h);
			Bitmap newmap2 = BitmapScaler.scale(rightBitmap,w,h);

		// Offset within the track: inverted 48 at scale 1 gives 48*174/99 ≈ 84.4, so the
		// upper-left marker's top edge lands near y 442.
		float temp= (99 - (int)((float)progress/(float)max*(float)99))*bar_height/(float)99;
		canvas.drawBitmap(newmap1,bar_x_left ,bar_y_top + temp, paint);
		temp= inverted2*bar_height/(float)99;
		canvas.drawBitmap(newmap1, bar_x_left, (bar_y_centre + temp), paint);
		temp= inverted3*bar_height/(float)99;
		canvas.drawBitmap(newmap2, bar_x_right, (bar_y_top + temp), paint);
		temp=  (bar_height* (float)inverted4/(float)99);
		canvas.drawBitmap(newmap2, bar_x_right, (bar_y_centre + temp), paint);

		if(leftBitmap != null && !leftBitmap.isRecycled())
			leftBitmap.recycle();

	}
    /**
     * 获取进度的最大值.需要同步
     */
    public synchronized int getMax() {
        return max;
    }
    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     */
    public synchronized void setProgress(int progress) {
		// Values of 3 or less store 0, 94 or more store max, and 4..93 map to rint((p-2)*1.07).
		// For example, 4 gives 2.14 → 2, 50 gives 51.36 → 51 and 93 gives 97.37 → 97. The mapped
		// value is not compared with max.
		if(progress<=3) {
			this.progress = 0;
		}
        else if(progress>=94) {
			this.progress=max;
		}
        else {
			this.progress = (int)Math.rint((double)(progress-2)*1.07);
			// Logs the raw argument at error level, not the stored value.
			Log.e("转化",""+progress);
		}

    }
    /**
     * Same mapping, for the lower-left marker.
     */
    public synchronized void setProgress2(int progress2) {
		if(progress2<=3) {
			this.progress2 = 0;
		}
		else if(progress2>=94) {
			this.progress2 = max;
		}
        else {
			this.progress2 = (int)Math.rint((double)(progress2-2)*1.07);
			Log.e("转化",""+progress2);
		}

    }
    /**
     * Same mapping, for the upper-right marker.
     */
    public synchronized void setProgress3(int progress3) {
		if(progress3<=3) {
			this.progress3 = 0;
		}
		else if(progress3>=94) {
			this.progress3=max;
		}
        else{
			this.progress3 = (int)Math.rint((double)(progress3-2)*1.07);
			Log.e("转化",""+progress3);
		}
    }
    /**
     * Same mapping, for the lower-right marker.
     */
    public synchronized void setProgress4(int progress4) {
		if(progress4<=3) {
			this.progress4 = 0;
		}
		else if(progress4>=94) {
			this.progress4=max;
		}
        else {
			this.progress4 = (int)Math.rint((double)(progress4-2)*1.07);
			Log.e("转化",""+progress4);
		}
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




    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Changing max leaves stored progress values as they are; only later setter calls and
        // draws use the new bound.
        if (max < 0) {
            throw new IllegalArgumentException("最大值max不能小于0");
        }
        this.max = max;
    }

    public int getRectColor() {
        return rectColor;
    }

    public void setRectColor(int rectColor) {
        this.rectColor = rectColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setProcessColor(int processColor) {
        this.processColor = processColor;
    }

    public int getProcessColor() {
        return processColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

}
