/*
 * Stacks a rotatable color wheel, a center view, a pointer view and an SVG overlay as children,
 * and turns the wheel by touch. ACTION_DOWN records the finger angle, and each move animates the
 * wheel toward the finger's new angle. Release snaps the wheel to a whole segment; if the finger
 * moved far enough, the color at that segment goes to the center and pointer views and to the
 * ColorSelectListener. currentAngle, snapRotation and the two touch angles carry this state
 * between events. applyMode picks which overlays are shown and recolors named SVG paths, and
 * setRotateEnable gates touch while the center view animates.
 */
package com.selrilia.air.ColorWheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RemoteViews;

import app.protocol.frame.FrameCodec;
import com.selrilia.teldevio428.R;
import com.richpath.RichPath;

@RemoteViews.RemoteView
public class WheelColorPickGroup extends ViewGroup {
    private final Context context;
    public boolean autoRotate;
    private RoundProcessBarImageView colorWheel;
    private ColorCenterView centerView;
    private LogoPointerView pointerView;
    private CoverToSVGViewMain svgView;
    /**
     * currentAngle is the target wheel rotation, kept from 0 to 360; snapRotation is the last
     * target animated to; lastTouchAngle and startTouchAngle are the finger's angle at the
     * previous event and at ACTION_DOWN.
     */
    private float currentAngle = 0;
    private double lastTouchAngle = 0;
    private double startTouchAngle = 0;
    private float snapRotation = 0;

    public interface ColorSelectListener {
        void onColorSelected(int color);
    }

    private WheelColorPickGroup.ColorSelectListener colorListener;

    /**
     * Only -1, 48, 49 and 51 act; any other mode leaves everything as it was. The wheel is never
     * hidden here, and -1 or 48 show the center view in place of the pointer and SVG.
     */
    public void applyMode(int mode, int solidColor, int ledsCount) {
        RichPath[] richPaths = svgView.findAllRichPaths();
        switch (mode) {
            case -1:
            case 48: {
                centerView.setVisibility(VISIBLE);
                pointerView.setVisibility(INVISIBLE);
                svgView.setVisibility(INVISIBLE);
                break;
            }
            case 49: {
                centerView.setVisibility(INVISIBLE);
                pointerView.setVisibility(VISIBLE);
                svgView.setVisibility(VISIBLE);
                // A path named with mode gets solidColor as its stroke if it is a light rect, and
                // as its fill if it is not a rect at all. The icon test runs afterwards, so an
                // icon path with mode but not mode_light ends light gray: icon_mode_a turns gray,
                // while icon_mode_light keeps solidColor.
                for (RichPath richPath : richPaths) {
                    if (richPath.getName().contains("mode")) {
                        if (richPath.getName().contains("rect")) {
                            if (richPath.getName().contains("light")) {
                                richPath.setStrokeColor(solidColor);
                            }
                        } else {
                            richPath.setFillColor(solidColor);
                        }
                    }
                    if (richPath.getName().contains("icon") && !richPath.getName().contains("mode_light"))
                        richPath.setFillColor(Color.LTGRAY);
                }
            }
            break;
            case 51: {
                centerView.setVisibility(INVISIBLE);
                pointerView.setVisibility(VISIBLE);
                svgView.setVisibility(VISIBLE);
                for (RichPath riches : richPaths) {
                    // Stroke color 0 is fully transparent, so every stroke is cleared. Only icon
                    // paths get a fill, from the first test that matches: a name with both
                    // front_left and auto gets palette 0, and one with mode, up and 1 gets palette
                    // 3. Indices reach 11, so the palette needs at least 12 entries.
                    riches.setStrokeColor(0);
                    if (riches.getName().contains("icon")) {
                        if (riches.getName().contains("front_left")) {
                            riches.setFillColor(FrameCodec.palette[0]);
                        } else {
                            if (riches.getName().contains("front_all")) {
                                riches.setFillColor(FrameCodec.palette[1]);
                            } else {
                                if (riches.getName().contains("front_right")) {
                                    riches.setFillColor(FrameCodec.palette[2]);
                                } else {
                                    if (riches.getName().contains("up") && riches.getName().contains("mode")) {
                                        riches.setFillColor(FrameCodec.palette[3]);
                                    } else {
                                        if (riches.getName().contains("auto")) {
                                            riches.setFillColor(FrameCodec.palette[4]);
                                        } else {
                                            if (riches.getName().contains("mode") && riches.getName().contains("alldown")) {
                                                riches.setFillColor(FrameCodec.palette[5]);
                                            } else {
                                                if (riches.getName().contains("rear_right")) {
                                                    riches.setFillColor(FrameCodec.palette[6]);
                                                } else {
                                                    if (!riches.getName().contains("front") && (riches.getName().contains("big") || riches.getName().contains("small"))) {
                                                        riches.setFillColor(FrameCodec.palette[7]);
                                                    } else {
                                                        if (riches.getName().contains("rear_left")) {
                                                            riches.setFillColor(FrameCodec.palette[8]);
                                                        } else {
                                                            if (riches.getName().contains("mode") && riches.getName().contains("1")) {
                                                                riches.setFillColor(FrameCodec.palette[9]);
                                                            } else {
                                                                if (riches.getName().contains("mode") && riches.getName().contains("2")) {
                                                                    riches.setFillColor(FrameCodec.palette[10]);
                                                                } else {
                                                                    if (riches.getName().contains("mode") && riches.getName().contains("3")) {
                                                                        riches.setFillColor(FrameCodec.palette[11]);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
        }


    }

    public void setColorChangeListener(WheelColorPickGroup.ColorSelectListener listener) {
        colorListener = listener;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Each visible child gets a centred square 0.9 of this group's width; width 1000 gives a
        // 900 px square from x 50 to 950. The height only positions the children and never sizes
        // them.
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            Log.i("WheelColorPickGroup", "onLayout-WHEEL_TAG" + view.getTag());
            if (view.getVisibility() == GONE)
                continue;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int childSize = (int) (getWidth() * 0.9);
            Log.i("WheelColorPickGroup", "onLayout" + childSize);
            view.layout(getWidth() / 2 - childSize / 2, getHeight() / 2 - childSize / 2, getWidth() / 2 + childSize / 2, getHeight() / 2 + childSize / 2);
        }
        // The SVG view is then laid out again as a smaller centred square: width 1000 gives x
        // about 303, at = (int)(500 - 181.8) = 318, and a 636 px side.
        float x = (float) (getWidth() / 3.3);
        int at = (int) (getWidth() / 2 - x / 2 * 1.2f);
        svgView.layout(getWidth() / 2 - at, getHeight() / 2 - at, getWidth() / 2 + at, getHeight() / 2 + at);
    }

    /**
     * ViewGroup keeps View's onMeasure, which sizes only this group; the children are never
     * measured and get their size from onLayout alone.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i("WheelColorPickGroup", "onMeasure-WHEEL_TAG" + widthMeasureSpec + "h" + heightMeasureSpec);
    }


    public WheelColorPickGroup(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public WheelColorPickGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Both views start with 96 segments in red, HSV hue 0 at full saturation and value. Adding
     * order is drawing order, with the wheel at the bottom and the SVG on top; the center view
     * stays hidden until applyMode shows it.
     */
    private void initViews() {
        colorWheel = new RoundProcessBarImageView(context);
        centerView = new ColorCenterView(context, 96, Color.HSVToColor(new float[]{0, 1, 1}));
        svgView = new CoverToSVGViewMain(context, R.drawable.svg_mainbtnviewgr);
        pointerView = new LogoPointerView(context, 96, Color.HSVToColor(new float[]{0, 1, 1}));
        colorWheel.setTag(R.id.wheelColor, "colorWheel");
        centerView.setTag(R.id.wheelColorCenter, "wheelColorCenter");
        svgView.setTag(R.id.wheelColorSvg, "wheelColorSvg");
        centerView.setVisibility(INVISIBLE);
        addView(colorWheel);
        addView(centerView);
        addView(pointerView);
        addView(svgView);
    }

    private boolean handleDragMove(MotionEvent event) {
        double eventAngle = getTouchAngle(event);
        // getTouchAngle grows counterclockwise while a View's rotation grows clockwise, so
        // subtracting the new angle turns the wheel with the finger. The seam at the left
        // horizontal makes the angle jump by 360: going from 89 to -269 adds 358, which the loops
        // below fold to the intended -2.
        currentAngle = (float) (currentAngle + (lastTouchAngle - eventAngle));
        while (currentAngle < 0) {
            currentAngle += 360;
            Log.i("WheelColorPickGroup", "drag-move-while<0" + getTouchAngle(event) + ">" + snapRotation + ">" + currentAngle);

        }
        while (currentAngle > 360) {
            currentAngle -= 360;
            Log.i("WheelColorPickGroup", "drag-move-while>360" + getTouchAngle(event) + ">" + snapRotation + ">" + currentAngle);

        }
        lastTouchAngle = eventAngle;
        Log.i("WheelColorPickGroup", "drag-move-inFirstFF" + getTouchAngle(event) + ">" + snapRotation + ">" + currentAngle);
        // Changes under 0.05 degrees skip the animation, but snapRotation still takes the new
        // angle below, so the next move starts from it. The start is taken a turn over or under
        // when that is nearer, so a move across 0/360 (e.g. 359 to 1) turns the short way.
        if (Math.abs(snapRotation - currentAngle) > 0.05D) {
            // For example, snapRotation 359 and currentAngle 1 give round(358 / 360) = 1, so from
            // is -1 and the wheel turns from -1 to 1.
            float from = snapRotation - 360 * Math.round((snapRotation - currentAngle) / 360);
            ObjectAnimator animator = ObjectAnimator.ofFloat(colorWheel, "rotation", from, currentAngle);
            animator.setDuration(50);
            animator.setInterpolator(new AnticipateOvershootInterpolator());
            animator.start();
            Log.i("WheelColorPickGroup", "drag-move-in" + getTouchAngle(event) + snapRotation + ">" + currentAngle);
        }
        snapRotation = currentAngle;
        Log.i("WheelColorPickGroup", "drag-move" + snapRotation + ">" + currentAngle);

        return true;
    }

    private boolean handleDragEnd(MotionEvent event) {
        double eventAngle = getTouchAngle(event);
        // multiples is the rotation in whole segments, rounded to the nearest; the rotation read
        // here may be mid-animation, negative from a wrapped start, or past 360 from overshoot.
        // With a 3.75 degree segment, a rotation of 10 gives round(2.67) = 3 and a snapped angle
        // of 11.25.
        int multiples = Math.round(colorWheel.getRotation() / colorWheel.sweepAngle);
        currentAngle = snapRotation = (multiples) * colorWheel.sweepAngle;

        // The test compares finger angles at down and up, not the wheel rotation. A tap, or a drag
        // ending within half a segment of its start, neither animates the snap nor selects a
        // color, though currentAngle and snapRotation still take the snapped value.
        if (Math.abs(startTouchAngle - eventAngle) > colorWheel.sweepAngle / 2) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(colorWheel, "rotation", colorWheel.getRotation(), currentAngle);
            animator.setDuration(500);
            animator.setInterpolator(new AnticipateOvershootInterpolator());
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Log.i("WheelColorPickGroup", "drag-endDrag-get_end" + colorWheel.getRotation());
                    colorWheel.setRotation(currentAngle == 360 ? 0 : currentAngle);
                    // With autoRotate, each snap restarts the center animation: touch is locked
                    // while it runs and unlocked when it stops, unless FrameCodec.defaultMode is
                    // 0x33, which is 51, an applyMode case.
                    if (autoRotate) {
                        if (centerView.isAnimating())
                            centerView.stopAnimation();
                        centerView.startAnimation(new ColorCenterView.HideStateListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onHideStateChanged(boolean hidden) {
                                if (hidden) {
                                    setRotateEnable(false);
                                } else {
                                    if (FrameCodec.defaultMode == 0x33) return;
                                    setRotateEnable(true);
                                }
                            }
                        });
                    }
                }

            });
            // Colors are indexed in reverse of the snap count, so a count of 1 selects the
            // second-to-last color. A count of a full turn or more (the rotation may overshoot
            // 360) counts on from 0, as the last color repeats the first. A negative count gives
            // an index past the end, and then no color is selected.
            int index = colorWheel.colors.size() - 1 - multiples % (colorWheel.colors.size() - 1);
            if (index < colorWheel.colors.size()) {
                if (multiples == 0) {
                    index = colorWheel.colors.size() - 1;
                }
                // The color goes into both views' shared paints, which retint their logos on the
                // next draw, and then to the listener.
                centerView.paint.setColor(colorWheel.colors.get(index));
                centerView.postInvalidate();
                pointerView.paint.setColor(colorWheel.colors.get(index));
                pointerView.postInvalidate();
                if (colorListener != null) colorListener.onColorSelected(centerView.paint.getColor());
            }

        }
        Log.i("WheelColorPickGroup", "drag-endDrag" + eventAngle + "-" + "-" + currentAngle + "-" + multiples+"-"+multiples*colorWheel.sweepAngle);
        Log.i("WheelColorPickGroup", "drag-endDrag-get" + colorWheel.getRotation());

        return true;
    }

    private double getTouchAngle(MotionEvent event) {
        // The atan of dx / dy is the finger's angle from the vertical through the centre, in
        // degrees, from -90 to 90: negative right of the top and positive left of it. A touch
        // level with the centre divides by zero and gives plus or minus 90.
        double tan = Math.atan((event.getX() - 0.5f * getMeasuredWidth()) / (event.getY() - 0.5f * getMeasuredHeight()));
        double angle = tan * 180 / Math.PI;

        // Touches below the center are shifted by half a turn
        if (event.getY() > getHeight() * 0.5f) return angle - 180;
        Log.i("WheelColorPickGroup", "drag-getAngle" + angle);

        return angle;
    }

    /**
     * lastTouchAngle is the base for the first move's delta, and startTouchAngle is the base for
     * the snap test on release.
     */
    private boolean handleDragStart(MotionEvent event) {
        Log.i("WheelColorPickGroup", "drag-startDrag" + getTouchAngle(event));
        lastTouchAngle = getTouchAngle(event);
        startTouchAngle = lastTouchAngle;
        return true;
    }


    private boolean touchEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is asked before the enabled check, so a parent cannot take the gesture even while
        // touch is locked, and a locked group still consumes every event by returning true.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean result = false;
        if (!touchEnabled) return true;
        // 处理触摸动作
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            /*手指第一次接触屏幕*/
            case MotionEvent.ACTION_DOWN:// 开始跟踪触摸屏（手指第一次接触屏幕）
                result = handleDragStart(event);
                break;
            case MotionEvent.ACTION_CANCEL:// 手势被取消
            case MotionEvent.ACTION_UP:// 停止跟踪触摸屏
                result = handleDragEnd(event);
                break;
            /*手指在屏幕上滑动*/
            case MotionEvent.ACTION_MOVE:// 跟踪触摸屏事件
                result = handleDragMove(event);
                break;
        }
        return result;
    }

    /**
     * Also dims the wheel to 0.6 alpha while locked.
     */
    public void setRotateEnable(boolean enable) {
        this.touchEnabled = enable;
        colorWheel.setAlpha(enable ? 1 : 0.6f);
    }
}
