/*
 * Makes a view pulse by fading its alpha from 1 to 0.2 and back again, and leaves it dimmed at 0.2
 * once stopped. start and stop post a "start" or "stop" message to a main-looper Handler, so the
 * animator always runs on the main thread whichever thread calls them. The running flag turns a
 * repeated start or stop into a no-op.
 */
package app.ui.util;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class BlinkAnimator {

	private final Handler handler;
	/**
	 * Flipped on the calling thread as soon as the message is posted, not when the handler acts on
	 * it.
	 */
	private boolean running = false;

	public BlinkAnimator(View view, int repeatCount, long duration) {
		final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1, 0.2f, 1.0f });
		anim.setRepeatMode(ObjectAnimator.RESTART);
		// Each repeat restarts at alpha 1; a count of ObjectAnimator.INFINITE (-1) loops until
		// stop.
		anim.setRepeatCount(repeatCount);
		anim.setTarget(view);
		anim.setDuration(duration);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LogUtil.logInfo("动画2","start");
				if (msg.obj.equals("start")) {
					anim.start();
				} else
				if (msg.obj.equals("stop")) {
					anim.cancel();
					// Alpha is forced to 0.2 after cancel, so the view rests dimmed rather than at
					// the alpha cancel left.
					view.setAlpha(0.2f);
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
			LogUtil.logInfo("动画1","start");
		}
	}

	public void stop() {
		if ( (handler != null) && (running) ) {
			Message msg = new Message();
			msg.obj = "stop";
			handler.sendMessage(msg);
			running = false;
		}
	}

}
