/*
 * Handles a normal click on a mode button by the same steps as the long-press handler: onClose
 * always runs, and only while MainActivity.btnAnimate is false does it vibrate, select the button,
 * send its bytes and report its auto mode number.
 */
package com.teldevio.magicairwear.event;

import android.view.View;
import android.view.View.OnClickListener;

import com.teldevio.magicairwear.Interface.OnChange;
import com.teldevio.magicairwear.MainActivity;
import com.teldevio.magicairwear.config.DataProtocol;
import com.teldevio.magicairwear.irregularbtn.IrregularButton;

import java.util.Arrays;

public class OnModelClickEvent implements OnClickListener{
	private OnChange myChange = null;
	private byte[] sendData;
	private IrregularButton btn;
	public OnModelClickEvent(OnChange change,byte[] sendData,IrregularButton btn)
	{
		this.myChange = change;
		this.sendData = sendData;
		this.btn = btn;
	}

	@Override
	public void onClick(View v) {
		// onClose runs before the btnAnimate check, so it happens even when the click is otherwise
		// ignored.
		myChange.onClose();
		
		if (!MainActivity.btnAnimate) {
			myChange.onDoVibrate(new long[] {0, 100});
			// The static currentModelBtn is shared with the long-press handler; whichever fired
			// last wins, and onSelect receives that value.
			MainActivity.currentModelBtn = btn;
			myChange.onSelect(MainActivity.currentModelBtn);
			//发送指令
			if (MainActivity.myDevice != null) {
				 MainActivity.myDevice.sendOrder(sendData);
			}
			if (Arrays.equals(sendData, DataProtocol.AUTO_1_SWITCH)) {
				
				myChange.onWhichBtn(1);
				System.out.println("*************************"+"自动**模一");
			} else if (Arrays.equals(sendData, DataProtocol.AUTO_2_SWITCH)) {
				myChange.onWhichBtn(2);
				System.out.println("*************************"+"自动**模二");
			} else if (Arrays.equals(sendData, DataProtocol.AUTO_3_SWITCH)) {
				myChange.onWhichBtn(3);
				System.out.println("*************************"+"自动**模三");
			} else if (Arrays.equals(sendData, DataProtocol.AUTO_4_SWITCH)) {
				myChange.onWhichBtn(4);
				System.out.println("*************************"+"自动**模四");
			} else if (Arrays.equals(sendData, DataProtocol.AUTO_5_SWITCH)) {
				myChange.onWhichBtn(5);
				System.out.println("*************************"+"自动**摸五");
			}
		}
	}
}
