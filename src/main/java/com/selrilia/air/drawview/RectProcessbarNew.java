/*
 * Draws a framed panel with four numeric readouts that slide vertically, a central pressure value,
 * and small bar markers that follow each readout. Progress values arrive through synchronized
 * setters. Public static flags and states, written from outside this class, choose for each
 * readout between a red, white or "no signal" rendering. onSizeChanged has to run before onDraw,
 * because it creates the text paint and the gradient that onDraw uses. Each onDraw shifts the
 * gradient and schedules another draw 80 ms later, so the view keeps redrawing itself and picks up
 * new values without the setters invalidating it.
 */
package com.selrilia.air.drawview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.ui.common.image.BitmapScaler;
import app.ble.protocol.BleState;
import app.protocol.frame.FrameCodec;
import app.ui.util.FeatureChecker;
import app.ui.util.HexUtil;

import com.selrilia.teldevio428.R;

/**
 * 矩形圆角外框
 */

public class RectProcessbarNew extends View {
	private final int style;
	private float textSize;
	private int rectColor;
	private int processColor;
	private int textColor;
	private int progress;
	private int progress_press;
	private int max;
	private final Paint paint = new Paint();
	private Paint textPaint;
	public static boolean limitReached = false;
	public static boolean flowFirst = false;
	public static boolean flowSecond = false;
	public static boolean flowThird = false;
	public static boolean flowFourth = false;
	private int progress2=0;
	private int progress3=0;
	private int progress4=0;
	private int customColor;
	/**
	 * Copy of progress taken during a draw. The "psi" label check reads it before it is refreshed,
	 * so that check sees the previous draw's value, or 0 before the first draw.
	 */
	private int shownProgress;
	private LinearGradient gradient;// 创建 线性渐变
	/**
	 * Horizontal shift of the gradient. Each draw advances it, and it wraps back by twice the view
	 * width.
	 */
	private int shaderOffset;
	/**
	 * When set, the matching readout shows "no signal" in place of its number and its bar marker
	 * is skipped. These flags are static, so every instance shares them.
	 */
	public static boolean noSignalFirst = false;
	public static boolean noSignalSecond = false;
	public static boolean noSignalThird = false;
	public static boolean noSignalFourth = false;
	// 无信号状态，绘制数字变成“-”
	public static boolean showDashes = false;
	/**
	 * Per-readout state. A value of 1 draws the readout, its marker and its no-signal text in red,
	 * and 0 draws them in white with the plain bar.
	 */
	public static int stateFirst = 0;
	public static int stateSecond = 0;
	public static int stateThird = 0;
	public static int stateFourth = 0;
	/**
	 * Colour of the "--" shown while showDashes is set: 0 gives white, 1 gives red, and any other
	 * value keeps the custom colour.
	 */
	public static int colorState = 0;

	private final Typeface typeface;

	/**
	 * Width that drives the gradient animation; it is set in onSizeChanged.
	 */
	private int viewWidth;

	public RectProcessbarNew(Context context) {
		this(context, null);
	}

	public RectProcessbarNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RectProcessbarNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Attributes are read by index from the RoundProgressBar styleable: 1 is the bar colour, 6
		// the text colour, 0 the max (default 99) and 5 the style (default 0). Only style 0 draws
		// the central value and its labels.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值
		processColor = mTypedArray.getColor(1, Color.WHITE);
		textColor = mTypedArray.getColor(6, Color.WHITE);
		max=mTypedArray.getInteger(0,99);
		style = mTypedArray.getInt(5, 0);
		customColor = FeatureChecker.getInt(getContext(), "myColor", "xColor");
		mTypedArray.recycle();

		typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AVENGEANCE.ttf");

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

	public synchronized int getProgress2() {return progress2;}
	public synchronized int getProgress3() {return progress3;}
	public synchronized int getProgress4() {return progress4;}
	public synchronized int getProgress_press() {return progress_press;	}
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
		// A non-null BleState.ledColors replaces the stored colour with its first entry on every
		// draw.
		int[] colors = BleState.ledColors;
		if (colors!= null) {
				customColor = colors[0];
		}
		float Height = getHeight();//获取View的高
		float Width = getWidth();//获取View的宽
		final int centre_x = getWidth() / 2; // 获取圆心的x坐标
		final int centre_y = getHeight() / 2; // 获取圆心的y坐标
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		Rect rect = new Rect();

		// Layout is expressed against a 720 by 1920 reference and scaled to the real size. For
		// example, at 1080 by 1920 the left margin is 90, the right edge 990, the top margin 64
		// and the frame 420 tall.
		float rectLeftMargin = 60.0F * Width / 720.0F;
		float rectTopMargin = 64.0F * Height / 1920.0F;
		 // 左上圆角半径
		float radiusLT = centre_x * 60
				/ 320;
		 //右上圆角半径
		float radiusRT = centre_x * 57
				/ 360;
		float rectRightMargin;
		 //矩形框的右边距
		rectRightMargin = Width - rectLeftMargin;

		// Frame height and the y of the horizontal divider. At a height of 1920, startPoint = 210
		// + 64 - 3 = 271, which splits the frame into a top pair and a bottom pair of readouts.
		float rectHeight = 420.0F * Height / 1920.0F;
		float rectWidth = rectRightMargin - rectLeftMargin;
		// 水平线的纵坐标
		float startPoint = rectHeight / 2.0F + rectTopMargin - Height * 3.0F / 1920.0F;

		// Also truncated integer math, so centre_x 540 gives 78. The field is overwritten here on
		// every draw, so a value passed to setTextSize lasts only until the next frame.
		textSize = centre_x * 52
				/ 360;
		int pressLabelFontSize = centre_x * 22 / 360;
		paint.setTextSize(textSize);
		// The height of "99" at the readout size bounds the travel. split is how far a readout
		// moves between progress 0 and max, so at max a top readout's baseline sits paddingNum
		// above the divider.
		paint.getTextBounds("99" , 0, 2, rect);
		// 数值随进度移动的范围
		float split = startPoint - rectTopMargin - rect.height();
		// Small gap, centre_x*6/360 (9 when centre_x is 540). It pads the readouts and is the
		// height of the bar markers.
		float paddingNum = centre_x * 6 / 360;
		Bitmap sharpBarBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sharpbar);

		Bitmap horizationbarBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.horizationbar);

		 Bitmap middleBitmap= BitmapFactory.decodeResource(
		 getResources(),
		 R.drawable.center_psi);

		// The horizontal bar spans the frame plus one vertical bar width, so it reaches across the
		// right bar drawn at rectRightMargin.
		float horizationbarWidth = rectWidth + sharpBarBitmap.getWidth();
		Bitmap resizeBitmap = BitmapScaler.scale(horizationbarBitmap,
				horizationbarWidth, horizationbarBitmap.getHeight());// 水平线宽度
		Bitmap resizeBitmapY = BitmapScaler.scale(sharpBarBitmap,
				sharpBarBitmap.getWidth(), rectHeight);// 垂直线高度
		canvas.drawBitmap(resizeBitmapY, rectLeftMargin, rectTopMargin, paint);
		canvas.drawBitmap(resizeBitmapY, rectRightMargin, rectTopMargin, paint);
		canvas.drawBitmap(resizeBitmap, rectLeftMargin, startPoint,
				paint);
		// 水平线的中点
		float barCentreX = horizationbarWidth / 2.0F + rectLeftMargin;
		 canvas.drawBitmap(middleBitmap, barCentreX - middleBitmap.getWidth()/2 , startPoint - middleBitmap.getHeight()/2,paint);
		 
		 // Three quarters of the central image's height becomes the text size of the central
		 // value.
		 float sensy = middleBitmap.getHeight()*3/4;
		Matrix matrix = new Matrix();
		// 移动Matrix
		shaderOffset += viewWidth / 150;
		if (shaderOffset > viewWidth * 2)
			shaderOffset -= viewWidth * 2;
		matrix.setTranslate(shaderOffset, 0);
		// 设置Matrix
		gradient.setLocalMatrix(matrix);
		// Schedules the next frame. This self-repeating redraw animates the gradient and shows new
		// progress values.
		postInvalidateDelayed(80);
		textPaint.setStrokeWidth(0F);
		textPaint.setColor(Color.GREEN);
		textPaint.setTextSize(sensy);
		textPaint.setTypeface(typeface);
		textPaint.setColor(customColor);
		textPaint.setAntiAlias(true);
		 // 特定模式下数字使用渐变着色
		if( FrameCodec.defaultMode == 0x33 ){
		textPaint.setShader(gradient);
		}else{
		 textPaint.setShader(null);
		}
		// Dividing by 220 and multiplying back yields the pressure value itself, truncated to int;
		// for example, 57 stays 57.
		int psi = (int) ((progress_press / 220F) * 220F);
		String strPsi = psi + "";
		// The number's bounds stay in rect. Below, they place the "psi" label at its right edge
		// and size that label to half the number's height.
		textPaint.getTextBounds(strPsi, 0, strPsi.length(), rect);

		if(psi >= 0 && style == 0){
			if( showDashes ){
				switch (colorState) {
				case 0:
					textPaint.setColor(Color.WHITE);
					break;
				case 1:
					textPaint.setColor(Color.RED);
					break;

				default:
					break;
				} 
				// The dashes are placed using the width of the measured number, shifted 6 px
				// further left.
				canvas.drawText("--", barCentreX - rect.width() / 2 - 6.0F, rect.height() / 2 + startPoint, textPaint);
			}else{
				canvas.drawText(psi + "", barCentreX  - rect.width() / 2, rect.height() / 2
						+ startPoint, textPaint);
			}
		 }

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(0F);
		paint.setTextSize(rect.height()/2);
		paint.setTypeface(typeface);		
		// shownProgress is refreshed only further down, so this check uses the value copied on the
		// previous draw.
		if(shownProgress >= 0 && style == 0){
			canvas.drawText("psi", rect.width()/2 + barCentreX, rect.height()/2
			+ startPoint, paint);
			paint.setTextSize(textSize*8/16);
			paint.getTextBounds("Sensitivity", 0, 11, rect);
			paint.setColor(Color.GRAY);
			// The caption sits at 101/160 of the view height and is shifted left by 11/20 of its
			// measured width.
			canvas.drawText("Sensitivity", barCentreX - rect.width()*11/20, getHeight()*101/160, paint);
		 }
		// 绘制数值
		paint.setStrokeWidth(0F);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);

		// Snapshots of the four progress values. The shown number is 99 minus progress, so with
		// the default max of 99, progress 0 shows 99 at the top of its travel and progress 99
		// shows 0 at the bottom.
		shownProgress = progress;
		int shownProgress2 = progress2;
		int shownProgress3 = progress3;
		int shownProgress4 = progress4;
		String firstText = HexUtil.formatInt(99 - shownProgress);
		String secondText = HexUtil.formatInt(99 - shownProgress2);
		String thirdText = HexUtil.formatInt(99 - shownProgress3);
		String fourthText = HexUtil.formatInt(99 - shownProgress4);
		String padding = "00";
		// "00" is measured whole, so a readout that formats to more than 2 characters (a progress
		// below 0 or above 99) still gets the 2-digit height.
		paint.getTextBounds(padding, 0, padding.length(), rect);

		// Readouts are drawn when at least one progress is non-negative. Each of the four branches
		// below handles its own no-signal, red or white case.
		if (shownProgress >= 0 || shownProgress2 >= 0 || shownProgress3 >= 0 || shownProgress4 >= 0) {
			// The no-signal text sits about halfway along the readout's travel, between the left
			// margin and the central image, and does not move with progress.
			if (noSignalFirst) {
				// 设置第一个状态（输赢）文字的的颜色
				 paint.setColor(stateFirst == 1  ? Color.RED : Color.WHITE);
				paint.setTextSize((float) (textSize - 3.0));
				
				paint.getTextBounds("no signal", 0, 9, rect);
				 float y2 = rect.height() + rectTopMargin - paddingNum;
				  canvas.drawText("no signal", rectLeftMargin+(centre_x-middleBitmap.getWidth()-rectLeftMargin)/2F-rect.width()/4, y2+(split)/2F, paint);
			} else {
				// The red case measures the actual text, while the white case measures "00". A red
				// readout's baseline therefore follows its own text height.
				if (stateFirst == 1) {
					paint.setTextSize(textSize);
					paint.getTextBounds(firstText, 0, firstText.length(), rect);
					paint.setColor(Color.RED);

					float y2 = rect.height() + rectTopMargin - paddingNum;
					// Left readouts start one corner radius in from the left margin, plus a
					// quarter of the text width.
					float x2 = rectLeftMargin + radiusRT+rect.width()/4;
					canvas.drawText(firstText, x2, y2
							+ shownProgress * split / max, paint);
				} else {
					paint.setTextSize(textSize);
					paint.setColor(Color.WHITE);

					paint.getTextBounds(padding, 0, padding.length(), rect);
					float y2 = rect.height() + rectTopMargin - paddingNum;
					float x2 = rectLeftMargin + radiusRT + rect.width() / 4;
					canvas.drawText(firstText, x2, y2
							+ shownProgress * split / max,
							paint);
				}
			}
			
			// Bottom readouts start below the divider at startPoint + text height + paddingNum.
			// They then move down by progress * split / max; for example, progress 50 of 99 with
			// split 150 adds about 75.8.
			if (noSignalSecond) {
				paint.setColor(stateSecond == 1  ? Color.RED : Color.WHITE);
				 paint.setTextSize(textSize - 3F);
				  paint.getTextBounds("no signal", 0, 9, rect);
				  float y2 = startPoint + rect.height() + paddingNum;
				  canvas.drawText("no signal",  rectLeftMargin+(centre_x-middleBitmap.getWidth()-rectLeftMargin)/2F-rect.width()/4, y2+(split)/2F, paint);
	
			} else {
				// 设置第二个状态文字的大小颜色
				if (stateSecond == 1) {
					paint.setTextSize(textSize);
					paint.getTextBounds(secondText, 0, secondText.length(), rect);
					paint.setColor(Color.RED);
					float y2 = startPoint + rect.height() + paddingNum;
					float x2 = rectLeftMargin + radiusRT+rect.width()/4;
					canvas.drawText(secondText, x2, y2
							+ shownProgress2 * split / max, paint);
							
				} else {
					paint.setTextSize(textSize);
					paint.setColor(Color.WHITE);
					paint.getTextBounds(padding, 0, padding.length(), rect);
					float y2 = startPoint + rect.height() + paddingNum;
					float x2 = rectLeftMargin + radiusRT+rect.width()/4;
					canvas.drawText(secondText, x2, y2
							+ shownProgress2 * split / max, paint);
				}
			}
			
			if (noSignalThird) {
			paint.setColor(stateThird == 1 ? Color.RED : Color.WHITE);
			paint.setTextSize((float) (textSize - 3.0));

			paint.getTextBounds("no signal", 0, 9, rect);
				float y2 = rect.height() + rectTopMargin - paddingNum;
			canvas.drawText("no signal", centre_x + middleBitmap.getWidth() /4+ rectWidth/4.0F-rect.width()/2
					,y2+split/2F, paint);
			} else {
				if (stateThird == 1 ) {
					paint.setTextSize(textSize);
					paint.getTextBounds(thirdText, 0, thirdText.length(),
							rect);
					paint.setColor(Color.RED);
					float y2 = rect.height() + rectTopMargin - paddingNum;
					// Right readouts are placed by subtracting the corner radius and 5/4 of the
					// text width from the right margin.
					float x2 = rectRightMargin - radiusRT- rect.width()*5/4;
					canvas.drawText(thirdText, x2, y2
							+ shownProgress3 * split / max,
							paint);
				} else {
					paint.setTextSize(textSize);
					paint.setColor(Color.WHITE);

					paint.getTextBounds(padding, 0, padding.length(),
							rect);
					float y2 = rect.height() + rectTopMargin - paddingNum;
					float x2 = rectRightMargin - radiusRT - rect.width()*5/4;
					canvas.drawText(thirdText, x2, y2
							+ shownProgress3 * split / max,
							paint);
				}
			}
			
			if (noSignalFourth) {
				paint.setColor(stateFourth == 1  ? Color.RED : Color.WHITE);
				paint.setTextSize((float) (textSize - 3.0));
				paint.getTextBounds("no signal", 0, 9, rect);
				float y2 = startPoint + rect.height() + paddingNum;
			  	canvas.drawText("no signal", centre_x+middleBitmap.getWidth()/4+ rectWidth/4.0F-rect.width()/2
				  		,y2+split/2F, paint);
			} else {
				if ( stateFourth == 1) {
					paint.setTextSize(textSize );
					paint.getTextBounds(fourthText, 0, fourthText.length(), rect);
					paint.setColor(Color.RED);
					float y2 = startPoint + rect.height() + paddingNum;
					float x2 = rectRightMargin - radiusRT - rect.width()*5/4;
					canvas.drawText(fourthText, x2, y2
							+ shownProgress4 * split / max, paint);
				} else {
					paint.setTextSize(textSize );
					paint.setColor(Color.WHITE);
					paint.getTextBounds(padding, 0, padding.length(), rect);
					float y2 = startPoint + rect.height() + paddingNum;
					float x2 = rectRightMargin - radiusRT - rect.width()*5/4;
					canvas.drawText(fourthText, x2, y2
							+ shownProgress4 * split / max, paint);
					
				}
			}
		}
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// rect is remeasured for "00" at whatever text size the last readout branch left on the
		// paint. The marker offsets below use half that height.
		paint.getTextBounds("00", 0, 2, rect);

		// 绘制第一个矩形竖线
		Bitmap first = null;
		// Each marker adds the same progress offset as its readout, so bar and number move
		// together. State 0 picks the plain bar and 1 the red corner bar, scaled to radiusRT by
		// paddingNum.
		if(!noSignalFirst){//如果noSignalFirst为true，则不画竖线
			switch (stateFirst) {
			case 0:

				first = BitmapFactory.decodeResource(getResources(), R.drawable.left_bar);
				break;
			case 1:
				first = BitmapFactory.decodeResource(getResources(), R.drawable.corner_lbar_red_l);
				break;

			default:
				break;
			}

			Bitmap left_bitmap = BitmapScaler.scale(
					first, radiusRT, paddingNum);
				canvas.drawBitmap(left_bitmap, rectLeftMargin + sharpBarBitmap.getWidth() - 3, rect.height()/2
						+ rectTopMargin - paddingNum + shownProgress * split / max, paint);

		}
		
		
		// 绘制第二个矩形竖线
		Bitmap second = null;
		if(!noSignalSecond){//如果noSignalSecond为true，则不画竖线
			switch (stateSecond) {
						case 0:
							second = BitmapFactory.decodeResource(getResources(), R.drawable.left_bar);
							break;
						case 1:
							second = BitmapFactory.decodeResource(getResources(), R.drawable.corner_lbar_red_l);
							break;
		
						default:
							break;
						}
			Bitmap secondBar = BitmapScaler.scale(second, radiusRT, paddingNum);
			 paint.setTextSize(textSize);
				// Unlike the other markers, the second one remeasures "99" at the full text size
				// before placing itself.
				paint.getTextBounds("99", 0, 2, rect);
			canvas.drawBitmap(secondBar, rectLeftMargin + sharpBarBitmap.getWidth() - 3, startPoint + rect.height()/2
					+ paddingNum + shownProgress2 * split / max, paint);
		
		}

		// 绘制第三个矩形竖线
		Bitmap Third = null;
		if(!noSignalThird){//如果noSignalThird为true，则不画第三根竖线
			switch (stateThird) {
			case 0:
				Third = BitmapFactory.decodeResource(getResources(), R.drawable.right_bar);
				break;
			case 1:
				Third = BitmapFactory.decodeResource(getResources(), R.drawable.corner_lbar_red);
				break;

			default:
				break;
			}
			Bitmap trd = BitmapScaler.scale(Third, radiusRT, paddingNum);
			// Right markers are anchored radiusRT inside the right margin and nudged 3 px outward,
			// mirroring the 3 px nudge on the left markers.
			canvas.drawBitmap(trd, rectRightMargin - radiusRT + 3, rectTopMargin
					+ rect.height()/2 - paddingNum+ shownProgress3 * split / max, paint);
		}
		
		// 绘制第四个矩形竖线
		Bitmap Fourth = null;
		if(!noSignalFourth){//如果noSignalFourth为true，则不画第四根竖线
			switch (stateFourth) {
			case 0:
				Fourth = BitmapFactory.decodeResource(getResources(), R.drawable.right_bar);
				break;
			case 1:
				Fourth = BitmapFactory.decodeResource(getResources(), R.drawable.corner_lbar_red);
				break;
		
			default:
				break;
			}
		Bitmap fth = BitmapScaler.scale(Fourth, radiusRT, paddingNum);
			canvas.drawBitmap(fth, rectRightMargin - radiusRT + 3, startPoint
					+ rect.height()/2 + paddingNum+ split * shownProgress4 / max, paint);
		}
			
		if (first != null && !first.isRecycled()) {
			first.recycle();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero width falls back to the measured width.
		viewWidth = w == 0 ? getMeasuredWidth() : w;
		// A fresh text paint is created on each size change. The gradient runs from -viewWidth to
		// 0 with CLAMP, so the area right of 0 takes the last colour until the shader offset moves
		// the band across.
		textPaint = new Paint();
		// 创建 线性渐变
		gradient = new LinearGradient(-viewWidth, 0, 0, 0, new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.rgb(0xff, 0x00, 0x80) }, null, Shader.TileMode.CLAMP);
	}

	/**
	 * Negative values are rejected. The max divides each readout's progress offset.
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
	 * The progress setters store values without clamping or invalidating, and the next
	 * self-scheduled frame picks them up. Values outside 0..max move a readout past its normal
	 * travel.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
	}
	public synchronized void setProgress2(int progress2) {
		this.progress2 = progress2;
	}	
	public synchronized void setProgress3(int progress3) {
		this.progress3 = progress3;
	}	
	public synchronized void setProgress4(int progress4) {
		this.progress4 = progress4;
	}
	public synchronized void setProgress_press(int press) {
		this.progress_press = press;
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
