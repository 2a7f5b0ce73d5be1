/*
 * Plays a single 800 ms entry animation on a view: alpha goes from 0.5 to 1 together with a
 * property and keyframes chosen by the caller. When that property is "scaleY", the view also tilts
 * in from rotationX -30 and slides up from translationY 30. start posts a message to a main-looper
 * Handler, which starts the set. No code clears running, so each instance plays at most once.
 */
package app.ui.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class FlipAnimator {

	private final Handler handler;
	private boolean running = false;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FlipAnimator(View view, String property, float ... list) {
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.5f, 1.0f });
		// property names the animated property, and list holds its keyframe values.
		ObjectAnimator animYX = ObjectAnimator.ofFloat(view, property, list);
		// These stay null unless the property is "scaleY".
		ObjectAnimator animRX = null;
		ObjectAnimator animTY = null;
		// For example, FlipAnimator(v, "scaleY", 0f, 1f) grows the height from 0 while the view
		// tips forward into place.
		if(property.equals("scaleY")) {
			animRX = ObjectAnimator.ofFloat(view, "rotationX", new float[] { -30, 0.0f });
			animTY = ObjectAnimator.ofFloat(view, "translationY", new float[] { 30, 0.0f });
		}

		final AnimatorSet set = new AnimatorSet();
		String str = "";
		// animRX is non-null exactly when the property is "scaleY", so playTogether is never
		// handed a null animator.
		if(animRX != null) {
			set.playTogether(animAlpha, animYX, animRX, animTY);
			str = "动画playTogether1";
		}
		else {
			set.playTogether(animAlpha, animYX);
			str = "动画playTogether2";
		}
		LogUtil.logInfo(str,"start");
		// The set's duration overrides every child's own duration, so all of them last 800 ms.
		set.setDuration(800);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj.equals("start")) {
					LogUtil.logInfo("动画FlipAnimS2","start");
					set.start();
				} else
					if (msg.obj.equals("stop")) {
						LogUtil.logInfo("动画FlipAnimS2","stop");
					}
					}
		};
	}

	public void start() {
		if ( (handler != null) && (!running) ) {
			Message msg = new Message();
			msg.obj = "start";
			handler.sendMessage(msg);
			running = true;
			LogUtil.logInfo("动画S1","start");
		}
	}

}
