/*
 * Eases one of five bars toward its target from ParaGetterSetter, one step per run, sending each
 * step through HexUtil.formatInt to runHandler as a message whose what is the given code. progress
 * lives in the instance, so repeated runs continue from the last value.
 */
package com.teldevio.magicairwear.event;

import android.os.Handler;
import android.os.Message;

import com.teldevio.magicairwear.config.ParaGetterSetter;
import app.ui.util.HexUtil;

public class RectbarRunnable implements Runnable{
	private int endProgress;
	private double speed;
	private Message msg;
	private int progress = 0;
	private int whichBar;
	private Handler runHandler;
	private int DONGHUA;
	
	public RectbarRunnable(int whichBar,Handler runHandler,int donghua)
	{
		this.whichBar = whichBar;
		this.runHandler = runHandler;
		this.DONGHUA = donghua;
	}

	@Override
	public void run() {
		switch (whichBar) {
		case 1:
			endProgress = ParaGetterSetter.endProgress1;
			break;
		case 2:
			endProgress = ParaGetterSetter.endProgress2;
			break;
		case 3:
			endProgress = ParaGetterSetter.endProgress3;
			break;
		case 4:
			endProgress = ParaGetterSetter.endProgress4;
			break;
		case 5:
			endProgress = ParaGetterSetter.endProgress5;
			break;
		}

		if (progress < endProgress) {

			// Steps are a fifth of the gap, or a quarter under 20, rounded up and at least 2 when
			// the gap exceeds 1: from 0 to 50 progress goes 10, 18, 25, 30, 34, 38, 41, 44, 46,
			// 48, 50, never overshooting.
			if (endProgress-progress >=20) {
				speed = (endProgress-progress)/5.0;
			}else{
				speed = (endProgress-progress)/4.0;
			}
			speed = Math.ceil(speed);
			if (endProgress-progress>1 && speed == 1) {
				speed = speed + 1;
			}
			
			progress = progress + (int)speed;

			msg = runHandler.obtainMessage();
			msg.what = DONGHUA;
			msg.arg1 = Integer.valueOf(HexUtil.formatInt(progress));
			runHandler.sendMessage(msg);
		} else if (progress == endProgress) {
			// Once the target is reached, pending posts of this runnable are removed from the
			// handler.
			runHandler.removeCallbacks(this);
		} else if (progress > endProgress) {
			if (progress-endProgress >=20) {
				speed = (progress-endProgress)/5.0;
			}else{
				speed = (progress-endProgress)/4.0;
			}
			speed = Math.ceil(speed);
			if (progress - endProgress>1 && speed == 1) {
				speed = speed + 1;
			}
			
			progress = progress - (int)speed;
			msg = runHandler.obtainMessage();
			msg.what = DONGHUA;
			msg.arg1 = Integer.valueOf(HexUtil.formatInt(progress));
			runHandler.sendMessage(msg);
		}

	}
}
