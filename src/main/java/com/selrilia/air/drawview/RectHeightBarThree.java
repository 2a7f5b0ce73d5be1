/*
 * Draws four marker bitmaps whose vertical positions follow four progress values, on a layout
 * designed for 1080 by 1016 with width and height scaled separately. Construction reads the
 * progress color, the text color and max (default 99) from the RoundProgressBar styleable, and
 * fixes the marker size from a third of the screen width. The setters clamp progress into 0..max.
 * onDraw maps each value to a 0..99 step, adds that many 99ths of the travel to the row top, and
 * draws the left and right markers. Call setMax first, since it leaves stored progress untouched.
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

/**
 自绘柱体
 */
public class RectHeightBarThree extends View {

	private int textColor;
	private float textSize;
	private int rectColor;
	private int processColor;
	private final Paint paint = new Paint();
	/**
	 * Divisor for every progress value in onDraw. Defaults to 99 from the styleable.
	 */
	private int max;
	private int progress;
	private int progress2;
	private int progress3;
	private int progress4;
	
	/**
	 * A third of the screen width in whole pixels, fixed at construction. It sizes the markers
	 * whatever size the view itself has.
	 */
	private final int screenThirdWidth ;
	public RectHeightBarThree(Context context) {
		this(context, null);
	}

	public RectHeightBarThree(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RectHeightBarThree(Context context, AttributeSet attrs, int defStyle) {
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
		// Writes the measured size to standard output on every draw.
		System.out.println("GM屏高："+height);
		float width = this.getWidth() ;
		System.out.println("GM屏宽:"+width);
		
		//适配屏幕
		float Xscale = width/1080f;
		// The two factors are independent, so a view that is not in 1080:1016 proportion stretches
		// the layout. For a 540 by 1016 view, Xc becomes 249 while Yc stays 148.
		float Yscale = height /1016f;
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		// Row tops sit at 148 and 680 design units and the column left edges at 498 and 549, each
		// converted by its own axis factor.
		float Xc = 498*Xscale;
		float Yc = 148*Yscale;
		float YcBottom = 680*Yscale;
		float XcRight = Xscale*549;
		float YdifBarShow = Yscale*174;  //白色和黑色应有差
		
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		
		// Progress is mapped to 0..99 and truncated to int, so each marker moves in whole steps of
		// YdifBarShow/99.
		float Ywhite = progress / (float)max * 99;
		float Y2white = progress2 / (float) max * 99;
		float Y3white = progress3 / (float) max * 99;
		float Y4white = progress4 / (float) max * 99;
		
		// With max 0, the clamped progress is 0, 0/0f is NaN, and the cast gives 0, so the marker
		// stays at its row top.
		int bwhite = (int) Ywhite;
		int b2white = (int) Y2white;
		int b3white = (int) Y3white;
		int b4white = (int) Y4white;
		
		Bitmap logo=BitmapFactory.decodeResource(getResources(),R.drawable.h_bar_left_g);
		Bitmap logo2=BitmapFactory.decodeResource(getResources(),R.drawable.h_bar_right_g);
		/**
		 * 黑线的大小
		 */
		float xswidth = 31*screenThirdWidth/384;
		// Integer division comes first. A 1080-wide screen gives a third of 360, so 31*360/384 =
		// 29 and 16*360/384 = 15.
		float xlenth = 16*screenThirdWidth/384;
		Bitmap scaledLogo = BitmapScaler.scale(logo,xswidth,xlenth);
		Bitmap scaledLogo2 = BitmapScaler.scale(logo2,xswidth,xlenth);
		// A larger progress adds a larger offset, so the marker draws lower. At max the offset is
		// the whole 174*Yscale.
		canvas.drawBitmap(scaledLogo, Xc, Yc + (bwhite*YdifBarShow/99), paint);
		canvas.drawBitmap(scaledLogo, Xc, YcBottom + (b2white*YdifBarShow /99), paint);
		
		// The right column draws the second bitmap for progress3 and progress4.
		canvas.drawBitmap(scaledLogo2, XcRight, Yc  + (b3white*YdifBarShow /99), paint);
		canvas.drawBitmap(scaledLogo2, XcRight, YcBottom + (YdifBarShow*b4white /99), paint);
		// Only the decoded left bitmap is released. Both bitmaps are decoded again on every draw.
		if (logo !=null && !logo.isRecycled()){
			logo.recycle();
		}
	}

	/**
	 * Only negative values are rejected. Stored progress is not clamped again, so set this before
	 * the progress values.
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
	 * Clamps into 0..max. With max 99, an input of -1 stores 0 and 120 stores 99.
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
	 * Same clamping as setProgress, for the left lower marker.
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
