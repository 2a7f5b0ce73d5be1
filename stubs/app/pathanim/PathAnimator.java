// Stand-in for the RichPath animator (RichPathAnimator), imported under app.pathanim: one run of
// builders that start together; the listener hears the start and the end of the whole run.
package app.pathanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

public class PathAnimator {
    private final List<PathAnimationBuilder> builders = new ArrayList<>();
    PathAnimationListener listener;

    private PathAnimator() {
    }

    public static PathAnimationBuilder animate(RichPath... paths) {
        return new PathAnimator().add(paths);
    }

    PathAnimationBuilder add(RichPath... paths) {
        PathAnimationBuilder builder = new PathAnimationBuilder(this, paths);
        builders.add(builder);
        return builder;
    }

    void start() {
        List<Animator> animators = new ArrayList<>();
        for (PathAnimationBuilder builder : builders) {
            animators.addAll(builder.animators());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        set.start();
    }
}
