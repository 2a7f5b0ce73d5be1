// Stand-in for tarek360's RichPath animator builder (com.richpathanimator.AnimationBuilder): what
// to animate on a group of paths, for how long and how. values animates the drawn share of each
// path (0 nothing .. 1 whole); fillColor animates the fill, from the path's own colour when one
// colour is given.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds only two kinds of animator for each non-null path, trim-path end from values and fill
 * from fillColor, which share one duration that is 300 ms unless set.
 */
public class AnimationBuilder {
    private final RichPathAnimator animator;
    private final RichPath[] paths;
    private float[] values;
    private int[] fillColors;
    private long duration = 300;
    private Interpolator interpolator;

    AnimationBuilder(RichPathAnimator animator, RichPath[] paths) {
        this.animator = animator;
        this.paths = paths;
    }

    public AnimationBuilder values(float[] values) {
        this.values = values;
        return this;
    }

    public AnimationBuilder fillColor(int[] colors) {
        this.fillColors = colors;
        return this;
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder animationListener(AnimationListener listener) {
        animator.listener = listener;
        return this;
    }

    /** More paths, animated together with these. */
    public AnimationBuilder andAnimate(RichPath... paths) {
        return animator.add(paths);
    }

    public void start() {
        animator.start();
    }

    List<Animator> animators() {
        List<Animator> list = new ArrayList<>();
        for (final RichPath path : paths) {
            if (path == null) {
                continue;
            }
            if (values != null) {
                ValueAnimator a = ValueAnimator.ofFloat(values);
                a.addUpdateListener(v -> path.setTrimPathEnd((float) v.getAnimatedValue()));
                list.add(a);
            }
            if (fillColors != null) {
                int[] colors = fillColors;
                if (colors.length == 1) {
                    // A single colour is animated to from the path's current fill.
                    colors = new int[]{path.getFillColor(), colors[0]};
                }
                ValueAnimator a = ValueAnimator.ofArgb(colors);
                a.addUpdateListener(v -> path.setFillColor((int) v.getAnimatedValue()));
                list.add(a);
            }
        }
        for (Animator a : list) {
            a.setDuration(duration);
            if (interpolator != null) {
                a.setInterpolator(interpolator);
            }
        }
        return list;
    }
}
