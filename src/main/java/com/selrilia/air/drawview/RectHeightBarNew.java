/*
 * Draws four small marker bitmaps on a layout designed for a 768 by 1280 view, and moves each
 * marker vertically according to its own progress value. The three-argument constructor reads the
 * progress color, the text color and max from the RoundProgressBar styleable, with max defaulting
 * to 99. The setters clamp each progress value into 0..max. onDraw turns each value into a whole
 * step from 0 to 99 and moves a marker down by that many 99ths of a fixed travel. Set max before
 * the progress values, because setMax leaves stored progress as it is, and no setter requests a
 * redraw.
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

import com.selrilia.teldevio428.R;

public class RectHeightBarNew extends View {

	private int textColor;
	private float textSize;
	private int rectColor;
	private int processColor;
	private final Paint paint = new Paint();
	/**
	 * Upper bound for all four progress values. onDraw divides by it, and setMax rejects only
	 * negative values.
	 */
	private int max;
	/**
	 * Controls the left column's upper marker. progress2 is the left lower marker, progress3 the
	 * right upper marker and progress4 the right lower marker, as placed in onDraw.
	 */
	private int progress;
	private int progress2;
	private int progress3;
	private int progress4;
	public RectHeightBarNew(Context context) {
		this(context, null);
	}

	public RectHeightBarNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * When an attribute is absent, the colors fall back to white and max falls back to 99. The
	 * typed array is recycled before the constructor returns.
	 */
	public RectHeightBarNew(Context context, AttributeSet attrs, int defStyle) {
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
		// Half the view width. It is used only to size the markers.
		int radius = this.getWidth() / 2;
		int TextCenter = this.getHeight() / 2;
		
		float Yscale = height /1280f ;
		float Xscale = width /768f;
		
		// The smaller factor keeps the 768 by 1280 layout in proportion inside the view. For a
		// 1080 by 1920 view the factors are 1.40625 and 1.5, so 1.40625 is used and Xc becomes
		// about 579.4.
		float scalen = Math.min(Xscale, Yscale);
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		// Design coordinates scaled by the one factor. Yc and YcBottom are the tops of the upper
		// and lower rows, and Xc and XcRight are the left edges of the two columns.
		float Xc = 412*scalen;
		float Yc = 358*scalen;
		float YcBottom = 812*scalen;
		float XcRight = 461*scalen;
		float YdifBarShow = scalen*174;  //白色和黑色应有差
		
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		
		// Progress is mapped to 0..99 and truncated; the offset is that many 99ths of the travel.
		// With max 99 and progress 50: 50.0, then bwhite 50, then an offset of 50*174*scalen/99,
		// about 87.9*scalen.
		float Ywhite = progress / (float)max * 99;
		float Y2white = progress2 / (float) max * 99;
		float Y3white = progress3 / (float) max * 99;
		float Y4white = progress4 / (float) max * 99;
		
		// With max 0, every progress is clamped to 0. Then 0/0f is NaN, and the int cast turns NaN
		// into 0, so each marker stays at the top of its row.
		int bwhite = (int) Ywhite;
		int b2white = (int) Y2white;
		int b3white = (int) Y3white;
		int b4white = (int) Y4white;
		
		Bitmap logo=BitmapFactory.decodeResource(getResources(),R.drawable.h_bar_left_g);
		Bitmap logo2=BitmapFactory.decodeResource(getResources(),R.drawable.h_bar_right_g);
		// Integer division happens before the float store. A 720-wide view gives radius 360, so
		// 31*360/384 = 29 and 16*360/384 = 15 pixels.
		float xswidth = 31*radius/384;
		float xlenth = 16*radius/384;
		Bitmap scaledLogo = BitmapScaler.scale(logo,xswidth,xlenth);
		Bitmap scaledLogo2 = BitmapScaler.scale(logo2,xswidth,xlenth);
		// Left column: progress sets the upper marker and progress2 the lower one. The offset is
		// added to y, so a larger value draws the marker lower.
		canvas.drawBitmap(scaledLogo, Xc, Yc + (bwhite*YdifBarShow/99), paint);
		canvas.drawBitmap(scaledLogo, Xc, YcBottom + (b2white*YdifBarShow /99), paint);
		
		// The right column uses the second bitmap for progress3 and progress4, with the same
		// offset rule.
		canvas.drawBitmap(scaledLogo2, XcRight, Yc  + (b3white*YdifBarShow /99), paint);
		canvas.drawBitmap(scaledLogo2, XcRight, YcBottom + (YdifBarShow*b4white /99), paint);

		// Only the decoded left bitmap is released here. Both resources are decoded again on every
		// draw.
		if (logo !=null && !logo.isRecycled()){
			logo.recycle();
		}
	}

	/**
	 * Zero is accepted. Progress values already stored are not clamped again to the new bound.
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
	 * Clamps into 0..max before storing. With max 99, an input of -5 stores 0 and 150 stores 99.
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
