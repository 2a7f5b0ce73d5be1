/*
 * Draws a horizontal slider of count evenly spaced dots, some of them larger and labelled, with a
 * green draggable indicator, and turns touches into a selected dot index. onSizeChanged builds the
 * dot x positions that onDraw, onTouchEvent and setCurrentPosition all index into. setString and
 * setposition must supply the labels and the labelled indices before the first draw. A press near
 * the indicator starts a drag. Each move snaps selectedIndex to the nearest dot and, in the fixed
 * modes, pushes it into BleState's min or max pressure index. The release animates the indicator
 * onto that dot and reports it.
 */
package com.selrilia.air.drawview;

import android.animation.ValueAnimator;
import android.app.Activity;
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
import android.view.animation.AccelerateInterpolator;

import app.ble.protocol.BleState;
import com.selrilia.teldevio428.R;

/**
 * The host context must be an Activity, because the constructor and onMeasure cast it to read the
 * screen metrics.
 */
public class SlideSelectView extends View {

	/**
	 * Number of dots, read from styleable index 0 with a default of 5; onSizeChanged, onDraw and
	 * setString all size their arrays or check against it.
	 */
	private final int count;
	private final Context context;
	private final Paint dotPaint;
	private final Paint indicatorPaint;
	private final Paint alertPaint;
	private final TextPaint textPaint;

	private float height;
	private float width;

	/**
	 * These radii and the margin are static, so every instance shares them, and each constructor
	 * run overwrites them from the current screen width.
	 */
	private static float smallRadius;
	private static float bigRadius;
	private static float indicatorRadius;

	private static float margin;
	/**
	 * Gap between neighbouring dots and each dot's centre x, both rebuilt in onSizeChanged.
	 */
	private float spacing;
	private float[] positions;
	/**
	 * Centre x of the green indicator in pixels; drags set it directly and the animators move it
	 * onto a dot.
	 */
	private float indicatorX;
	private int selectedIndex;
	/**
	 * Set on ACTION_DOWN only when the press lands near the indicator; while it is false, moves
	 * are ignored and ACTION_UP skips the animated path.
	 */
	private boolean dragging;
	private String[] texts;

	private float firstTextWidth;
	private float middleTextWidth;
	private float lastTextWidth;

	private OnSelectListener selectListener;
	private OnSelectingListener selectingListener;
	private OnSelectBeginListener beginListener;

	public SlideSelectView(Context context) {
		this(context, null);
	}

	public SlideSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SlideSelectView);
		DisplayMetrics dm2 = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm2);
		count = a.getInt(0, 5);
		a.getInt(4,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
						12, this.getResources().getDisplayMetrics()));
		int widthPixels = dm2.widthPixels;
		// Integer arithmetic truncates before the float store: on a 1080 px wide screen 1080*7/720
		// gives 10, 1080*15/720 gives 22 and 1080*12/720 gives 18, so margin becomes 18*2.9 =
		// 52.2.
		smallRadius = widthPixels * 7 / 720;
		indicatorRadius = widthPixels * 15 / 720;
		bigRadius = widthPixels * 12 / 720;
		margin = bigRadius * 2.9f;
		a.recycle();
		dotPaint = new Paint();
		indicatorPaint = new Paint();
		alertPaint = new Paint();

		indicatorPaint.setColor(Color.GREEN);
		dotPaint.setColor(Color.parseColor("#BABABA"));

		// 抗锯齿
		dotPaint.setAntiAlias(true);
		alertPaint.setAntiAlias(true);
		indicatorPaint.setAntiAlias(true);

		// 设置画笔属性
		float scaledSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, this.getResources()
						.getDisplayMetrics());
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(scaledSize);
	}

	private static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * With exactly one of these set, drags write into BleState's pressure range and taps leave the
	 * indicator where it is; with neither set, a tap moves it.
	 */
	private boolean fixedStart = false;
	private boolean fixedEnd = false;

	/*
	 * 设置选中模式，当停在开始或者停在终点时，是指一点是否和另一点同步或者是能否超越
	 */
	public void setSelectMode(boolean fixedStart, boolean fixedEnd) {
		this.fixedStart = fixedStart;
		this.fixedEnd = fixedEnd;
	}

	/**
	 * Holds only what setCurrentPosition last stored, and ACTION_UP calls that after each drag.
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 画正常直线
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(3);
		// The track, dots and indicator all share the y at 35% of the view height; labels sit
		// lower, at half the height plus the indicator and small radii.
		canvas.drawLine(margin, height * 0.35f, width - margin, height * 0.35f,
				dotPaint);
		dotPaint.setStyle(Paint.Style.FILL); // 设置实心
		indicatorPaint.setStyle(Paint.Style.FILL);

		// 画小圆
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(positions[i], height * 0.35f, smallRadius,
					dotPaint);
		}
		// 画大圆
		canvas.drawCircle(positions[indices[0]], height * 0.35f, bigRadius,
				dotPaint);
		canvas.drawText(texts[indices[0]], positions[indices[0]]
				- firstTextWidth / 2, height / 2 + indicatorRadius + smallRadius,
				textPaint);
		for (int i = 1; i < indices.length-1; i++) {
			canvas.drawCircle(positions[indices[i]], height * 0.35f,
					bigRadius, dotPaint);
				canvas.drawText(texts[indices[i]], positions[indices[i]]
						- middleTextWidth / 2, height / 2 + indicatorRadius
						+ smallRadius, textPaint);
		}

		// 画透支直线和小圆
		if (count > 14) {
			alertPaint.setColor(Color.RED);
			alertPaint.setStyle(Paint.Style.STROKE);
			alertPaint.setStrokeWidth(3);
			canvas.drawLine(positions[count-5], height * 0.35f,
					width - margin, height * 0.35f, alertPaint);
			alertPaint.setStyle(Paint.Style.FILL); // 设置实心
			for (int i = 14; i < count; i++) {

				canvas.drawCircle(positions[i], height * 0.35f, smallRadius,
						alertPaint);
				
			}
			// 画大圆
			canvas.drawCircle(positions[indices[indices.length-1]], height * 0.35f,
					bigRadius, alertPaint);
			for (int i = 2; i < indices.length-1; i++) {
				canvas.drawCircle(positions[indices[i]], height * 0.35f,
						bigRadius, alertPaint);
			}
		} else {
			canvas.drawCircle(positions[indices[indices.length-1]], height * 0.35f,
					bigRadius, dotPaint);
		}
		canvas.drawText(texts[indices[indices.length-1]], positions[indices[indices.length-1]]
				- lastTextWidth / 2, height / 2 + indicatorRadius
				+ smallRadius, textPaint);

		// 画指针
		canvas.drawCircle(indicatorX, height * 0.35f, indicatorRadius,
				indicatorPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width falls back to the screen width when unconstrained and is capped by it under
		// AT_MOST; height defaults to six indicator radii, e.g. 6 * 22 = 132 px.
		int[] sreenSize = getScreenSize((Activity) context);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widMode != MeasureSpec.EXACTLY) {
			if (widMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, sreenSize[0]);
			} else {
				width = sreenSize[0];
			}
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heiMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heiMode != MeasureSpec.EXACTLY) {
			if (heiMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, (int) (6 * indicatorRadius));
			} else {
				height = (int) (6 * indicatorRadius);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;
		positions = new float[count];
		// Dots span from margin to width minus margin. With width 1080, margin 52.2 and count 5,
		// spacing is 975.6 / 4 = 243.9 and the dots sit at 52.2, 296.1, 540, 783.9 and 1027.8.
		spacing = (width - 2 * margin) / (count - 1);
		for (int i = 0; i < count; i++) {
			positions[i] = margin + i * spacing;
		}
		// Every resize puts the indicator back on the first dot, whatever was selected before.
		indicatorX = positions[0];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Requested on every event so a scrolling parent does not take the gesture away while the
		// finger moves sideways.
		getParent().requestDisallowInterceptTouchEvent(true);// 禁止ScrollView滚动
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// The finger may run 13% of the margin past the end dots; outside that band the
				// indicator and index stay as they were.
				if (event.getX() >= margin * 87 / 100
						&& event.getX() <= width - margin * 87 / 100) {
					indicatorX = event.getX();
					// 按半个间距取整，得到最近的刻度
					selectedIndex = (int) ((event.getX() - margin) / (spacing / 2));
					// Adding one to the half-spacing count and halving it rounds to the nearest
					// dot. With margin 52.2 and spacing 243.9, x = 150 gives 0 and then 0, and x =
					// 200 gives 1 and then 1. Just left of the first dot the negative quotient
					// truncates to 0.
					selectedIndex = (selectedIndex + 1) / 2;
					// When only the start is fixed, minPressureIndex follows the drag only while it
					// stays at or below a non-zero maxPressureIndex. When only the end is fixed,
					// maxPressureIndex follows only while it stays at or above minPressureIndex.
					if (fixedStart && !fixedEnd) {
						if (selectedIndex <= BleState.maxPressureIndex
								&& BleState.maxPressureIndex != 0) {
							BleState.setMinPressureIndex(selectedIndex);
						}
					} else if (fixedEnd && !fixedStart) {
						if (selectedIndex >= BleState.minPressureIndex) {
							BleState.setMaxPressureIndex(selectedIndex);
						}
					}
					// Redraws and reports on every move inside the band, even when a fixed mode
					// refused the BleState update.
					invalidate();
					if (selectingListener != null) {
						selectingListener.onSelecting(selectedIndex);
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			dragging = false;
			// Every dot within one indicator radius of x becomes selectedIndex and is reported,
			// testing x only; if no dot is hit, selectedIndex keeps its previous value.
			for (int i = 0; i < count; i++) {
				if (x >= positions[i] - indicatorRadius
						&& x <= positions[i] + indicatorRadius) {
					selectedIndex = i;
					if (beginListener != null) {
						beginListener.onPositionTouched(selectedIndex);
					}
					Log.i("点击", "是否滑动false" + selectedIndex);
				}
			}
			// A drag starts only when the press is within the indicator radius plus the small
			// radius of the indicator, measured along x alone.
			if (Math.abs(x - indicatorX) <= indicatorRadius + smallRadius) {
				dragging = true;
				Log.i("滑动", "是否滑动true");
			}
			Log.i("点下", "点下" + dragging);
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				float targetPos;
				final float touchEndX = event.getX();

					// targetPos is the finger's offset from the chosen dot, since margin +
					// selectedIndex * spacing is that dot's x.
					if (!fixedStart && fixedEnd) {
					if (BleState.minPressureIndex >= selectedIndex && selectedIndex >= 0) {
						targetPos = touchEndX - margin - selectedIndex * spacing;
						// Written straight to the field, and only when the selection is at or
						// below minPressureIndex and not negative.
						BleState.maxPressureIndex = selectedIndex;
					} else {
						targetPos = touchEndX - margin - selectedIndex * spacing;

					}
				} else if (fixedStart && !fixedEnd) {
					// With the start fixed, the release clamps the selection to maxPressureIndex.
					if (BleState.maxPressureIndex <= selectedIndex) {
						selectedIndex = BleState.maxPressureIndex;
						targetPos = touchEndX - margin - selectedIndex * spacing;
					}else{
						targetPos = touchEndX - margin - selectedIndex * spacing;
					}
				} else {
					targetPos = touchEndX - margin - selectedIndex * spacing;

				}
				// setCurrentPosition starts its own animation toward the dot, and the animator
				// built below then takes over the animator field.
				setCurrentPosition(selectedIndex);
				touchDownX = event.getX();
				// The listener sets indicatorX to touchDownX minus the animated value, so when the
				// value reaches targetPos the indicator stands at touchEndX - targetPos, which is
				// the chosen dot's x.
				animator = ValueAnimator.ofFloat(targetPos);
				animator.setInterpolator(new AccelerateInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float curValue = (Float) animation.getAnimatedValue();
						indicatorX = touchDownX - curValue;
						invalidate();
					}
				});
				animator.setDuration(100);
				animator.start();
				if (selectListener != null) {
					selectListener.onSelect(selectedIndex);
				}
			} else {
				// A tap without a drag moves the indicator only when neither end is fixed, jumping
				// straight to selectedIndex with no animation.
				if (!fixedStart && !fixedEnd) {
					indicatorX = positions[selectedIndex];
					invalidate();
					if (selectListener != null) {
						Log.i("松手选定", "松手" + selectedIndex);
						selectListener.onSelect(selectedIndex);
					}
				}
			}
			Log.i("松手", "松手" + dragging);
			break;
		default:
			break;
		}
		return true;
	}

	private int currentPosition = 0;

	private ValueAnimator animator;
	private float touchDownX;

	/**
	 * Requires onSizeChanged to have built positions. animPhase alternates which of fromIndex and
	 * toIndex keeps the previous target, so each animation starts there and ends at
	 * positions[position]. With toIndex 0, a call with 3 sets fromIndex to 3 and slides from dot 0
	 * to dot 3; a following call with 1 sets toIndex to 1 and slides from dot 3 to dot 1.
	 */
	public void setCurrentPosition(int position) {
		currentPosition = position;
		selectedIndex = position;
		float curValue = 0;

		// animPhase flips before the animation runs, so the listener reads the new phase: after a
		// phase 0 call it subtracts from positions[toIndex], and after a phase 1 call from
		// positions[fromIndex].
		if (animPhase == 0) {
			curValue = positions[toIndex] - positions[currentPosition];
			fromIndex = position;
			System.out.println("0eeeeX:" + fromIndex + "*****0eeeeX1:"
					+ toIndex);
			animPhase = 1;
		} else if (animPhase == 1) {
			curValue = positions[fromIndex] - positions[currentPosition];
			toIndex = selectedIndex;
			System.out.println("1eeeeX:" + fromIndex + "*****1eeeeX1:"
					+ toIndex);
			animPhase = 0;
		}
		animator = ValueAnimator.ofFloat(curValue);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float curValue = (Float) animation.getAnimatedValue();
				if (animPhase == 1) {
					indicatorX = positions[toIndex] - curValue;
				} else if (animPhase == 0) {
					indicatorX = positions[fromIndex] - curValue;
				}
				invalidate();
			}
		});
		animator.setDuration(100);
		animator.start();
		postInvalidate();
	}

	private int fromIndex;
	private int toIndex;
	private int animPhase;

	public void setOnSelectBegin(OnSelectBeginListener listener) {
		this.beginListener = listener;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	public void setOnSelecting(OnSelectingListener listener) {
		this.selectingListener = listener;
	}

	/**
	 * Labels are indexed by dot index, so their number must equal count; the check runs only after
	 * texts has already been replaced.
	 */
	public void setString(String[] threeTexts) {
		this.texts = threeTexts;
		// Label widths are chosen by matching the first label against resource strings or literal
		// values, and the middle width ends as the sen_normal width here. If nothing matches, the
		// widths keep their earlier values, zero at first, and labels start at the dot's x instead
		// of centring on it.
		if (texts[0].equals(getResources().getString(R.string.sen_slow))) {
			firstTextWidth = middleTextWidth = textPaint
					.measureText(getResources().getString(R.string.sen_slow));
			middleTextWidth = textPaint.measureText(getResources().getString(
					R.string.sen_normal));
			lastTextWidth = textPaint.measureText(getResources().getString(
					R.string.sen_street));
		} else if (texts[0]
				.equals(getResources().getString(R.string.led_ruo))) {
			firstTextWidth = middleTextWidth = textPaint.measureText(""
					+ getResources().getString(R.string.led_ruo));
			lastTextWidth = textPaint.measureText(getResources().getString(
					R.string.led_gaoliang));
		} else if (texts[0].equals("130")) {
			firstTextWidth = textPaint.measureText("130");
			middleTextWidth = textPaint.measureText("165");
			lastTextWidth = textPaint.measureText("200");
		} else if (texts[0].equals("110")) {
			firstTextWidth = textPaint.measureText("110");
			middleTextWidth = textPaint.measureText("137");
			lastTextWidth = textPaint.measureText("137");
		} else if (texts[0].equals("50ms")) {
			firstTextWidth = textPaint.measureText("50ms");
			middleTextWidth = textPaint.measureText("1s");
			lastTextWidth = textPaint.measureText("5s");
		}
		if (count != texts.length) {
			throw new IllegalArgumentException(
					"the count of small circle must be equal to the text array length !");
		}
	}
	/**
	 * Stores the caller's array itself, so later changes to it appear on the next draw; onDraw
	 * needs it set before the first frame.
	 */
	public void setposition(int[] positionX) {
		this.indices = positionX;
	}

	/**
	 * Called on release with the final dot index.
	 */
	public static interface OnSelectListener {
		public void onSelect(int index);
	}

	/**
	 * Called on each move inside the band while dragging.
	 */
	public static interface OnSelectingListener {
		public void onSelecting(int index);
	}

	/**
	 * Called on press for each dot under the finger.
	 */
	public static interface OnSelectBeginListener {
		public void onPositionTouched(int index);
	}
	private int[] indices;

}
