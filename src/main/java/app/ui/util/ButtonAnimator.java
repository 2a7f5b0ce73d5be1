/*
 * Slides and fades an ImageButton in and out. start plays alpha start→end together with
 * translationX fromX→toX over 500 ms, and stop plays the exact reverse. Both post a message to a
 * main-looper Handler, so the animation and the clickability change happen on the main thread. The
 * running flag makes the calls alternate: start works only after construction or after stop, and
 * stop only after start.
 */
package app.ui.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;

public class ButtonAnimator {

	private final Handler handler;
	private boolean running = false;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ButtonAnimator(ImageButton iBButton, float start, float end, float fromX, float toX) {
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(iBButton, "alpha", new float[] { start, end });
		ObjectAnimator animX = ObjectAnimator.ofFloat(iBButton, "translationX", new float[] { fromX, toX });

		// Both sets are built once here and replayed on every start or stop.
		final AnimatorSet set = new AnimatorSet();
		set.playTogether(animAlpha, animX);
		set.setDuration(500);

		ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(iBButton, "alpha", new float[] { end, start });
		ObjectAnimator animX2 = ObjectAnimator.ofFloat(iBButton, "translationX", new float[] { toX, fromX });

		final AnimatorSet set2 = new AnimatorSet();
		set2.playTogether(animAlpha2, animX2);
		set2.setDuration(500);

		// The button starts unclickable, so it cannot be tapped in its hidden state before the
		// first start.
		iBButton.setClickable(false);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj.equals("start")) {
					LogUtil.logInfo("动画S2","start");
					set.start();
					// Clickability turns on when the forward animation begins, not when it ends.
					iBButton.setClickable(true);
				} else
				if (msg.obj.equals("stop")) {
					LogUtil.logInfo("动画S2","stop");
					// Reverse animation: the same two properties run from the end values back to
					// the start values.
					set2.start();
					iBButton.setClickable(false);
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

	public void stop() {
		if ( (handler != null) && (running) ) {
			LogUtil.logInfo("动画S1","stop");
			Message msg = new Message();
			msg.obj = "stop";
			handler.sendMessage(msg);
			running = false;
		}
	}

}
