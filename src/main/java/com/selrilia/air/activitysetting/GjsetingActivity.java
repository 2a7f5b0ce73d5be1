/*
 * Shows and edits a device's settings over BLE: a sensitivity slider, a voltage-protection switch
 * and slider, run-mode and stop-card toggles, and a semi-automatic adjust toggle. Incoming frames
 * enter through the static onDataReceived, which sorts them by bytes 2 to 4 and posts them to a
 * main-looper handler that updates the static views. User actions send BleCommands through
 * BtnMainActivity.bleConnection and often re-query, so the handler's reply refreshes the screen.
 * The views, the ready flags and the skip flags are static and shared by the handler and the
 * listeners, so findViews must run before any reply is handled.
 */
package com.selrilia.air.activitysetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.ble.protocol.BleCommands;
import app.dialog.LoadingDialog;
import app.ui.util.FeatureChecker;
import app.ui.util.LogUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.drawview.SliderAdvance;
import com.selrilia.teldevio428.R;

import java.util.ArrayList;
import java.util.List;

public class GjsetingActivity extends BaseActivity implements OnCheckedChangeListener {
	/**
	 * While true, a user press on the run-mode toggle shows the saving dialog. The handler clears
	 * it just before it changes the toggle from a device report. The next accepted press then
	 * skips the dialog and sets it back to true.
	 */
	private static boolean skipRunModelEvent = true;
	/**
	 * Same role as skipRunModelEvent, but for the stop-card toggle.
	 */
	private static boolean skipStopCardEvent = true;

	/**
	 * True from the end of onCreate until onDestroy.
	 */
	public static boolean alive;
	// runModelBtn status,if received value is 1,set true
	// stopCardBtn status,if received value is 1,set true
	private static ToggleButton runModelBtn, stopCardBtn;
	/**
	 * Views are static so the static handler can reach them. They are null until findViews runs.
	 */
	private static TextView sensText, volText;
	private static ToggleButton volSwitch;
	private static LinearLayout volContent;
	private static SliderAdvance sensSlider, volSlider;
	/**
	 * Raw voltage-protection bytes as the device sends and accepts them. Index i matches
	 * volLabels[i], volItems[i] and slider position i. Index 2 is the value sent when the switch
	 * is turned on.
	 */
	private static final List<Integer> volValues = new ArrayList<Integer>() {
		{
			add(0xd1);
			add(0xda);
			add(0xe3);
			add(0xeb);
			add(0xf4);
			add(0xfd);
		}
	};
	private static String[] volLabels;
	private static String[] sensLevelNames;
	private String[] sensItems, volItems;
	private int[] sensPositions, volPositions;

	/**
	 * Set only by handler case 5 (byte 0 means ready, byte 1 means not ready). They decide whether
	 * the run-mode and stop-card toggles may send commands.
	 */
	private static boolean runModelReady = false, stopModelReady = false;
	private static ToggleButton adjustToggle;

	/**
	 * Bound to the main looper, so onDataReceived may be called from any thread while the view
	 * updates still run on the UI thread. Dispatch is on msg.arg1, which is set by onDataReceived.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {	
			case 7:
				byte[] dataVol = (byte[]) msg.obj;
				if (dataVol.length < 6) {
					return;
				}
				volContent.setVisibility(View.VISIBLE);
				// Masking turns the signed byte into 0 to 255. For example, a byte of 0xeb gives
				// 235, which matches index 3, so the slider moves to position 3 and the label at
				// index 3 is appended.
				int vol = dataVol[5] & 0xff;
				LogUtil.logWarn("vol-return", vol + "");
				for (int v : volValues) {
					if (v == vol) {
						if (volText.getText().toString().contains("蓄电池保护")) {
							// Keeps only the first 5 characters (the Chinese label) and appends
							// the level, so an earlier "(...)" suffix is replaced rather than
							// stacked. The English branch keeps 18 characters.
							volText.setText(volText.getText().subSequence(0, 5) + "(" + volLabels[volValues.indexOf(v)]
									+ ")");
						} else if (volText.getText().toString().contains("Battery")) {
							volText.setText(volText.getText().subSequence(0, 18) + "(" + volLabels[volValues.indexOf(v)]
									+ ")");
						}
						LogUtil.logWarn("vol-return-in", volValues.indexOf(v) + "");
						volSlider.setCurrentPosition(volValues.indexOf(v));
					}
				}
				// A value of 0 means protection is off, which matches the 0 sent when the switch
				// is turned off.
				if (vol == 0) {
					volSwitch.setChecked(false);
				} else {
					volSwitch.setChecked(true);
				}
				break;
			case 6:
				try {
					byte[] dataWeitiao = (byte[]) msg.obj;
					if (dataWeitiao.length >= 6) {
						LogUtil.logDebug("微调标志:" + Integer.toHexString(dataWeitiao[4] & 0xFF).toUpperCase());
						LogUtil.logDebug("微调5:" + Integer.toHexString(dataWeitiao[5] & 0xFF).toUpperCase());
						// Four sub-codes reach this case, but only 0x47 changes anything. Byte 5
						// equal to 1 forces LV5 and locks the slider, byte 5 equal to 0 unlocks
						// it, and any other value does nothing.
						switch (dataWeitiao[3]) {
						case 0x47:
							if (dataWeitiao[5] == 1) {
								// setChecked from here does not resend anything, because the
								// adjust listener acts only while the button is pressed.
								adjustToggle.setChecked(false);
								if (BtnMainActivity.bleConnection != null) {
									if (BtnMainActivity.bleConnection != null) {
										BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen0);
									}
									BtnMainActivity.bleConnection.send(BleCommands.SENS_LV5);
									sensText.setText(sensLevelNames[4]);
									sensSlider.setCurrentPosition(4);
									sensSlider.setTouchEnable(false);
									sensSlider.setClickEnable(false);
								}
							} else if (dataWeitiao[5] == 0) {
								adjustToggle.setChecked(true);
								sensSlider.setTouchEnable(true);
								sensSlider.setClickEnable(true);
							}
							break;

						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 4:

				byte[] dataReportIgn = (byte[]) msg.obj;
				try {
					Log.d("as_receive_data", "ignOpen:" + (dataReportIgn[5] & 0xFF));
					Log.d("as_receive_data", "ignClose:" + (dataReportIgn[6] & 0xFF));

					// 运行状态
					boolean wasRunModelOn = runModelBtn.isChecked();
					// For example, byte 5 = 1 with runModelReady true and the toggle off: the skip
					// flag is cleared and the toggle turns on. A report that matches the current
					// state changes nothing.
					boolean isRunModelOn = (dataReportIgn[5] & 0xFF) == 1;
					if (runModelReady && wasRunModelOn != isRunModelOn) {
						skipRunModelEvent = false;
						runModelBtn.setChecked(isRunModelOn);
					}
					// 暂停刷卡
					boolean wasStopCardOn = stopCardBtn.isChecked();
					boolean isStopCardOn = (dataReportIgn[6] & 0xFF) == 1;
					if (stopModelReady && wasStopCardOn != isStopCardOn) {
						skipStopCardEvent = false;
						stopCardBtn.setChecked(isStopCardOn);
					}
					// Codes not listed below leave the sensitivity text, the slider and the
					// background as they are.
					switch (dataReportIgn[7]) {
					case 0x03:
						sensText.setText("LV7");
						BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen0);
						sensSlider.setCurrentPosition(4);
						break;
					case 0x05:
						sensText.setText("LV5");
						BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen0);
						sensSlider.setCurrentPosition(4);
						break;
					case 0x08:
						sensText.setText("LV6");
						BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen1);
						sensSlider.setCurrentPosition(4);
						break;
					case 0x14:
					case 0x28:
						sensText.setText("LV4");
						BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen1);
						sensSlider.setCurrentPosition(3);
						break;
					// The switch is on a signed byte, so codes above 0x7F need a (byte) cast to
					// match. Several raw codes map to one level, and the slider position is the
					// level minus one; LV6 and LV7 sit on the five-dot slider's last dot.
					case (byte) 0xCD:
					case (byte) 0xF9:
					case 0x64:

						sensText.setText("LV2");
						BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen2);
						sensSlider.setCurrentPosition(1);
						break;
					case (byte) 0x96:
					case 0x32:
					case 0x55:
						sensText.setText("LV3");
						BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen2);
						sensSlider.setCurrentPosition(2);
						break;
					case (byte) 0xf4:
					case (byte) 0xc8:
					case (byte) 0xd0:
						sensText.setText("LV1");
						BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen4);
						sensSlider.setCurrentPosition(0);
						break;
					default:
						break;
					}
				} catch (java.lang.NumberFormatException e) {
					e.printStackTrace();
				} catch (java.lang.ArrayIndexOutOfBoundsException e) {
				}

			// Case 4 has no break, so a report also runs this parsing. When it has 15 or more
			// bytes, it refreshes both ready flags from bytes 13 and 14.
			case 5:
				try {
					byte[] data = (byte[]) msg.obj;
					StringBuilder sb = new StringBuilder();
					int length = 0;
					if ((null != data) && data.length > 0) {
						for (byte o : data) {
							sb.append(Integer.toHexString(o & 0xFF).toUpperCase());
							sb.append(",");
						}
						Log.e("Gjsetting", sb.toString());
					}
					length = (null != data) ? data.length : 0;
					// Frames of fewer than 15 bytes leave both ready flags unchanged, because
					// indexes 13 and 14 would not exist.
					if (length < 15) {
						break;
					}
					// Byte 0 marks the mode as ready and byte 1 marks it as not ready. Any other
					// value keeps the previous flag.
					switch (data[13]) {
					case 0:
						runModelReady = true;
						break;
					case 1:
						runModelReady = false;
						break;
					default:
						break;
					}
					switch (data[14]) {
					case 0:
						stopModelReady = true;
						break;
					case 1:
						stopModelReady = false;
						break;
					default:
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The hex string from a 0x40 frame arrives here and is not used beyond the log in
			// onDataReceived.
			case 3:

				break;
			}
		};
	};

	public static void onDataReceived(final byte[] data) {
		// Indexes 2 and 3 are read right away, so at least 4 bytes are needed. The 0x33 branch
		// then requires 6, because its handlers read index 5.
		if (null == data || data.length < 4) {
			return;
		}
		if (data[2] == 0x33) {
			if (data.length < 6) {
				return;
			}
			if (data[3] == 0x7c) {
				// engineering-mode report: ignition states, sensitivity level and mode flags
				if (data[4] == 0x32) {
					// Posting the raw array means the handler reads it later on the main thread,
					// so callers should not reuse the buffer.
					Message mesMsg = new Message();
					mesMsg.obj = data;
					mesMsg.arg1 = 4;
					handler.sendMessage(mesMsg);
				}
				// engineering-mode report: mode flags only
				else if (data[4] == 0x34) {

					Message mesMsg = new Message();
					mesMsg.obj = data;
					mesMsg.arg1 = 5;
					handler.sendMessage(mesMsg);
				}
			}
			if (data[3] == 0x67) {
				Message mesMsg = new Message();
				mesMsg.obj = data;
				mesMsg.arg1 = 7;
				handler.sendMessage(mesMsg);
			}
		}

		else if (data[2] == 0x36) {

			if (data[3] == 0x40) {

				StringBuilder sb = new StringBuilder();
				// Logs from index 4 up to, but not including, the last byte.
				for (int i = 4; i < data.length - 1; i++) {
					sb.append(Integer.toHexString(data[i] & 0xFF).toUpperCase());
					sb.append(",");
				}
				Log.e("as_receive_data", sb.toString());

				Message mesMsg = new Message();
				mesMsg.obj = sb.toString();
				mesMsg.arg1 = 3;
				handler.sendMessage(mesMsg);
			} else if ((data[3] == 0x44 || data[3] == 0x45 || data[3] == 0x46 || data[3] == 0x47)) {

				StringBuilder sb = new StringBuilder();

				for (byte o : data) {
					sb.append(Integer.toHexString(o & 0xFF).toUpperCase());
					sb.append(",");
				}

				Log.e("as_receive_WEITIAO", sb.toString());

				Message mesMsg = new Message();
				mesMsg.obj = data;
				mesMsg.arg1 = 6;
				handler.sendMessage(mesMsg);
			}

		}
	};

	private LoadingDialog savingDialog;

	private void bindListeners() {
		sensSlider.setString(sensItems);
		sensSlider.setposition(sensPositions);
		volSlider.setString(volItems);
		volSlider.setposition(volPositions);

		sensSlider.setOnSelectChangeListener(new SliderAdvance.SimpleOnSelectChangeListener() {
			@Override
			public void onSettled(int index) {
				super.onSettled(index);
				sensText.setText(sensLevelNames[index]);
				// A command goes out only when a connection exists and BtnMainActivity.hasError is
				// true. Otherwise only the label changes.
				if (BtnMainActivity.bleConnection == null || !BtnMainActivity.hasError) {
					return;
				}
				switch (index) {
				case 0:
					BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen4);
					// The command variant depends on the stored "MagicVer" string. "A4"
					// (case-sensitive) or "C1" (any case) selects the _A4 command, otherwise "A3"
					// or "C0" selects _A3, otherwise the base command. For example, "xc1"
					// uppercases to "XC1" and takes _A4, while the default "old_version" matches
					// none and takes the base command.
					if (FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
							.contains("A4")
							|| FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer",
									"old_version").toUpperCase().contains("C1")) {
						BtnMainActivity.bleConnection.send(BleCommands.SENS_LV1_A4);
					} else {
						if (FeatureChecker
								.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
								.contains("A3")
								|| FeatureChecker
										.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
										.toUpperCase().contains("C0")) {
							BtnMainActivity.bleConnection.send(BleCommands.SENS_LV1_A3);
						} else {
							BtnMainActivity.bleConnection.send(BleCommands.SENS_LV1);
						}
					}

					break;
				case 1:
					BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen3);
					if (FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
							.contains("A4")
							|| FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer",
									"old_version").toUpperCase().contains("C1")) {
						BtnMainActivity.bleConnection.send(BleCommands.SENS_LV2_A4);
					} else {
						if (FeatureChecker
								.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
								.contains("A3")
								|| FeatureChecker
										.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
										.toUpperCase().contains("C0")) {
							BtnMainActivity.bleConnection.send(BleCommands.SENS_LV2_A3);
						} else {
							BtnMainActivity.bleConnection.send(BleCommands.SENS_LV2);
						}
					}

					break;
				case 2:
					BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen2);
					if (FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
							.contains("A4")
							|| FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer",
									"old_version").toUpperCase().contains("C1")) {
						BtnMainActivity.bleConnection.send(BleCommands.SENS_LV3_A4);
					} else {
						if (FeatureChecker
								.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
								.contains("A3")
								|| FeatureChecker
										.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
										.toUpperCase().contains("C0")) {
							BtnMainActivity.bleConnection.send(BleCommands.SENS_LV3_A3);
						} else {
							BtnMainActivity.bleConnection.send(BleCommands.SENS_LV3);
						}
					}

					break;
				// Level 4 has no _A3 variant, so A3 or C0 devices get the base SENS_LV4.
				case 3:
					BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen1);
					if (FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version")
							.contains("A4")
							|| FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer",
									"old_version").toUpperCase().contains("C1")) {
						BtnMainActivity.bleConnection.send(BleCommands.SENS_LV4_A4);
					} else {
						BtnMainActivity.bleConnection.send(BleCommands.SENS_LV4);
					}
					break;
				// LV5 is one command for every version. The same command is used when
				// semi-automatic mode is turned off.
				case 4:
					BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen0);
					BtnMainActivity.bleConnection.send(BleCommands.SENS_LV5);
					break;
				}
			}
		});

		volSlider.setOnSelectChangeListener(new SliderAdvance.SimpleOnSelectChangeListener() {
			@Override
			public void onSettled(int index) {
				super.onSettled(index);
				// The slider index selects the raw byte from volValues. The re-query 300 ms later
				// brings a case 7 reply that rewrites the label.
				BleCommands.setVoltageProtection(volValues.get(index).byteValue());
				SystemClock.sleep(300);
				BleCommands.queryVoltageProtection();
			}
		});
		runModelBtn.setOnCheckedChangeListener(this);
		stopCardBtn.setOnCheckedChangeListener(this);
		volSwitch.setOnCheckedChangeListener(this);
	}

	private void findViews() {
		sensSlider = (SliderAdvance) findViewById(R.id.slideSelectView_sen);
		// Five slider labels. sensLevelNames uses the same indexes, so slider index 4 shows "LV5".
		sensItems = new String[] { getString(R.string.sen_slow), "4", getString(R.string.sen_normal), "2",
				getString(R.string.sen_street) };
		sensLevelNames = new String[] { "LV1", "LV2", "LV3", "LV4", "LV5" };
		sensPositions = new int[] { 0, 2, 4 };
		volSlider = (SliderAdvance) findViewById(R.id.slideSelectView_vol);
		// Same text as volItems. volLabels is used for the label built by the handler, and
		// volItems is the slider's own text.
		volLabels = new String[] { "12V", "12.5V", "13V", "13.5V", "14V", "14.5V" };
		volItems = new String[] { "12V", "12.5V", "13V", "13.5V", "14V", "14.5V" };
		volPositions = new int[] { 0, 5 };
		volContent = (LinearLayout) findViewById(R.id.content_vol);
		sensText = (TextView) findViewById(R.id.id_gj_sensitive_text_value);
		volText = (TextView) findViewById(R.id.tv_vol);
		runModelBtn = (ToggleButton) findViewById(R.id.gj_runing_model_btn);
		stopCardBtn = (ToggleButton) findViewById(R.id.gj_stop_card_textbtn);
		volSwitch = (ToggleButton) findViewById(R.id.gj_vol_switch);
		LogUtil.logWarn("GjsetingActivity-version",
				FeatureChecker.getString(getApplicationContext(), "MagicVer", "MagicVer", "old_version"));
		// The extra settings block is shown only when FeatureChecker.hasFeature is false.
		if (!FeatureChecker.hasFeature(getApplicationContext())) {
			findViewById(R.id.dynamic_content).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.dynamic_content).setVisibility(View.GONE);
		}

		adjustToggle = (ToggleButton) findViewById(R.id.gj_adjust_toggle);

		adjustToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only real presses act. Calls to setChecked from handler case 6 land here and are
				// ignored.
				if (buttonView.isPressed()) {
					if (isChecked) {
						// 分析后收到的值是0
						LogUtil.logDebug("半自动——开");
						if (BtnMainActivity.bleConnection != null) {
							BtnMainActivity.bleConnection.send(BleCommands.SEMI_AUTO_ON);
							sensSlider.setTouchEnable(true);
							sensSlider.setClickEnable(true);
						}
					} else {
						// 分析后收到的值是1
						LogUtil.logDebug("半自动——关");

						if (BtnMainActivity.bleConnection != null) {
							// Turning semi-automatic mode off also sends SENS_LV5 and locks the
							// slider at index 4, the same state handler case 6 sets when byte 5 is
							// 1.
							BtnMainActivity.bleConnection.send(BleCommands.SEMI_AUTO_OFF);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (BtnMainActivity.bleConnection != null) {

								BtnMainActivity.senLayout.setBackgroundResource(R.drawable.sen0);
							}
							BtnMainActivity.bleConnection.send(BleCommands.SENS_LV5);
							sensText.setText(sensLevelNames[4]);
							sensSlider.setCurrentPosition(4);
							sensSlider.setTouchEnable(false);
							sensSlider.setClickEnable(false);
						}

					}
					// The saving dialog shows for either direction, even when no connection
					// exists. The 100 ms pause comes before the settings query that refreshes the
					// screen.
					savingDialog.show();
					savingDialog.dismissAfterDelay();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (BtnMainActivity.bleConnection != null) {
						BtnMainActivity.bleConnection.send(BleCommands.QUERY_SETTINGS);
					}
				}
			}
		});
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Device-driven changes made through setChecked in the handler are not pressed, so they
		// send no command back.
		if (!buttonView.isPressed()) {
			return;
		}

		switch (buttonView.getId()) {
		case R.id.gj_stop_card_textbtn:
			try {
				// Needs both the ready flag from handler case 5 and BtnMainActivity.hasError.
				// Otherwise the toggle is forced off and a toast asks the user to set the mode
				// first.
				if (stopModelReady && BtnMainActivity.hasError) {
					if (BtnMainActivity.bleConnection != null) {
						BtnMainActivity.bleConnection.send(isChecked ? BleCommands.STOP_CARD_ON : BleCommands.STOP_CARD_OFF);
					}
					// After a device-driven change, the first accepted press skips the dialog and
					// restores the flag.
					if (skipStopCardEvent) {
						savingDialog.show();
						savingDialog.dismissAfterDelay();
					} else {
						skipStopCardEvent = true;
					}
				} else {
					stopCardBtn.setChecked(false);
					ToastUtil.showCustomToastShort(GjsetingActivity.this,
							getString(R.string.please_set_stop_model_first));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.gj_runing_model_btn:
			try {
				if (runModelReady && BtnMainActivity.hasError) {
					if (BtnMainActivity.bleConnection != null) {
						BtnMainActivity.bleConnection.send(isChecked ? BleCommands.RUN_MODEL_ON : BleCommands.RUN_MODEL_OFF);
					}
					if (skipRunModelEvent) {
						savingDialog.show();
						savingDialog.dismissAfterDelay();
					} else {
						skipRunModelEvent = true;
					}
				} else {
					runModelBtn.setChecked(false);
					ToastUtil.showCustomToastShort(GjsetingActivity.this,
							getString(R.string.please_set_start_model_first));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.gj_vol_switch:

			// Off sends 0, which handler case 7 reads back as switch off. It also cuts the Chinese
			// label back to its first 5 characters and hides the slider.
			if (!isChecked) {
				// 关
				BleCommands.setVoltageProtection((byte) 0);
				if (volText.getText().toString().contains("蓄电池")) {
					volText.setText(volText.getText().subSequence(0, 5));
				}
				volSlider.setVisibility(View.GONE);
			} else {
				// 开
				BleCommands.setVoltageProtection(volValues.get(2).byteValue());
				volSlider.setVisibility(View.VISIBLE);
			}

			// Shared by both branches: wait 300 ms, then query, so the reply confirms the new
			// value.
			SystemClock.sleep(300);
			BleCommands.queryVoltageProtection();
			break;
		}

	}

	/**
	 * The queries go out before findViews and bindListeners run. Their replies are still safe
	 * because the handler runs on the main looper, so no reply is handled until onCreate returns
	 * and the static views are assigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gj_test);
		initViews();
		setTitleText(getString(R.string.aty_gj));
		// Shown during the initial queries, while the replies fill the views. savingDialog is
		// created before any listener that uses it can fire.
		LoadingDialog dialog = new LoadingDialog(this, getString(R.string.progress_dialog_please_wait));
		savingDialog = new LoadingDialog(this, getString(R.string.progress_dialog_saving));
		dialog.show();
		dialog.dismissAfterDelay();
		// Without a connection nothing is queried, and the views keep their layout defaults.
		if (null != BtnMainActivity.bleConnection) {
			BtnMainActivity.bleConnection.send(BleCommands.QUERY_ADJUST_STATE);
			BtnMainActivity.bleConnection.send(BleCommands.QUERY_DEVICE_STATE);
			BtnMainActivity.bleConnection.send(BleCommands.QUERY_SENSITIVITY);
			BtnMainActivity.bleConnection.send(BleCommands.QUERY_SETTINGS);
			BleCommands.queryVoltageProtection();
		}

		// Must run before bindListeners, which reads the sliders and the arrays that findViews
		// assigns.
		findViews();

		bindListeners();
		alive = true;
		Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		alive = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen with a slide-out animation and is reported as handled. Other
			// keys go to the default handling.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
