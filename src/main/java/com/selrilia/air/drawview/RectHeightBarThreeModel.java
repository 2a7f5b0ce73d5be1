/*
 * Draws four marker bitmaps positioned by four progress values on a 1080 by 1016 design layout,
 * scaled separately on each axis. The constructor reads the progress color, the text color and max
 * (default 99) from the RoundProgressBar styleable, and fixes the marker size from a third of the
 * screen width. The setters clamp progress into 0..max. onDraw maps each value to a 0..99 step,
 * subtracts it from 99 and adds that many 99ths of the travel to the row top. A full value
 * therefore sits at the row top and zero sits at the bottom of the travel. Set max before
 * progress, because setMax does not clamp stored values again.
 */
package com.selrilia.air.drawview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.ui.common.image.BitmapScaler;
import app.ui.util.ScreenUtil;

import com.selrilia.teldevio428.R;

public class RectHeightBarThreeModel extends View {

	private int textColor;
	private float textSize;
	private int rectColor;
	private int processColor;
	private final Paint paint = new Paint();
	/**
	 * Divisor for each progress value in onDraw. The styleable default is 99.
	 */
	private int max;
	/**
	 * Controls the left upper marker. progress2 is the left lower marker, progress3 the right
	 * upper marker and progress4 the right lower marker.
	 */
	private int progress;
	private int progress2;
	private int progress3;
	private int progress4;
	/**
	 * 三分之一的宽度
	 */
	private final int screenThirdWidth ;
	public RectHeightBarThreeModel(Context context) {
		this(context, null);
	}

	public RectHeightBarThreeModel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Missing attributes fall back to white, white and 99. The screen third is taken from the
	 * screen, not from the view's measured size.
	 */
	public RectHeightBarThreeModel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		
		/**
		 * Typed Array  类型数组
		 * 获取自定义属性,进行一系列初始化  
		 * 
		 */
		TypedArray mtypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);
		//进度颜色
		processColor = mtypedArray.getColor(1,
				Color.WHITE);
		//文字颜色
		textColor =  mtypedArray.getColor(6,
				Color.WHITE);

		//最大值
		max = mtypedArray.getInteger(0, 99); 

		//文字样式（读取后未使用）
		mtypedArray.getInt(5, 0);

		/** 
		 * mtypedArray.recycle–系统管理了TypedArray的共享池
		 * 
		 *  recycle会通知系统回收此mtypedArray。
		 * 所以假如你在别的地方还要引用mtypedArray，就会发生错误。
		 * 
		 */

		//释放资源

		mtypedArray.recycle();

		/**
		 *  createFromAsset(AssetManager mgr, String path)
		 *  从给定的路径中(assets目录下的路径),创建一个Typeface（结果未使用）
		 *  getAssets()  从应用程序的包中取得一个AssetManager实例
		 */
		Typeface.createFromAsset(this.getContext().getAssets(), "fonts/AVENGEANCE.ttf");
		/**
		 * 一共三分之一的的绘制区域
		 */
		screenThirdWidth = ScreenUtil.getScreenWidth(context)/3;
		
	}

	public synchronized int getMax() {
		return max;
	}

	public int getProcessColor() {
		return processColor;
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

	public int getRectColor() {
		return rectColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float height = this.getHeight() ;
		float width = this.getWidth() ;
		int TextCenter = this.getHeight() / 2;
		
		
		// The axis factors are separate, so a view with other proportions stretches the layout.
		// For a 1080 by 508 view, Yc becomes 74 while Xc stays 498.
		float Yscale = height /1016f;
		float Xscale = width /1080f;
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		
		// Column left edges at 498 and 549 and row tops at 148 and 680, all in design units.
		float Xc = 498*Xscale;
		float Yc = 148*Yscale;
		float YcBottom = 680*Yscale;
		float XcRight = Xscale*549;
		// Full travel of a marker below its row start. Larger progress draws higher.
		float YdifBarShow = Yscale*174;  //白色和黑色应有差
		
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		
		// Mapped to 0..99, truncated and inverted like the other template bars, so a higher value
		// is drawn higher. Example with max 99 and progress 33: 33.0 gives 66.
		float Ywhite = progress / (float)max * 99;
		float Y2white = progress2 / (float) max * 99;
		float Y3white = progress3 / (float) max * 99;
		float Y4white = progress4 / (float) max * 99;
		
		// Trace: progress 0 gives 99 and an offset of 174*Yscale, which is the bottom of the
		// travel. Progress equal to max gives 0, which is the row top. With max 0, the clamped
		// 0/0f is NaN and casts to 0, so the marker goes to the bottom.
		int bwhite = 99 - (int) Ywhite;
		int b2white = 99 - (int) Y2white;
		int b3white = 99 - (int) Y3white;
		int b4white = 99 - (int) Y4white;
		
		Bitmap logo=BitmapFactory.decodeResource(getResources(),R.drawable.h_bar_left);
		Bitmap logo2=BitmapFactory.decodeResource(getResources(),R.drawable.h_bar_right);
		
		// Integer division first. A 1080-wide screen gives a third of 360, so the marker is 29 by
		// 15 pixels.
		float xswidth = 31*screenThirdWidth/384;
		float xlenth = 16*screenThirdWidth/384;
		Bitmap scaledLogo = BitmapScaler.scale(logo,xswidth,xlenth);
		Bitmap scaledLogo2 = BitmapScaler.scale(logo2,xswidth,xlenth);
		// The left column draws progress on the upper row and progress2 on the lower row.
		canvas.drawBitmap(scaledLogo, Xc, Yc + (bwhite*YdifBarShow/99), paint);
		canvas.drawBitmap(scaledLogo, Xc, YcBottom + (b2white*YdifBarShow /99), paint);
		
		// The right column draws the second bitmap for progress3 and progress4.
		canvas.drawBitmap(scaledLogo2, XcRight, Yc  + (b3white*YdifBarShow /99), paint);
		canvas.drawBitmap(scaledLogo2, XcRight, YcBottom + (YdifBarShow*b4white /99), paint);

		// Only the decoded left bitmap is released. Both are decoded again on every draw.
		if (logo !=null && !logo.isRecycled()){
			logo.recycle();
		}
	}

	/**
	 * Rejects only negative values. Progress already stored keeps its value, even if it is above
	 * the new max.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("最大值max不能小于0");
		}
		this.max = max;
	}

	public void setProcessColor(int processColor) {
		this.processColor = processColor;
	}

	/**
	 * Clamps into 0..max. With max 99, an input of 200 stores 99 and an input of -3 stores 0.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}

		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
		}
	}
	
	
	/**
	 * Same clamping, for the left lower marker.
	 */
	public synchronized void setProgress2(int progress) {
		if (progress < 0) {
			progress = 0;
		}

		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress2 = progress;
		}
	}
	/**
	 * Same clamping, for the right upper marker.
	 */
	public synchronized void setProgress3(int progress) {
		if (progress < 0) {
			progress = 0;
		}

		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress3 = progress;
		}
	}
	/**
	 * Same clamping, for the right lower marker.
	 */
	public synchronized void setProgress4(int progress) {
		if (progress < 0) {
			progress = 0;
		}

		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress4 = progress;
		}
	}

	public void setRectColor(int rectColor) {
		this.rectColor = rectColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

}
