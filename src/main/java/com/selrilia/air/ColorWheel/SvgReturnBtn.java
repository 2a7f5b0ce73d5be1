/*
 * Draws a RichPath vector with three named parts: a center button labeled with a return string and
 * side buttons labeled M1 and M2. Taps on them are reported through ToggleListener callbacks. The
 * side buttons act as an exclusive pair: a tap turns its own outline green or back to white and
 * the other one white, and the label paints copy those outline colors so draw paints the text to
 * match. setCheckMode sets the same state from outside, and mode -1 hides both sides and makes
 * taps on them do nothing.
 */
package com.selrilia.air.ColorWheel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import app.ui.util.ScreenUtil;

import com.selrilia.teldevio428.R;
import com.richpath.RichPath;
import com.richpath.RichPathView;

public class SvgReturnBtn extends RichPathView {
    private RichPath centerPath;
    private RichPath leftPath;
    private RichPath rightPath;

    private Paint titlePaint;
    private Paint rightLabelPaint;
    private Paint leftLabelPaint;
    private Context context;

    /**
     * Last mode passed to setCheckMode, 0 until then; only -1 changes click behavior, blocking
     * both side toggles.
     */
    private int checkMode = 0;

    public SvgReturnBtn(Context context, int vectorDrawable) {
        super(context);
        setVectorDrawable(vectorDrawable);
        initViews(context);
    }

    public SvgReturnBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SvgReturnBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.titlePaint = new Paint();
        this.leftLabelPaint = new Paint();
        this.rightLabelPaint = new Paint();
        // In the first constructor setVectorDrawable runs before this, so the lookups search the
        // given drawable.
        this.centerPath = findRichPathByName("cPart");
        rightPath = findRichPathByName("rPart");
        leftPath = findRichPathByName("lPart");


    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        RectF centerFrameBounds = new RectF();
        RectF rightFrameBounds = new RectF();
        RectF leftFrameBounds = new RectF();
        centerPath.computeBounds(centerFrameBounds, true);
        rightPath.computeBounds(rightFrameBounds, true);
        leftPath.computeBounds(leftFrameBounds, true);
        String text = context.getResources().getString(R.string.str_wheel_return);
        Rect bounds_Text = new Rect();
        Rect bounds_leftText = new Rect();
        Rect bounds_rightText = new Rect();

        this.titlePaint.setColor(Color.WHITE);
        // A label keeps green or transparent, as set by a tap or setCheckMode; any other color is
        // reset to white, so a fresh Paint, black by default, still shows white text.
        if ((leftLabelPaint.getColor() != Color.GREEN) && (leftLabelPaint.getColor() != Color.TRANSPARENT)) {
            this.leftLabelPaint.setColor(Color.WHITE);
        }

        if ((rightLabelPaint.getColor() != Color.GREEN) && (rightLabelPaint.getColor() != Color.TRANSPARENT)) {
            this.rightLabelPaint.setColor(Color.WHITE);
        }

        // Text size follows the center part's width in dp: a 200 px part at density 2 gives 100.
        // Below 1080 screen pixels the int is truncated to 60, and the paints get 0.8 of that, 48.
        int textSize = AnimatorPoint.pxToDp(context, centerFrameBounds.width());
        if (ScreenUtil.getScreenWidth(context) < 1080) {
            textSize *= 0.6f;
        }
        // 自适应字体
        this.titlePaint.setTextSize(textSize * 0.8f);
        this.leftLabelPaint.setTextSize(textSize * 0.8f);
        this.rightLabelPaint.setTextSize(textSize * 0.8f);

        Log.d("SvgReturnBtn", "按钮字体大小" + textSize + "屏幕" + ScreenUtil.getScreenWidth(context));

        this.titlePaint.getTextBounds(text, 0, text.length(), bounds_Text);
        this.leftLabelPaint.getTextBounds("M1", 0, 2, bounds_leftText);
        this.rightLabelPaint.getTextBounds("M2", 0, 2, bounds_rightText);

        // Labels are placed by hand: the return text starts half its width left of center, M1 0.7
        // of its width and M2 0.3. Each baseline sits 0.4 of the text height below its part's
        // center.
        canvas.drawText(text, centerFrameBounds.centerX() - bounds_Text.width() / 2,
                (float) (centerFrameBounds.centerY() + bounds_Text.height() * 0.4), titlePaint);
        canvas.drawText("M1", (float) (leftFrameBounds.centerX() - bounds_leftText.width() * 0.7),
                (float) (leftFrameBounds.centerY() + bounds_leftText.height() * 0.4), leftLabelPaint);
        canvas.drawText("M2", (float) (rightFrameBounds.centerX() - bounds_rightText.width() * 0.3),
                (float) (rightFrameBounds.centerY() + bounds_rightText.height() * 0.4), rightLabelPaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setBackgroundColor(Color.TRANSPARENT);
        setFilterTouchesWhenObscured(false);
        // Handlers are set again on every layout pass, replacing the earlier ones; if cPart was
        // not found, none are attached.
        if (centerPath == null) {
            return;
        }

        centerPath.setOnPathClickListener(new RichPath.OnPathClickListener() {
            @Override
            public void onClick(RichPath richPath) {
                // The back button only ever reports true and keeps no state.
                if (backListener != null) {
                    backListener.onToggle(true);
                }
            }
        });

        rightPath.setOnPathClickListener(new RichPath.OnPathClickListener() {
            @Override
            public void onClick(RichPath richPath) {
                // In mode -1 the side parts are hidden and taps on them change nothing.
                if (checkMode == -1) {
                    return;
                }
                // Tapping M2 first sets M1 to white, then turns M2 green unless it already is
                // green, in which case it goes white. Two taps in a row leave both white and
                // report true, then false.
                leftPath.setStrokeColor(Color.WHITE);
                rightPath.setStrokeColor(rightPath.getStrokeColor() != Color.GREEN ? Color.GREEN : Color.WHITE);
                rightLabelPaint.setColor(rightPath.getStrokeColor());
                leftLabelPaint.setColor(leftPath.getStrokeColor());
                postInvalidate();
                // The listener gets true when M2 ended up green and false when it went white; with
                // no listener the colors still change.
                if (rightPath.getStrokeColor() == Color.GREEN) {
                    if (m2Listener == null) {
                        return;
                    }
                    m2Listener.onToggle(true);
                } else {
                    if (m2Listener == null) {
                        return;
                    }
                    m2Listener.onToggle(false);
                }
            }
        });

        leftPath.setOnPathClickListener(new RichPath.OnPathClickListener() {
            @Override
            public void onClick(RichPath richPath) {
                if (checkMode == -1) {
                    return;
                }
                // Mirror of the M2 handler with the sides swapped, reporting to m1Listener.
                rightPath.setStrokeColor(Color.WHITE);
                leftPath.setStrokeColor(leftPath.getStrokeColor() != Color.GREEN ? Color.GREEN : Color.WHITE);
                leftLabelPaint.setColor(leftPath.getStrokeColor());
                rightLabelPaint.setColor(rightPath.getStrokeColor());
                postInvalidate();
                if (leftPath.getStrokeColor() == Color.GREEN) {
                    if (m1Listener == null) {
                        return;
                    }
                    m1Listener.onToggle(true);
                } else {
                    if (m1Listener == null) {
                        return;
                    }
                    m1Listener.onToggle(false);
                }
            }
        });
    }

    private ToggleListener m1Listener;
    private ToggleListener m2Listener;
    private ToggleListener backListener;

    public void setCheckMode(int checkMode) {
        // A repeated mode returns at once, so setting the current mode again does not undo a tap
        // that changed the colors since.
        if (this.checkMode == checkMode) {
            return;
        }
        this.checkMode = checkMode;
        // 49 selects M1, 51 selects M2, 48 clears both, and -1 hides both parts and labels; any
        // other value is only stored. None of these cases calls the listeners.
        switch (this.checkMode) {
            case 49:
                rightPath.setFillAlpha(1.0f);
                leftPath.setFillAlpha(1.0f);
                rightPath.setStrokeColor(Color.WHITE);
                leftPath.setStrokeColor(Color.GREEN);
                leftLabelPaint.setColor(leftPath.getStrokeColor());
                rightLabelPaint.setColor(rightPath.getStrokeColor());
                postInvalidate();
                break;
            case 51:
                rightPath.setFillAlpha(1.0f);
                leftPath.setFillAlpha(1.0f);
                rightPath.setStrokeColor(Color.GREEN);
                leftPath.setStrokeColor(Color.WHITE);
                leftLabelPaint.setColor(leftPath.getStrokeColor());
                rightLabelPaint.setColor(rightPath.getStrokeColor());
                postInvalidate()
                ;                break;
            case 48:
                rightPath.setFillAlpha(1.0f);
                leftPath.setFillAlpha(1.0f);
                rightPath.setStrokeColor(Color.WHITE);
                leftPath.setStrokeColor(Color.WHITE);
                leftLabelPaint.setColor(leftPath.getStrokeColor());
                rightLabelPaint.setColor(rightPath.getStrokeColor());
                postInvalidate();
                break;
            case -1:
                // Fill alpha 0 with transparent outlines and labels hides the side buttons; draw
                // leaves transparent labels as they are.
                rightPath.setFillAlpha(0.0f);
                leftPath.setFillAlpha(0.0f);
                rightPath.setStrokeColor(Color.TRANSPARENT);
                leftPath.setStrokeColor(Color.TRANSPARENT);
                leftLabelPaint.setColor(Color.TRANSPARENT);
                rightLabelPaint.setColor(Color.TRANSPARENT);
                break;
        }
    }

    /**
     * The back, M1 and M2 listeners may stay null, since each tap handler checks before calling.
     */
    public void setOnPathClickListenerBack(ToggleListener listener) {
        this.backListener = listener;
    }

    public void setOnPathClickListenerM1(ToggleListener listener) {
        this.m1Listener = listener;
    }

    public void setOnPathClickListenerM2(ToggleListener listener) {
        this.m2Listener = listener;
    }

    public interface ToggleListener {
        void onToggle(boolean toggle);
    }
}
