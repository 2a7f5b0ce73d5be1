/*
 * Reacts to a long press on a mode button: onClose runs first, then, only while
 * MainActivity.btnAnimate is false, it vibrates, makes the button the selected one, sends its
 * command bytes if a device is connected and reports which auto mode, 1 to 5, it was.
 */
package com.teldevio.magicairwear.event;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.teldevio.magicairwear.Interface.OnChange;
import com.teldevio.magicairwear.MainActivity;
import com.teldevio.magicairwear.config.DataProtocol;
import com.teldevio.magicairwear.irregularbtn.IrregularButton;

import java.util.Arrays;

public class OnLongClickEvent implements OnLongClickListener{
	private byte[] sendData;
	private OnChange myChange;
	private IrregularButton btn;

	public OnLongClickEvent(OnChange change,byte[] sendData,IrregularButton btn)
	{
		this.myChange = change;
		this.sendData = sendData;
		this.btn = btn;
	}
	@Override
	public boolean onLongClick(View arg0) {
		myChange.onClose();
		if (!MainActivity.btnAnimate) {
			myChange.onDoVibrate(new long[] {0,110});
			MainActivity.currentModelBtn = btn;
			myChange.onSelect(MainActivity.currentModelBtn);
			if (MainActivity.myDevice != null) {
				 MainActivity.myDevice.sendOrder(sendData);
			}else {
				System.out.println("*************************"+"长按自动");
			}
			// Arrays.equals compares contents; data matching none of the five constants skips
			// onWhichBtn.
			if (Arrays.equals(sendData, DataProtocol.AUTO_1_SWITCH)) {
				myChange.onWhichBtn(1);
				System.out.println("*************************"+"长按自动**模一");
			} else if (Arrays.equals(sendData, DataProtocol.AUTO_2_SWITCH)) {
				myChange.onWhichBtn(2);
				System.out.println("*************************"+"长按自动**模二");
			} else if (Arrays.equals(sendData, DataProtocol.AUTO_3_SWITCH)) {
				myChange.onWhichBtn(3);
			} else if (Arrays.equals(sendData, DataProtocol.AUTO_4_SWITCH)) {
				myChange.onWhichBtn(4);
			} else if (Arrays.equals(sendData, DataProtocol.AUTO_5_SWITCH)) {
				myChange.onWhichBtn(5);
			}
		}
		// Returning true consumes the press, so no click follows on release, even when btnAnimate
		// blocked the action.
		return true;
	}
}
