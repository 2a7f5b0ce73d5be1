// Stand-in for the RichPath animator's listener (RichPathAnimator.AnimationListener), imported
// under app.pathanim.
package app.pathanim;

public interface PathAnimationListener {
    void onAnimationStart();

    void onAnimationEnd();
}
