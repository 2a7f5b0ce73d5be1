/*
 * Draws four point bitmaps near the left and right edges of the view, two rows per side. Each
 * point slides vertically with its own progress value and is drawn with its own alpha and an
 * optional tint. The progress setters remap a raw input instead of clamping it: 3 or less becomes
 * 0, 94 or more becomes max, and values in between become (p-2)*1.07 rounded by Math.rint. onDraw
 * takes its geometry from a 720-wide, 1920-tall design and uses the height of the text "00" as a
 * margin. It inverts each 0..99 step, so larger values sit higher. Call setMax before setting 94
 * or more, since that branch copies the current max.
 */
package com.selrilia.air.drawview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.ui.common.image.BitmapScaler;

import com.selrilia.teldevio428.R;

public class RectMainPointBarNew extends View {

	private int textColor;
	private float textSize;
	private int rectColor;
	private int processColor;
	private final Paint paint = new Paint();
	private int max;
	private int progress;
	private int progress2;
	private int progress3;
	private int progress4;
	
	/**
	 * Opacity for each point, passed to Paint.setAlpha just before that point is drawn. 255 is
	 * opaque. The setters store any int without a range check.
	 */
	private int alpha1 = 255;
	private int alpha2 = 255;
	private int alpha3 = 255;
	private int alpha4 = 255;
	/**
	 * A nonzero value makes onDraw tint the point bitmaps with a SRC_IN filter.
	 */
	private int barColor = 0;
    
	
	public RectMainPointBarNew(Context context) {
		this(context, null);
	}

	public RectMainPointBarNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RectMainPointBarNew(Context context, AttributeSet attrs, int defStyle) {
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
	public synchronized int getAlpha1() {
		return alpha1;
	}
	public synchronized int getAlpha2() {
		return alpha2;
	}
	public synchronized int getAlpha3() {
		return alpha3;
	}
	public synchronized int getAlpha4() {
		return alpha4;
	}
	
	public synchronized int getBarColor() {
		return barColor;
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
		// Half the view width. It scales the text size, the point size and the row nudge.
		int radius = this.getWidth() / 2;
		int TextCenter = this.getHeight() / 2;
		
		// setColor also resets the paint's alpha to opaque. So the alpha left from the last point
		// of the previous draw does not carry into this one.
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// Recomputed on each draw, replacing any value from setTextSize. Integer math gives 52 for
		// a 720-wide view and 78 for a 1080-wide view.
		textSize = 52*radius/360;
		Rect mRect = new Rect();
		 /**
		  * 定义一个默认的画笔的文字大小，以确定Rect的高度
		  */
		paint.setTextSize(textSize);
        // Only the height of "00" at that size is used. It serves as a vertical margin around the
        // points.
        paint.getTextBounds("00", 0, 2, mRect);
        
		/**
		 * 左侧指示点的基准X
		 */
		float leftX = 60*width/720f;
		/**
		 * 站在View左上角的角度计算出的
		 */
		float Xc = width - leftX;
		/**
		 * Yc
		 */
		float Yc = 64*height/1920f;
		/**
		 * 第二根线的起始Y
		 */
		float yd1_2 = 420*height/1920f/2 + Yc - height*3/1920f;
		// yd1_2 reduces to Yc + 207*height/1920. For a 1920-tall view, Yc is 64 and yd1_2 is 271,
		// so the travel is 207 minus the height of "00".
		float YdifBarShow = yd1_2 - Yc - mRect.height();  //白色和黑色应有差
		
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		
		paint.setStyle(Paint.Style.STROKE);
		
		/**
		 * 动画绘制范围
		 */
		float Ywhite = progress / (float)max * 99;
		float Y2white = progress2 / (float) max * 99;
		float Y3white = progress3 / (float) max * 99;
		float Y4white = progress4 / (float) max * 99;
		
		// Inverted after truncation. Progress equal to max gives 0 and puts a point at its row
		// start. Progress 0 gives 99 and the full travel below the row start.
		int bwhite = 99-(int) Ywhite;
		int b2white = 99-(int) Y2white;
		int b3white = 99-(int) Y3white;
		int b4white = 99-(int) Y4white;
		
		Bitmap logo  = BitmapFactory.decodeResource(getResources(), R.drawable.point1_green);
		Bitmap logo1 = BitmapFactory.decodeResource(getResources(), R.drawable.point_green);
		// The color filter is set only when barColor is nonzero, and it stays on the shared paint
		// for later draws.
		if(barColor != 0){

	    	/*** 当paint着色时对于小图标的颜色进行更改    对画笔进行着色    ****/
	    	PorterDuffColorFilter lightingColorFilterU = new PorterDuffColorFilter(barColor, PorterDuff.Mode.SRC_IN);
			paint.setColorFilter(lightingColorFilterU);
		}
		
		

    	//NO.1
    	float xswidth = 13*radius/384;
		// With radius 360, integer division gives a point size of 13*360/384 = 12 by 15*360/384 =
		// 14.
		float xlenth = 15*radius/384;
		// The row nudge: 6 pixels at radius 360. The upper row moves up by it and the lower row
		// moves down by it.
		float diffwidth = 6*radius/360;
		Bitmap scaledLogo1 = BitmapScaler.scale(logo1,xswidth,xlenth);
		Bitmap scaledLogo = BitmapScaler.scale(logo,xswidth,xlenth);
		
		// Decoded only for its width, which sets how far right of Xc the right-column points are
		// drawn.
		Bitmap sharpBarBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.sharpbar);
		
		paint.setAlpha(alpha1);
		// Places the left points so that their right edge ends at leftX.
		float pointLeftX = leftX-xswidth;
		// Half the text height is added as a whole number of pixels, because mRect.height()/2 uses
		// integer division.
		canvas.drawBitmap(scaledLogo1, pointLeftX,  mRect.height()/2 + Yc - diffwidth + (bwhite*YdifBarShow/99), paint);
		//NO.2
		paint.setAlpha(alpha2);
		// The lower-left point starts from yd1_2 and is pushed down by diffwidth.
		canvas.drawBitmap(scaledLogo1, pointLeftX,  mRect.height()/2 + yd1_2 + diffwidth + (b2white*YdifBarShow /99) ,paint );
		
		//NO.3
		paint.setAlpha(alpha3);
		// The right-upper point uses point1_green and follows progress3.
		canvas.drawBitmap(scaledLogo, sharpBarBitmap.getWidth() + Xc, Yc +mRect.height()/2 -diffwidth + (b3white*YdifBarShow/99), paint);
		//NO.4
		paint.setAlpha(alpha4);
		// The right-lower point follows progress4 from the second row start.
		canvas.drawBitmap(scaledLogo, Xc+sharpBarBitmap.getWidth(),yd1_2+  mRect.height()/2 +diffwidth + (YdifBarShow*b4white /99),paint);

		// Only the decoded point_green bitmap is released here. Every resource is decoded again on
		// each draw.
		if (logo1 !=null && !logo1.isRecycled()){
			logo1.recycle();
		}
	}

	public synchronized void setAlpha1(int alpha1) {
		this.alpha1 = alpha1;
	}
	public synchronized void setAlpha2(int alpha2) {
		this.alpha2 = alpha2;
	}
	public synchronized void setAlpha3(int alpha3) {
		this.alpha3 = alpha3;
	}
	
	public synchronized void setAlpha4(int alpha4) {
		this.alpha4 = alpha4;
	}
	public synchronized void setBarColor(int barColor) {
		this.barColor = barColor;
	}
	/**
	 * Rejects only negative values. Stored progress keeps its value, and only the 94-or-more
	 * branch of the progress setters reads max.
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
	 * Examples: 2 stores 0. 4 gives 2.14 and stores 2. 50 gives 51.36 and stores 51. 93 gives
	 * 97.37 and stores 97. 120 stores max. Negative inputs fall into the first branch and store 0.
	 */
	public synchronized void setProgress(int progress) {
		if(progress <= 3){
			progress = 0;
			this.progress =  progress;
		}else if(progress >=94){
			this.progress =  max;
		}else{
			this.progress = (int) Math.rint((progress-2)*1.07);
			// Logs the raw input, not the stored result.
			Log.e("转化", ""+progress);
		}
		
	}
	
	
	/**
	 * Same remapping as setProgress, for the left lower point.
	 */
	public synchronized void setProgress2(int progress) {
		if(progress <= 3){
			progress = 0;
			this.progress2 =  progress;
			
		}else if(progress >=94){
			this.progress2 =  max;
		}else{
			this.progress2 = (int) Math.rint((progress-2)*1.07);
			Log.e("转化", ""+progress);
		}
	}
	/**
	 * Same remapping, for the right upper point.
	 */
	public synchronized void setProgress3(int progress) {
		if(progress <= 3){
			progress = 0;
			this.progress3 =  progress;
			
		}else if(progress >=94){
			this.progress3 =  max;
		}else{
			this.progress3 = (int) Math.rint((progress-2)*1.07);
			Log.e("转化", ""+progress);
		}
	}
	/**
	 * Same remapping, for the right lower point.
	 */
	public synchronized void setProgress4(int progress) {
		if(progress <= 3){
			progress = 0;
			this.progress4 =  progress;
			
		}else if(progress >=94){
			this.progress4 =  max;
		}else{
			this.progress4 = (int) Math.rint((progress-2)*1.07);
			Log.e("转化", ""+progress);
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
