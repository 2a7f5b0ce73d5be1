/*
 * Shows two 19-step sliders for a minimum (110–200) and a maximum (130–220) pressure, keeps them
 * at least 20 apart, and sends the chosen pair to the device when the pump image is tapped.
 * Incoming BLE packets reach the static filterReceivedData, which forwards valid pressure replies
 * to dataHandler on the main thread; that handler converts the raw bytes back into slider
 * positions and labels. The views are held in static weak references so these static paths can
 * reach them, which means findViews must have run before any reply arrives. onCreate sends the
 * pressure query; onDestroy resets the shared flags so the next instance queries again.
 */
package com.selrilia.air.activitysetting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.LoadingDialog;
import app.dialog.TwoButtonDialog;
import app.ble.protocol.BleCommands;
import app.core.common.ui.TouchFeedback;
import app.ui.util.LogUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.ble.BleCommandSender;
import com.selrilia.air.drawview.SliderAdvance;
import com.selrilia.teldevio428.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class YlscroperActivity extends BaseActivity {
	private ImageView pumpView;
	private String[] minLabels;
	private String[] maxLabels;

	/**
	 * Static so the static dataHandler can update the views; weak so a finished activity is not
	 * kept alive by them.
	 */
	private static WeakReference<SliderAdvance> minSlider;
	private static WeakReference<SliderAdvance> maxSlider;
	private static WeakReference<TextView> minValueText;
	private static WeakReference<TextView> maxValueText;

	/**
	 * Set once a 7-byte reply has arrived; until then, short packets with the same type byte
	 * trigger another query.
	 */
	private static boolean dataFiltered = false;
	public static boolean active = false;

	/**
	 * Packets shorter than 5 bytes or with another byte at index 2 are ignored. A 7-byte packet
	 * whose byte 3 matches is handed to dataHandler with arg1 9, byte 5 being the raw minimum and
	 * byte 4 the raw maximum.
	 */
	public static void filterReceivedData(byte[] bs) {
		if (bs != null) {
			if (bs.length >= 5 && bs[2] == (byte) 0x33) {
				if (bs.length == 7) {
					dataFiltered = true;
					Log.e("guolv", "过滤了");
					if (bs[3] == (byte) 0x66) {
						long rawMin = bs[5] & 0xff;
						long rawMax = bs[4] & 0xff;
						Log.e("receive_data",
								"pump:" + rawMin + "," + rawMax);
						Message msg = new Message();
						msg.obj = bs;
						msg.arg1 = 9;
						dataHandler.sendMessage(msg);
					} else {
						Log.e("diubao", "未收到压力！");
					}
				} else {
					Log.e("过滤数据", "过滤数据！");
					// keep asking for the pressure until a valid packet has arrived
					if (!dataFiltered) {
						BleCommandSender sender = BtnMainActivity.bleConnection;
						if (sender != null)
							sender.send(BleCommands.QUERY_PRESSURE);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ylscroper);
		this.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// findViews must run before bindListeners, because bindListeners reads the sliders it
		// stores.
		initViews();
		findViews();
		bindListeners();
		active = true;
		setTitleText(getString(R.string.aty_yl));
		final LoadingDialog loadingDialog = new LoadingDialog(this,
				getString(R.string.progress_dialog_please_wait));
		loadingDialog.show();
		loadingDialog.dismissAfterDelay();

		// The query is sent once now and again after 500 ms; this Handler uses the looper of
		// onCreate's main thread.
		BleCommandSender sender = BtnMainActivity.bleConnection;
		if (sender != null) {
			sender.send(BleCommands.QUERY_PRESSURE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sender.send(BleCommands.QUERY_PRESSURE);
				}
			}, 500);
		}
	}

	private void findViews() {
		minSlider = new WeakReference<SliderAdvance>(
				(SliderAdvance) this.findViewById(R.id.slideSelectView));
		maxSlider = new WeakReference<SliderAdvance>(
				(SliderAdvance) this.findViewById(R.id.slideSelectViewD));
		// Both sliders have 19 positions in steps of 5, and maxLabels[i] is always minLabels[i] +
		// 20, so equal indices give exactly the required 20 gap. The sparse arrays only label
		// positions 0, 7, 14 and 18, matching setposition.
		String[] minArray = new String[] { "110", "", "", "", "", "", "",
				"145", "", "", "", "", "", "", "180", "", "", "", "200" };
		minLabels = new String[] { "110", "115", "120", "125", "130", "135",
				"140", "145", "150", "155", "160", "165", "170", "175", "180",
				"185", "190", "195", "200" };
		String[] maxArray = new String[] { "130", "", "", "", "", "", "",
				"165", "", "", "", "", "", "", "200", "", "", "", "220" };
		maxLabels = new String[] { "130", "135", "140", "145", "150", "155",
				"160", "165", "170", "175", "180", "185", "190", "195", "200",
				"205", "210", "215", "220" };
		minSlider.get().setString(minArray);
		minSlider.get().setposition(new int[] { 0, 7, 14, 18 });
		minSlider.get().setClickEnable(false);
		maxSlider.get().setposition(new int[] { 0, 7, 14, 18 });
		maxSlider.get().setClickEnable(false);
		maxSlider.get().setString(maxArray);

		minValueText = new WeakReference<TextView>(
				(TextView) this.findViewById(R.id.yl_minivalue_text_show));
		maxValueText = new WeakReference<TextView>(
				(TextView) this.findViewById(R.id.yl_maxvalue_text_show));

		pumpView = (ImageView) findViewById(R.id.id_pump_sv);
		TouchFeedback.apply(this, pumpView);
	}

	/**
	 * Last tapped or device-reported slider index, used to put a slider back after the
	 * high-pressure warning.
	 */
	private static int maxIndex = 0;

	private static int minIndex = 0;

	/**
	 * Mode 1 serves the minimum slider and mode 2 the maximum slider; any other mode makes every
	 * switch below do nothing.
	 */
	private SliderAdvance.SimpleOnSelectChangeListener createSelectListener(final int mode) {
		return new SliderAdvance.SimpleOnSelectChangeListener() {
			@Override
			public void onDragging(int position) {
				super.onDragging(position);
				// keep at least 20 between the minimum and the maximum value
				switch (mode) {
				case 1:
					// If the minimum would come within 20 of the maximum, the maximum moves to the
					// same index. Example: max shows 150, min dragged to index 5 (135): 150 − 20 =
					// 130 < 135, so max jumps to index 5, showing 155.
					if ((Integer.valueOf(maxValueText.get().getText()
							.toString()) - 20) < Integer
							.valueOf(minLabels[position])) {
						maxSlider.get().setCurrentPosition(position);
						maxValueText.get().setText(maxLabels[position]);
					}
					break;
				// Mirror rule: if the maximum drops below min + 20, the minimum follows to the
				// same index.
				case 2:
					if ((Integer.valueOf(minValueText.get().getText()
							.toString()) + 20) > Integer
							.valueOf(maxLabels[position])) {
						minSlider.get().setCurrentPosition(position);
						minValueText.get().setText(minLabels[position]);
					}
					break;
				}
			}

			// Records the index where the touch started, before any drag changes it.
			@Override
			public void onTapped(int position) {
				super.onTapped(position);
				switch (mode) {
				case 1:
					minIndex = position;
					break;
				case 2:
					LogUtil.logDebug("初始位置：" + position);
					maxIndex = position;
					break;
				}
			}

			@Override
			public void onSettled(int position) {
				super.onSettled(position);
				// warn about high pressure; confirming restores the previous positions
				if(position>14){
					TwoButtonDialog.showTwoButton(YlscroperActivity.this,
							getString(R.string.str_warnning),
							getString(R.string.str_pressure_warnning),
							getString(R.string.str_debug_confirm),
							getString(R.string.str_debug_cancle),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mode == 1) {
										minSlider.get().setCurrentPosition(
												minIndex);
										minValueText.get().setText(
												minLabels[minIndex]);
										maxSlider.get().setCurrentPosition(
												minIndex);
										maxValueText.get().setText(
												maxLabels[minIndex]);
									} else {
										maxSlider.get().setCurrentPosition(
												maxIndex);
										maxValueText.get().setText(
												maxLabels[maxIndex]);
									}

								}
							});
				}
				switch (mode) {
				case 1:

					// The label is set before the range check, so the shown value follows the
					// position whatever the check decides; a text that does not parse is only
					// logged.
					minValueText.get().setText(minLabels[position]);
					try {

						int minValue = Integer.parseInt(minValueText.get().getText()
								.toString());
						int maxValue = Integer.parseInt(maxValueText.get().getText()
								.toString());
						if (minValue <= 200
								&& ((maxValue - minValue) >= 20)
								&& (minValue >= 110)) {
							minValueText.get().setText(minLabels[position]);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					break;
				case 2:
					maxValueText.get().setText(maxLabels[position]);
					try {
						int maxValue = Integer.parseInt(maxValueText.get().getText()
								.toString());
						if (maxValue <= 220
								&& maxValue >= 130
								&& (maxValue - Integer.parseInt(minValueText.get().getText()
										.toString())) >= 20)
								{
							maxValueText.get().setText(maxLabels[position]);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					break;
				}
			}

		};
	}

	private class SaveClickListener implements View.OnClickListener {
		final String mode;

		SaveClickListener(String mode) {
			this.mode = mode;
		}

		@Override
		public void onClick(View view) {
			// Nothing is sent unless a BLE connection exists and BtnMainActivity.hasError is true.
			// Any exception in parsing or sending is swallowed without a message, and the toast is
			// shown only after a send.
			if (BtnMainActivity.bleConnection != null
					&& BtnMainActivity.hasError) {
				try {
					int minValue = Integer.parseInt(minValueText.get().getText()
							.toString());
					int maxValue = Integer.parseInt(maxValueText.get().getText()
							.toString());
					if ("S".equals(mode)) {
						// convert the pressure values back to raw device bytes
						double jg = minValue * 0.32;
						double fnum = jg / 145.0;
						double ys = (0.1 + fnum) * 254.49;
						DecimalFormat df = new DecimalFormat("0");
						// raw = round((0.1 + v·0.32/145)·254.49), with DecimalFormat's half-even
						// rounding. Example: 110 gives 0.34276·254.49 ≈ 87.23, so 87; 130 gives ≈
						// 98.46, so 98.
						int minRaw = Integer.parseInt(df.format(ys));
						double jg1 = maxValue * 0.32;
						double fnum1 = jg1 / 145.0;
						double ys1 = (0.1 + fnum1) * 254.49;
						DecimalFormat df1 = new DecimalFormat("0");
						int maxRaw = Integer.parseInt(df1.format(ys1));
						// The maximum goes first, then the minimum. Raw values above 127 become
						// negative bytes, but their bit pattern is unchanged and the receiving
						// side masks with 0xff.
						BtnMainActivity.bleConnection
								.send(BleCommands.buildPressureRangeCommand((byte) maxRaw,
										(byte) minRaw));
						ToastUtil.showCustomToastShort(
								YlscroperActivity.this, getString(R.string.yl_save_success));
					}
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Depends on findViews having filled the slider references and pumpView.
	 */
	private void bindListeners() {
		minSlider.get().setOnSelectChangeListener(createSelectListener(1));
		maxSlider.get().setOnSelectChangeListener(createSelectListener(2));
		pumpView.setOnClickListener(new SaveClickListener("S"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting dataFiltered makes the next instance keep re-querying until a full reply
		// arrives.
		active = false;
		dataFiltered = false;
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		// Returning true for the back key consumes it, so only this finish and slide animation
		// run.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Bound to the main looper so the view updates here run on the UI thread wherever
	 * filterReceivedData is called from.
	 */
	private static final Handler dataHandler = new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 9) {
				if (msg.obj != null) {
					byte[] bs = (byte[]) msg.obj;
					int pumpValue = bs[5] & 0xff;
					int pump_dValue = bs[4] & 0xff;

					// convert raw device bytes to pressure values
					int ys = (int) (((pumpValue / 254.49 - 0.1) * 145 / 0.32));
					int byd = (int) (((pump_dValue / 254.49 - 0.1) * 145 / 0.32));
					// snap to the nearest multiple of 5
					if(ys%5!=0){
						// A remainder of 3 or 4 rounds up and 1 or 2 rounds down, so 109 becomes
						// 110 and 129 becomes 130, recovering the saved values.
						if((ys+1)%5==0){
							ys+=1;
						}else if((ys+2)%5==0){
							ys+=2;
						}else if((ys-1)%5==0){
							ys-=1;
						}else if((ys-2)%5==0){
							ys-=2;
						}
					}
					
					if(byd%5!=0){
						if((byd+1)%5==0){
							byd+=1;
						}else if((byd+2)%5==0){
							byd+=2;
						}else if((byd-1)%5==0){
							byd-=1;
						}else if((byd-2)%5==0){
							byd-=2;
						}
					}
					// Index of the label: 110 maps to 0 and 200 to 18 for the minimum; 130 maps to
					// 0 and 220 to 18 for the maximum.
					int ydvalue = (ys - 110) / 5;
					int ydvalue2 = (byd - 130) / 5;

					// If either index is outside 0–18 the whole reply is ignored. Storing the
					// indices makes the warning dialog restore the device's values.
					if (ydvalue2 >= 0 && ydvalue2 <= 18 && ydvalue >= 0
							&& ydvalue <= 18) {
						minSlider.get().setCurrentPosition(ydvalue);
						maxSlider.get().setCurrentPosition(ydvalue2);
						minValueText.get().setText(ys + "");
						maxValueText.get().setText(byd + "");
						minIndex=ydvalue;
						maxIndex=ydvalue2;
					}

				}
			}
		}
	};
}
