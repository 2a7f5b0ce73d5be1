/*
 * Lets the user pick a low and high pressure pair, either from preset radio buttons or from two
 * sliders, and sends it to the connected device over BLE. On resume the screen registers on
 * EventBus and queries the device. onMessageEvent filters the frames that come back and passes a
 * matching frame to pressureHandler on the main thread. The handler converts the two raw bytes to
 * pressures, snaps them to the slider grid and moves the sliders. The Next button opens GuideTwo
 * and may encode the chosen pair back into raw bytes and send it. A GATT disconnect or pairing
 * broadcast returns the user to BtnMainActivity.
 */
package com.selrilia.air.GM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.ble.protocol.GattIntentFilters;
import app.dialog.ActivationPrompt;
import app.dialog.CustomDialog;
import app.dialog.LoadingDialog;
import app.geofence.BytesHolder;
import app.ui.util.LogUtil;
import app.ui.util.ScreenUtil;
import app.ui.util.ToastUtil;
import app.ui.view.ViewScaler;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.ble.BleClient;
import com.selrilia.air.drawview.SlideSelectView;
import com.selrilia.teldevio428.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideOne extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Static, so every instance shares them; setupViews assigns them, and the handler and slider
	 * listeners read them.
	 */
	private static SlideSelectView minSlider,maxSlider;
	private static TextView minValueText,maxValueText;
	/**
	 * Index i maps to 110+5i; pressure_r maps index i to 130+5i, so at the same index the low
	 * value is always 20 below the high value.
	 */
	private String[] pressure_l;
	private String[] pressure_r;
	/**
	 * Slider index of the high pressure when a drag began; the cancel button of the warning dialog
	 * restores it.
	 */
	private int mFirstPos=0;
	private LinearLayout seekBarView;

	/**
	 * Preset low/high pair sent when the sliders are hidden; onCheckedChanged overwrites it.
	 */
	private int custom_pressure_l=115;
	private int custom_pressure_h=145;
	/**
	 * Becomes true once a full pressure frame arrives; until then each short 0x33 frame triggers a
	 * new query.
	 */
	private static boolean firstGetData;
	public static Activity currentActivity;
	private ImageView btnNext;

	static {
		new ArrayList<>();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it also fires while the screen is
	 * paused.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ma.ACTION_GATT_DISCONNECTED".equals(action) || "com.ma.ACTION_GATT_NEED_PAIR".equals(action)) {
				GuideOne.this.startActivity(new Intent(GuideOne.this,
						BtnMainActivity.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		}
	};
	/**
	 * Runs on the main looper because onMessageEvent is delivered on a background thread and must
	 * not touch the views directly.
	 */
	private final Handler pressureHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 9:
					if (msg.obj != null) {
						byte[] frame = (byte[]) msg.obj;
						// Inverse of the encoding in SaveClickListener; byte 5 holds the low
						// pressure and byte 4 the high. Example: raw 90 gives
						// (0.35365-0.1)*145/0.32 = 114.94, truncated to 114.
						double minPressure = ((frame[5] & 0xff)/254.49 - 0.1)*145/0.32;
						double maxPressure = ((frame[4] & 0xff)/254.49 - 0.1)*145/0.32;
						int min = (int) minPressure;
						int max = (int) maxPressure;

						// Tries +1, +2, -1, -2 in that order, which snaps to the nearest multiple
						// of 5; any integer is within 2 of one. Example: 114 becomes 115, and 147
						// becomes 145.
						if(min%5 != 0){
							int plusOne = min + 1;
							if(plusOne%5 == 0){
								min = plusOne;
							}else{
								int plusTwo = min + 2;
								if(plusTwo % 5 == 0){
									min = plusTwo;
								}else{
									int minusOne = min - 1;
									if(minusOne % 5 == 0){
										min = minusOne;
									}else{
										int minusTwo = min - 2;
										if(minusTwo % 5 == 0){
											min = minusTwo;
										}
									}
								}
							}
						}
						if(max%5 != 0){
							int plusOne = max + 1;
							if(plusOne%5 == 0){
								max = plusOne;
							}else{
								int plusTwo = max + 2;
								if(plusTwo % 5 == 0){
									max = plusTwo;
								}else{
									int minusOne = max - 1;
									if(minusOne % 5 == 0){
										max = minusOne;
									}else{
										int minusTwo = max - 2;
										if(minusTwo % 5 == 0){
											max = minusTwo;
										}
									}
								}
							}
						}

						// Maps the snapped values to slider indexes, e.g. 115 gives index 1 and
						// 145 gives index 3.
						int minIndex = (min - 110)/5;
						int maxIndex = (max - 130)/5;

						// Frames whose values fall outside 110–200 or 130–220 leave the sliders
						// unchanged.
						if(maxIndex >= 0 && maxIndex <= 18 && minIndex >= 0 && minIndex <= 18){
							minSlider.setCurrentPosition(minIndex);
							BleState.setMinPressureIndex(minIndex);
							maxSlider.setCurrentPosition(maxIndex);
							BleState.setMaxPressureIndex(maxIndex);
							minValueText.setText(""+min);
							maxValueText.setText(""+max);
						}
					}
					break;
			}
		}

	};


	private void setupListeners() {

		// While the high slider is dragged below low+20, the low slider jumps to the same index,
		// which keeps the gap exactly 20. Example: low 180, high dragged to index 5 (155), so low
		// becomes index 5 (135).
		maxSlider.setOnSelecting(new SlideSelectView.OnSelectingListener() {// 正在选中中


							@Override
							public void onSelecting(int pos) {
								if(Integer.valueOf(minValueText.getText().toString())+20 > Integer.valueOf(pressure_r[pos])){
									BleState.setMinPressureIndex(pos);
									minSlider.setCurrentPosition(pos);
									minValueText.setText(pressure_l[pos]);
								}

							}
						});
		maxSlider.setOnSelectBegin(new SlideSelectView.OnSelectBeginListener() {// 设置触摸监听

											   @Override
											   public void onPositionTouched(int pos) {
												   LogUtil.logDebug("初始位置："+pos);
												   mFirstPos = pos;
											   }
										   });
		minSlider.setOnSelectListener(new SlideSelectView.OnSelectListener() {// 项目选中监听


			@Override
			public void onSelect(int pos) {
				try {
					int min = Integer.parseInt(pressure_l[pos]);
					int max = Integer.parseInt(maxValueText.getText().toString());
					// Only the text is guarded; a rejected pick leaves the slider at its new
					// position while the text keeps the old value.
					if (min <= 200 && max - min >= 20 && min >= 110) {
						minValueText.setText(pressure_l[pos]);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		maxSlider.setOnSelectListener(new SlideSelectView.OnSelectListener() {


			@Override
			public void onSelect(int pos) {
				// The text is set before the check, so the range test only decides whether the
				// warning may appear.
				maxValueText.setText(pressure_r[pos]);
				try {
					if (Integer.parseInt(maxValueText.getText().toString()) <= 220 && Integer.parseInt(maxValueText.getText().toString()) >= 130 && Integer.parseInt(maxValueText.getText().toString()) - Integer.parseInt(minValueText.getText().toString()) >= 20) {
						maxValueText.setText(pressure_r[pos]);
						// Indexes 15–18 are the values above 200 (205–220).
						if(pos > 14){
							dangerDialog();
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		btnNext.setOnClickListener(new SaveClickListener("S"));

	}

	/** 初始化界面 */
	private void setupViews() {
		currentActivity = this;
		minSlider = (SlideSelectView) findViewById(R.id.slideSelectView);
		maxSlider = (SlideSelectView) findViewById(R.id.slideSelectViewD);
		// Only indexes 0, 7, 14 and 18 carry a label; tickPoint marks the same indexes.
		String[] minLabels = new String[] {"110", "", "", "", "", "", "", "145", "", "", "", "", "", "", "180", "", "", "", "200" };
		pressure_l = new String[]{"110","115","120","125","130","135","140","145","150","155","160","165","170","175","180","185","190","195","200"};

		String[] maxLabels = new String[] {"130", "", "", "", "", "", "", "165", "", "", "", "", "", "", "200", "", "", "", "220" };
		pressure_r = new String[]{"130","135","140","145","150","155","160","165","170","175","180","185","190","195","200","205","210","215","220"};
		minSlider.setString(minLabels);
		int[] tickPoint = {0, 7, 14, 18 };
		minSlider.setposition(tickPoint);
		minSlider.setSelectMode(true, false);
		maxSlider.setposition(new int[] {0, 7, 14, 18 });
		maxSlider.setSelectMode(false, true);
		maxSlider.setString(maxLabels);
		minValueText = (TextView) findViewById(R.id.yl_minivalue_text_show);
		maxValueText = (TextView) findViewById(R.id.yl_maxvalue_text_show);
		btnNext = (ImageView) findViewById(R.id.id_next);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		TextView tv = (TextView) findViewById(R.id.tipText);
		tv.setText(getString(R.string.str_gm_press_tip));
		// Starts in preset mode: the first button is checked and the sliders stay hidden.
		radioGroup.check(R.id.rb1);
		radioGroup.setOnCheckedChangeListener(this);
		seekBarView = (LinearLayout) findViewById(R.id.seekBarView);
		seekBarView.setVisibility(View.INVISIBLE);
		ViewScaler.scaleView(this, btnNext,1f);
	}

	/**
	 * Non-cancelable warning: confirm keeps the new high value, cancel restores the value saved in
	 * mFirstPos.
	 */
	private void dangerDialog(){
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(R.string.str_warnning));
		builder.setMessage(getString(R.string.str_pressure_warnning));
		builder.setPositiveButton(getString(R.string.str_debug_confirm), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.str_debug_cancle), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				maxSlider.setCurrentPosition(mFirstPos);
				BleState.setMaxPressureIndex(mFirstPos);
				maxValueText.setText(pressure_r[mFirstPos]);
			}
		});
		CustomDialog warningDialog = builder.create();
		warningDialog.setCancelable(false);
		warningDialog.setCanceledOnTouchOutside(false);
		int screenWidth = ScreenUtil.getScreenWidth(this);
		CustomDialog.applyWidth(warningDialog, screenWidth);
		warningDialog.show();
	}

	/** 按键监听事件 */
	private class SaveClickListener implements View.OnClickListener {
		final String mValues;

		SaveClickListener(String values) {
			mValues = values;
		}

		public void onClick(View v) {

			// GuideTwo opens before any check, so navigation happens even when nothing is sent.
			Intent intent = new Intent(GuideOne.this, GuideTwo.class);
			GuideOne.this.startActivity(intent);

			// The command is sent only when a connection exists and BtnMainActivity.hasError is
			// true.
			if (BtnMainActivity.bleConnection == null)
				return;
			if(!BtnMainActivity.hasError){
				return;
			}

			try {
				int min = Integer
						.parseInt(minValueText.getText().toString());
				int max = Integer.parseInt(maxValueText.getText().toString());
				if ("S".equals(mValues)) {
					int minRaw = 0, maxRaw = 0;
					// Hidden sliders mean a preset is chosen, so the preset pair is sent instead
					// of the slider texts.
					if(seekBarView.getVisibility() == View.INVISIBLE){
						DecimalFormat df2 = new DecimalFormat("0");
						// Encodes a pressure as a raw byte value; DecimalFormat("0") rounds.
						// Example: 145 gives (0.32+0.1)*254.49 = 106.886, which becomes 107.
						double temp = (custom_pressure_l*0.32/145 + 0.1)*254.49;
						minRaw = Integer.parseInt(df2.format(temp));
						temp = (custom_pressure_h*0.32/145 + 0.1)*254.49;
						maxRaw = Integer.parseInt(df2.format(temp));
					}else{
						DecimalFormat df2 = new DecimalFormat("0");
						double temp = (min*0.32/145 + 0.1)*254.49;
						minRaw = Integer.parseInt(df2.format(temp));

						df2 = new DecimalFormat("0");
						temp = (max*0.32/145 + 0.1)*254.49;
						maxRaw = Integer.parseInt(df2.format(temp));
					}
					// The (byte) cast keeps the low 8 bits, so raw values above 127 (such as 149
					// for 220) become negative Java bytes with the same bits. The high value is
					// passed before the low one.
					BtnMainActivity.bleConnection.send(BleCommands.buildPressureRangeCommand(((byte) maxRaw), ((byte) minRaw)));
					ToastUtil.showCustomToastShort(GuideOne.this,
							getString(R.string.yl_save_success));
				}
			} catch (Exception e) {
				// invalid values are not sent
			}

		}
	}
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		LogUtil.logWarn("初始选择"+((RadioButton)findViewById(id)).getText());
		// A button whose text contains the custom label shows the sliders; any other button's text
		// is read as the high pressure.
		if(((RadioButton)findViewById(id)).getText().toString().contains(getString(R.string.str_gm_one_custom))){
			seekBarView.setVisibility(View.VISIBLE);
		}else{
			seekBarView.setVisibility(View.INVISIBLE);
			custom_pressure_h = Integer.valueOf(((RadioButton)findViewById(id)).getText().toString());
			// Presets keep a fixed 30 gap, e.g. 145 gives the pair 115/145.
			custom_pressure_l = custom_pressure_h - 30;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gm_one);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持活动
		registerReceiver(mGattUpdateReceiver, GattIntentFilters.buildGattFilter());

		setupViews();
		setupListeners();
		setTitleText(getString(R.string.str_gm_title));
		final LoadingDialog loadingDialog = new LoadingDialog(GuideOne.this, getString(R.string.progress_dialog_please_wait));
		loadingDialog.show();
		loadingDialog.dismissAfterDelay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mGattUpdateReceiver);
		// Resets the shared flag so the next instance queries again until a full frame arrives.
		firstGetData = false;
		GuideOne.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				GuideOne.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				return true;
		}
		// Back is consumed; other keys go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs off the main thread, so the UI update is handed to pressureHandler on the main looper.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onMessageEvent(BytesHolder event) {
		// Only frames with at least 5 bytes and command byte 0x33 at index 2 are considered.
		if(event.getData() != null && event.getData().length >= 5){
			if(event.getData()[2] == 0X33){
				// A 0x33 frame that is not 7 bytes long is dropped; before the first full frame it
				// also triggers a fresh query.
				if(event.getData().length!=7){
					Log.e("过滤数据","过滤数据！");

					if(!firstGetData){
						BleClient client = BtnMainActivity.bleConnection;
						if(client!=null){
							client.send(BleCommands.QUERY_PRESSURE);
						}
					}

					return;
				}
				firstGetData = true;
				Log.e("guolv","过滤了");

				byte []DATA = event.getData();
				// Only a frame with 0x66 at index 3 carries the pressure pair the handler decodes
				// as message type 9.
				if (DATA[3] == (byte) 0X66) {
					Log.e("receive_data","pump:"+(DATA[5] & 0xff) + "," + (DATA[4] & 0xff));
					Message m = new Message();
					m.obj = event.getData();
					m.arg1=9;
					pressureHandler.sendMessage(m);

				} else {
					Log.e("diubao","未收到压力！");
				}

			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so frames are handled only while the screen is
		// in the foreground.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);

		BleClient client = BtnMainActivity.bleConnection;
		if(client!=null){
			// Queries once now and once more after 500 ms; the delayed send reads the static
			// connection again when it runs.
			client.send(BleCommands.QUERY_PRESSURE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					BtnMainActivity.bleConnection.send(BleCommands.QUERY_PRESSURE);
				}
			}, 500);
		}

		LogUtil.logWarn("注册EventBus");
		ActivationPrompt.init(BtnMainActivity.appContext).dismiss();

	}
}
