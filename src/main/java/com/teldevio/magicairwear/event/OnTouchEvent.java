/*
 * Sends a button's command bytes while it is pressed and MANUAL_CLOSE 100 ms after release or
 * cancel; the press only counts when it lands on an opaque pixel of the button's background image,
 * so transparent areas of an irregular shape are ignored.
 */
package com.teldevio.magicairwear.event;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.teldevio.magicairwear.Interface.OnChange;
import com.teldevio.magicairwear.MainActivity;
import com.teldevio.magicairwear.config.DataProtocol;
import com.teldevio.magicairwear.irregularbtn.IrregularButton;

public class OnTouchEvent implements OnTouchListener{
	private OnChange myChange = null;
	private byte[] data;
	private IrregularButton ctrl;
	boolean isDown = false;
	public OnTouchEvent(OnChange change,byte[] data,IrregularButton ctrl,boolean isDown)
	{
		this.myChange = change;
		this.data = data;
		this.ctrl = ctrl;
		this.isDown = isDown;
	}
	public Bitmap getBtm(IrregularButton btn)
	{
		// Requires the background's current drawable to be a BitmapDrawable; any other drawable
		// makes the cast throw.
		return ((BitmapDrawable)(btn.getBackground().getCurrent())).getBitmap();
	}
	//把视图坐标换算成背景位图的像素坐标，该像素不透明时视为在按钮区域内
	public boolean isInBtnArea(int x,int y,IrregularButton myBtn)
	{
		Bitmap btm = getBtm(myBtn);
		// Scales by bitmap size over view size: with a 200-px-wide view over a 100-px bitmap, x =
		// 150 reads pixel 75; the top byte of the ARGB value is the alpha.
		int alpha = (btm.getPixel(x*btm.getWidth()/myBtn.getWidth(), y*btm.getHeight()/myBtn.getHeight())>>24)&0x000000FF;
		if (alpha > 0) {
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouch(View btn, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int)event.getX();
			int y = (int)event.getY();
			if (isInBtnArea(x,y,ctrl)) {
				myChange.onDoVibrate(new long[] {0,60});
				myChange.onClear();
				//发送指令
				if (MainActivity.myDevice != null) {
					MainActivity.myDevice.sendOrder(this.data);
					myChange.onClear();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			
			break;
		case MotionEvent.ACTION_UP:
			if (MainActivity.myDevice != null) {
				// new Handler() binds to the current thread's looper; the delayed run reads
				// myDevice again when it fires.
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MainActivity.myDevice.sendOrder(DataProtocol.MANUAL_CLOSE);
					}
				}, 100);
				
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (MainActivity.myDevice != null) {
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MainActivity.myDevice.sendOrder(DataProtocol.MANUAL_CLOSE);
					}
				}, 100);
				
			}
			break;
		default:
			break;
		}
		
		
		// Returning false leaves the event to the view's own handling.
		return false;

	}

}
