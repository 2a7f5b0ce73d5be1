/*
 * Draws a ring with a progress arc over it and a "Sensitivity" caption below, all sized from the
 * view's dimensions on each draw. setProgress clamps its value into 0..max and requests a redraw.
 * onDraw then sweeps the arc clockwise from the top by progress/max of a full turn.
 */
package com.selrilia.air.drawview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;


import com.selrilia.teldevio428.R;

public class RoundProcessBar extends View {

	private final Paint paint = new Paint();
	private final Typeface typeface = Typeface.createFromAsset(getContext()
			.getAssets(), "fonts/AVENGEANCE.ttf");

	private float roundWidth;
	private int roundColor;
	private int roundProcessColor;
	private int textColorP;
	private int progress;
	private int max;
	private float textSize;
	private float textSizeP;

	public RoundProcessBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProcessBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(2, getResources().getColor(
				R.color.mycolor_grey));
		// Attribute 2 is the ring colour (default from the grey colour resource), 3 the arc
		// colour, 7 the text colour, and 0 the max, which defaults to 220.
		roundProcessColor = mTypedArray.getColor(3, Color.GREEN);
		textColorP = mTypedArray.getColor(7, Color.WHITE);
		max = mTypedArray.getInteger(0, 220);
		mTypedArray.getInt(5, 0);
		mTypedArray.recycle();
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public int getRoundColor() {
		return roundColor;
	}

	public int getRoundProcessColor() {
		return roundProcessColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public int getTextColor_P() {
		return textColorP;
	}


	public float getTextSize() {
		return textSize;
	}

	public float getTextSize_P() {
		return textSizeP;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Positions come from a 1280 by 688 reference in integer math. The ring is centred
		// horizontally on centre_x and vertically on sensyY.
		int centre_x = getWidth() *643/1280 ; // 获取圆心的x坐标
		int centre_y = getHeight() * 318/688; // 获取圆心的y坐标
		int sensyX = getWidth()*638/1280;
		int sensyY = getHeight()*324/688;

		float psiFontSize = 22F * centre_x
				/ 360;
		// textSize, textSizeP and roundWidth are recomputed on every draw, so values given to
		// their setters are replaced by the next frame.
		textSize = 50F * centre_x / 360;
		textSizeP = psiFontSize;
		roundWidth = 12F * centre_x / 320 ;	
		
		// Subtracting half the stroke keeps the ring's outer edge at 105/320 of sensyY. For
		// example, sensyY 324 and roundWidth 12 give 106.3 - 6 = 100.3.
		float radius = 105F * sensyY / 320 - roundWidth / 2;// 获取半径
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		RectF oval = new RectF(centre_x - radius, sensyY - radius, centre_x
				+ radius, sensyY + radius); // 用于定义的圆弧的形状和大小的界限
		// The ring, then the progress arc over it from the top; the label below keeps the ring colour.
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(roundProcessColor);
		// Progress 110 of 220 sweeps 180 degrees clockwise from the top.
		canvas.drawArc(oval, -90, 360F * progress / max, false, paint);
		paint.setColor(roundColor);

		paint.setStrokeWidth(0);
		// The caption size is capped at 30 px. The caption is centred on sensyX by its measured
		// width and placed 41/20 of textSize below the ring centre.
		float fontSize = Math.min(30F, psiFontSize);
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface);
		String strSensy = "Sensitivity";
		float fontWidth = paint.measureText(strSensy);
		canvas.drawText("Sensitivity", sensyX - fontWidth / 2,
				sensyY + textSize * 41F / 20,
				paint);
		}

	/**
	 * Rejects negative values and, unlike setProgress, does not request a redraw.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("最大值max不能小于0");
		}
		this.max = max;
	}

	/**
	 * Clamps against the current max, so set the max first; for example, 250 with a max of 220 is
	 * stored as 220.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		this.postInvalidate();
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}

	public void setRoundProcessColor(int roundProcessColor) {
		this.roundProcessColor = roundProcessColor;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setTextColor_P(int textColor) {
		this.textColorP = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTextSize_P(float textSize) {
		this.textSizeP = textSize;
	}
}
