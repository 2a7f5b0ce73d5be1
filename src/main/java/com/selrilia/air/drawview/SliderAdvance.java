/*
 * Draws a horizontal slider with three layers. There are count evenly spaced small dots on a gray
 * track at 35% of the height, larger ticks with white labels at the indexes given by setposition,
 * and a green thumb the user taps or drags onto a dot. onSizeChanged lays out circlePositions from
 * the width, onTouchEvent turns touches into selectedIndex and reports it through
 * OnSelectChangeListener, and setCurrentPosition animates the thumb between dots. setString and
 * setposition must be called before the first draw, because onDraw indexes labels and positions
 * directly.
 */
package com.selrilia.air.drawview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.selrilia.teldevio428.R;

/**
 * 滑动选择控件
 */
public class SliderAdvance extends View {

	/**
	 * These radii and the padding are static, so every instance shares them, and each constructor
	 * call rewrites them from the current screen width.
	 */
	private static float dotRadius;
	private static float selectorRadius;
	private static float tickRadius;
	private static float horizontalPadding;

	private float viewHeight; // 控件高度

	private float viewWidth; // 控件宽度

	private int selectedIndex;//手指瞬时松开选中的点位

	private float stepWidth;

	private int currentPosition = 0;//记录当前所在位置

	private float touchDownX; // 拖动抬起时的坐标

	private float thumbX;//按键浮标x坐标

	private boolean dragging; // 是否拖动


	private final Context context;
	private final int count;
	private ValueAnimator animator;

	/**
	 * Holds the x coordinate of each dot's center, filled in onSizeChanged; it stays all zeros
	 * until the first layout.
	 */
	private final float[] circlePositions;
	private final Paint grayPaint;//背景色画笔
	private final Paint greenPaint;//绿色
	private final Paint redPaint;//红色
	private boolean clickEnabled=true;//滑动控件能否点击的标记
	private  String[] labels;
	private final TextPaint textPaint;
	/**
	 * setCurrentPosition writes the newest index into startPosition and endPosition in turn, and
	 * direction records which one was written last. Together they hold the previous dot and the
	 * current dot for the slide animation.
	 */
	private int startPosition=0;
	private int endPosition=0;
	private int direction=0;
	/**
	 * Lists the dot indexes that get a larger tick and a label. The first, middle and last entries
	 * each use their own measured label width for centering.
	 */
	private int[] positions;

	private float animationDistance;

	private boolean touchEnabled=true;

	private float  firstLabelWidth,middleLabelWidth,lastLabelWidth;

	public SliderAdvance(Context context) {
		this(context, null);
	}

	public SliderAdvance(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideSelectView);
		DisplayMetrics dm = new DisplayMetrics();//获取手机屏幕信息
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

		count = a.getInt(0, 5);//大圆点的个数
		a.getInt(4, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

		// Integer arithmetic scales these to a 720 px wide screen. At 1080 px wide, 1080*7/720 =
		// 10, 1080*15/720 = 22 and 1080*12/720 = 18, and the padding becomes 18*2.9 = 52.2.
		dotRadius=(dm.widthPixels*7/720);
		selectorRadius=(dm.widthPixels*15/720);
		tickRadius=(dm.widthPixels*12/720);

		horizontalPadding=tickRadius*2.9f;//按钮的padding
		a.recycle();

		grayPaint = new Paint();
		greenPaint = new Paint();
		redPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
		grayPaint.setColor(Color.parseColor("#BABABA"));
		grayPaint.setAntiAlias(true);
		redPaint.setAntiAlias(true);
		greenPaint.setAntiAlias(true);

		float textSizeNew = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DITHER_FLAG);
		textPaint.setColor(Color.WHITE);//文字颜色
		textPaint.setTextSize(textSizeNew);//文字大小

		circlePositions = new float[count];


	}
    //以下方法为获取屏幕的宽高
	private static int[] getScreenSize(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
	}
   //获取当前的位置
	public int getCurrentPosition() {
		return currentPosition;
	}

	private OnSelectChangeListener onSelectChangeListener;

	public OnSelectChangeListener getOnSelectChangeListener() {
		return onSelectChangeListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		grayPaint.setStyle(Paint.Style.STROKE);
		grayPaint.setStrokeWidth(3);
		// Track, dots, ticks and thumb all share the y coordinate viewHeight*0.35. Labels sit
		// below them at viewHeight/2 plus the thumb and dot radii.
		canvas.drawLine(horizontalPadding, viewHeight * 0.35f, viewWidth - horizontalPadding, viewHeight * 0.35f, grayPaint);

		grayPaint.setStyle(Paint.Style.FILL);
		greenPaint.setStyle(Paint.Style.FILL);



		for (int i = 0; i <count ; i++) {
			canvas.drawCircle(circlePositions[i], viewHeight * 0.35f, dotRadius, grayPaint);//按钮位置图示
		}


		// Each label's x is moved left by half its measured width, so the text centers on its
		// tick.
		canvas.drawCircle(circlePositions[positions[0]], viewHeight * 0.35f, tickRadius, grayPaint);
		canvas.drawText(labels[positions[0]], circlePositions[positions[0]]-firstLabelWidth/2, viewHeight/2+selectorRadius+dotRadius, textPaint);
		for (int i=1;i<positions.length-1;i++){
			canvas.drawCircle(circlePositions[positions[i]], viewHeight * 0.35f, tickRadius, grayPaint);
			canvas.drawText(labels[positions[i]], circlePositions[positions[i]]-middleLabelWidth/2, viewHeight/2+selectorRadius+dotRadius, textPaint);
		}

		// With more than 14 dots, the code draws a red track from the fifth-last dot to the right
		// end and red small dots from index 14 on. It also draws red ticks for the last position
		// and for positions[2] up to the next-to-last entry.
		if (count>14){
			redPaint.setColor(Color.RED);
			redPaint.setStyle(Paint.Style.STROKE);
			redPaint.setStrokeWidth(3);
			canvas.drawLine(circlePositions[count-5], viewHeight * 0.35f, viewWidth - horizontalPadding, viewHeight * 0.35f, redPaint);

			redPaint.setStyle(Paint.Style.FILL);


			for (int i = 14; i <count ; i++) {//画红色小圆点
				canvas.drawCircle(circlePositions[i], viewHeight * 0.35f, dotRadius, redPaint);
			}
			canvas.drawCircle(circlePositions[positions[positions.length-1]], viewHeight * 0.35f, tickRadius, redPaint);

			for (int i=2;i<positions.length-1;i++){
				canvas.drawCircle(circlePositions[positions[i]], viewHeight * 0.35f, tickRadius, redPaint);
			}
		}else {
			canvas.drawCircle(circlePositions[positions[positions.length-1]], viewHeight * 0.35f, tickRadius, grayPaint);
		}
		canvas.drawText(labels[positions[positions.length-1]],circlePositions[positions[positions.length-1]]-lastLabelWidth/2,viewHeight/2+selectorRadius+dotRadius,textPaint);

		canvas.drawCircle(thumbX, viewHeight * 0.35f, selectorRadius, greenPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = getScreenSize(context);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int defaultWidth;
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		// Width rules: a mode other than EXACTLY or AT_MOST takes the screen width, AT_MOST caps
		// the offered size at the screen width, and EXACTLY uses the offered size. Height follows
		// the same rules with six thumb radii as its default, for example 22*6 = 132 px.
		defaultWidth = (widthSpecMode != MeasureSpec.EXACTLY && widthSpecMode != MeasureSpec.AT_MOST) ? size[0] :
				(widthSpecMode == MeasureSpec.AT_MOST) ? Math.min(widthSpecSize, size[0]) : widthSpecSize;

		int htSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int defaultHeight;
		int htSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		defaultHeight = (htSpecMode != MeasureSpec.EXACTLY && htSpecMode != MeasureSpec.AT_MOST) ? (((int) (selectorRadius * 6))) :
				(htSpecMode == MeasureSpec.AT_MOST) ? Math.min(htSpecSize, (int) (selectorRadius * 6)) : htSpecSize;

		setMeasuredDimension(defaultWidth, defaultHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewHeight = h;
		viewWidth = w;
		// Dots span the width minus the padding on both sides: for w = 1080, padding 52.2 and
		// count 5, stepWidth = 975.6/4 = 243.9.
		stepWidth = (viewWidth - 2 * horizontalPadding) / (count - 1);//按钮间距
		for (int i = 0; i < count; i++) {
			circlePositions[i] = horizontalPadding + i * stepWidth;
			//circlePositions[i] 是每个小圈圈的位置
		}
		// Every resize puts the thumb on the dot of currentPosition; a running animation, whose
		// distance was taken from the old positions, is cancelled first.
		if (animator != null) animator.cancel();
		thumbX = circlePositions[currentPosition];

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stops parents from intercepting the gesture, so a scrolling container cannot take over a
		// horizontal drag. This runs even when touch is disabled, and the event is still consumed.
		getParent().requestDisallowInterceptTouchEvent(true);


		if (!touchEnabled){
			return true;
		}
		switch ( event.getActionMasked() ) {

			case MotionEvent.ACTION_DOWN:
				float x = event.getX();
				dragging = false;
				for (int i = 0; i < count; i++) {
					// Any dot whose center lies within a thumb radius of the touch becomes
					// selectedIndex, and each match fires onTapped. When several dots match, the
					// last one wins.
					if (Math.abs(x - circlePositions[i]) <= selectorRadius) {
						selectedIndex = i;
						if (onSelectChangeListener != null) {
							onSelectChangeListener.onTapped(selectedIndex);
						}
						dragging = false;
						Log.i("点击","是否滑动false"+selectedIndex );
					}
				}
				// Dragging starts only when the press lands within a thumb radius of the thumb's
				// current x.
				if (Math.abs(x - thumbX) <= selectorRadius) {
					dragging = true;
					Log.i("滑动","是否滑动true");
				}
				Log.i("点下", "点下" + dragging);
				break;
			//当触摸点在控件显示上抬起时
			case MotionEvent.ACTION_UP:
				if (dragging) {
					float newX = event.getX() - horizontalPadding;
					//offset是拖动结束后距离selectedIndex对应点位的距离
					float offset = newX - selectedIndex * stepWidth;
					setCurrentPosition(selectedIndex);
					touchDownX = event.getX();
					// setCurrentPosition has already recorded the dot and started its own slide.
					// This animator runs from 0 to offset and moves thumbX from the release point.
					// It ends on the dot because touchDownX - offset = horizontalPadding +
					// selectedIndex*stepWidth.
					animator=ValueAnimator.ofFloat(offset);
					animator.setInterpolator(new AccelerateInterpolator());
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value=(Float)animation.getAnimatedValue();
							thumbX=touchDownX-value;
							invalidate();
						}
					});
					animator.setDuration(100);
					animator.start();
					if (onSelectChangeListener != null) {//松开选择
						onSelectChangeListener.onSettled(selectedIndex);
					}

				} else if(clickEnabled){
					// A plain tap, when clicks are allowed, jumps the thumb straight to the dot
					// chosen on the down event.
					setCurrentPosition(selectedIndex);
					thumbX = circlePositions[selectedIndex];
					invalidate();//刷新
					if (onSelectChangeListener != null) {//松开选择
						Log.i("松手选定","点击松手"+selectedIndex );
						onSelectChangeListener.onSettled(selectedIndex);
					}
				}

				Log.i("松手","松手" + dragging);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are followed only while the finger stays at least 87% of the padding away
				// from each edge.
				if (dragging && event.getX() >= horizontalPadding*87/100 && event.getX() <= viewWidth - horizontalPadding*87/100) {
					//87/100为修补余量，这个参数越接近1，越接近左右两边滑动
					thumbX = event.getX();
					// Rounds to the nearest dot by counting half steps. With stepWidth 243.9, 300
					// px past the padding gives (2+1)/2 = 1, and 370 px gives (3+1)/2 = 2.
					selectedIndex = ((int) ((thumbX - horizontalPadding) / (stepWidth / 2)) + 1) / 2;
					//循环选中的index
					invalidate();
					if (onSelectChangeListener != null) {
						onSelectChangeListener.onDragging(selectedIndex);
					}
				}

				break;

		}
		return true;
	}



	//设置滑动控件能被点击的标记
	public void setClickEnable(boolean clickEnable) {
		this.clickEnabled = clickEnable;
	}

	/**
	 * Each call flips direction, so the thumb slides from the dot set by the previous call to
	 * index. Example: with endPosition 1, direction 0 and index 3, startPosition becomes 3 and the
	 * distance is p[1]-p[3] = -2*stepWidth, so thumbX = p[1] - value runs from p[1] to p[3]. index
	 * must lie in 0..count-1.
	 */
	public void setCurrentPosition(int index) {
		currentPosition = index;
		selectedIndex=index;
		if (direction==0){
			startPosition=index;
			animationDistance=circlePositions[endPosition]-circlePositions[currentPosition];
			System.out.println("0eeeeX:"+startPosition+"*****0eeeeX1:"+endPosition);

			direction=1;
		}
		else if (direction==1){
			animationDistance=circlePositions[startPosition]-circlePositions[currentPosition];
			endPosition=index;
			System.out.println("1eeeeX:"+startPosition+"*****1eeeeX1:"+endPosition);
			direction=0;
		}
		animator=ValueAnimator.ofFloat(animationDistance);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value=(Float)animation.getAnimatedValue();
				// direction is already flipped when updates arrive, so 1 here means this call
				// wrote startPosition and the slide starts from endPosition.
				if (direction==1){
					thumbX=circlePositions[endPosition]-value;
				}
				else if (direction==0){
					thumbX=circlePositions[startPosition]-value;
				}
				invalidate();
			}
		});
		animator.setDuration(100);
		animator.start();
		postInvalidate();
	}

	public void setOnSelectChangeListener(
			OnSelectChangeListener onSelectChangeListener) {
		this.onSelectChangeListener = onSelectChangeListener;
	}

	/**
	 * Chooses which strings to measure by comparing the first label with known resource strings or
	 * literals. When none of them match, the previous widths are kept.
	 */
	public void setString(String[] text) {
		this.labels = text;
		if (labels[0].equals(getResources().getString(R.string.sen_slow))){
			firstLabelWidth=middleLabelWidth=textPaint.measureText(getResources().getString(R.string.sen_slow));
			middleLabelWidth=textPaint.measureText(getResources().getString(R.string.sen_normal));
			lastLabelWidth=textPaint.measureText(getResources().getString(R.string.sen_street));
		}
		else if (labels[0].equals(getResources().getString(R.string.led_ruo))){
			firstLabelWidth=middleLabelWidth=textPaint.measureText(getResources().getString(R.string.led_ruo));
			lastLabelWidth=textPaint.measureText(getResources().getString(R.string.led_gaoliang));
		}
		else if (labels[0].equals("130")){

			firstLabelWidth=textPaint.measureText(130+"");
			middleLabelWidth=textPaint.measureText(165+"");
			lastLabelWidth=textPaint.measureText(200+"");
		}

		else if (labels[0].equals("110")){
			firstLabelWidth=textPaint.measureText(110+"");
			middleLabelWidth=textPaint.measureText(137+"");
			lastLabelWidth=textPaint.measureText(137+"");
		}
		else if (labels[0].equals("50ms")){
			firstLabelWidth=textPaint.measureText("50ms");
			middleLabelWidth=textPaint.measureText("1s");
			lastLabelWidth=textPaint.measureText("5s");
		}
		else if (labels[0].equals("12V")){
			firstLabelWidth=textPaint.measureText("12V");
			middleLabelWidth=textPaint.measureText("12.5V");
			lastLabelWidth=textPaint.measureText("14.5V");
		}
		// The label count must equal the dot count, since onDraw indexes labels by dot position.
		if (count != text.length) {
			throw new IllegalArgumentException(
					"the count of small circle must be equal to the text array length !");
		}
	}

	public void setTouchEnable(boolean enable) {
		this.touchEnabled = enable;
		// A disabled slider is dimmed to 60% opacity, and onTouchEvent then ignores gestures.
		if(!enable)
		{
			setAlpha(0.6f);
		}else {
			setAlpha(1f);
		}
	}
	public void setposition(int[] positions){
		this.positions=positions;

	}

	/**
	 * onDragging fires on each followed move with the nearest dot, onSettled fires on release, and
	 * onTapped fires on a press that lands on a dot.
	 */
	public static interface OnSelectChangeListener {
		void onDragging(int selectedIndex);

		void onSettled(int selectedIndex);

		void onTapped(int selectedIndex);
	}

	// 为了方便
	public static abstract class SimpleOnSelectChangeListener implements
			OnSelectChangeListener {
		/**
		 * The empty bodies let a listener override only the callbacks it needs.
		 */
		@Override
		public void onDragging(int selectedIndex) {
		}

		@Override
		public void onSettled(int selectedIndex) {
		}

		@Override
		public void onTapped(int selectedIndex) {
		}
	}

}
