// Stand-in for tarek360's RichPath animator (com.richpathanimator.RichPathAnimator): one run of
// builders that start together; the listener hears the start and the end of the whole run.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays every builder's animators together in one AnimatorSet, with no later steps; the listener
 * hears onStart and onStop once for the whole set.
 */
public class RichPathAnimator {
    private final List<AnimationBuilder> builders = new ArrayList<>();
    AnimationListener listener;

    private RichPathAnimator() {
    }

    public static AnimationBuilder animate(RichPath... paths) {
        return new RichPathAnimator().add(paths);
    }

    AnimationBuilder add(RichPath... paths) {
        AnimationBuilder builder = new AnimationBuilder(this, paths);
        builders.add(builder);
        return builder;
    }

    void start() {
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder builder : builders) {
            animators.addAll(builder.animators());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        });
        set.start();
    }
}
