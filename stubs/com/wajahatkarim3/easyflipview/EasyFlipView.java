// Stand-in for wajahatkarim3's EasyFlipView (com.wajahatkarim3.easyflipview.EasyFlipView): a
// FrameLayout of two children, the first the front side, the second the back side; flipTheView
// turns it over with a 3D rotation and then tells the listener which side is up.
package com.wajahatkarim3.easyflipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Touches do nothing here. The library's EasyFlipView flips itself on touch by default
 * (flipOnTouch).
 */
public class EasyFlipView extends FrameLayout {
    private static final long FLIP_DURATION = 400;
    private FlipState state = FlipState.FRONT_SIDE;
    private OnFlipAnimationListener listener;
    private AnimatorSet running;

    public enum FlipState {FRONT_SIDE, BACK_SIDE}

    public interface OnFlipAnimationListener {
        void onViewFlipCompleted(FlipState newCurrentSide);
    }

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With more than two children, nothing is hidden here and flips use the first two. The
        // library's view throws when it hosts more than two direct children.
        if (getChildCount() == 2) {
            getChildAt(1).setVisibility(View.GONE);
        }
    }

    public void setOnFlipListener(OnFlipAnimationListener listener) {
        this.listener = listener;
    }

    public void flipTheView() {
        if (getChildCount() < 2 || (running != null && running.isRunning())) {
            return;
        }
        final View out = getChildAt(state == FlipState.FRONT_SIDE ? 0 : 1);
        final View in = getChildAt(state == FlipState.FRONT_SIDE ? 1 : 0);
        float distance = 8000 * getResources().getDisplayMetrics().density;
        out.setCameraDistance(distance);
        in.setCameraDistance(distance);
        ObjectAnimator turnOut = ObjectAnimator.ofFloat(out, View.ROTATION_Y, 0f, 90f).setDuration(FLIP_DURATION / 2);
        ObjectAnimator turnIn = ObjectAnimator.ofFloat(in, View.ROTATION_Y, -90f, 0f).setDuration(FLIP_DURATION / 2);
        turnOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                out.setVisibility(View.GONE);
                out.setRotationY(0f);
                in.setVisibility(View.VISIBLE);
            }
        });
        running = new AnimatorSet();
        running.playSequentially(turnOut, turnIn);
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = state == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
                if (listener != null) {
                    listener.onViewFlipCompleted(state);
                }
            }
        });
        running.start();
    }
}
