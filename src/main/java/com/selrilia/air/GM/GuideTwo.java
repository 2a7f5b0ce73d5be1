/*
 * Runs the second guide screen. Held buttons send BLE command packets with a STOP on release,
 * corner buttons send only after a confirmation dialog, and incoming sensor frames drive four
 * height readouts, a pressure readout and a bar view. onMessageEvent runs on an EventBus
 * background thread: it decodes frames, stores values in BleState and posts SmoothScrollRunnable
 * tasks to messageHandler, whose main-thread code switches on the message codes 71 to 75. The
 * handler writes each displayed height into heightValues. The checkbox listener checks those
 * values against a low band (5 to 20) or a high band (79 to 94), chosen by the current tip text,
 * before it reveals the Next button. EventBus registration follows onResume and onPause, and
 * onDestroy stops the blink timer and the pending tasks.
 */
package com.selrilia.air.GM;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.dialog.ConfirmDialog;
import app.dialog.CustomDialog;
import app.dialog.LoadingDialog;
import app.dialog.SensorErrorDialog;
import app.geofence.BytesHolder;
import app.geofence.ImageButtonHitTestListener;
import app.geofence.SmoothScrollRunnable;
import app.ui.view.ViewScaler;
import app.ui.util.HexUtil;
import app.ui.util.LogUtil;
import app.ui.util.ScreenUtil;
import app.ui.util.TypewriterUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.drawview.RectHeightBarGM;
import com.selrilia.air.drawview.RectProcessbarNew;
import com.selrilia.teldevio428.R;
import com.mixiaoxiao.smoothcompoundbutton.SmoothCheckBox;
import com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideTwo extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Height readouts in the order left up, left down, right up, right down. The handler shows 99
	 * minus the mapped value in each, or "--" while that corner has no signal.
	 */
	private static TextView tvLeftUpHeight, tvLeftDownHeight, tvRightUpHeight, tvRightDownHeight;
	private static TextView tvPressure;
	private static RectHeightBarGM heightBar;

	private SmoothCheckBox checkBox;
	private ImageButton btnBaseUp1, btnBaseUp2, btnBaseUp3, btnBaseUp4;
	private ImageButton btnBaseDown1, btnBaseDown2, btnBaseDown3, btnBaseDown4;
	private ImageButton btnRearAllUp, btnRearAllDown, btnFrontAllUp, btnFrontAllDown;
	private ImageButton btnFrontLeft, btnFrontRight, btnRearLeft, btnRearRight;

	private Vibrator vibrator;

	/**
	 * Its current text picks which band the checkbox checks: text containing str_gm_lowest selects
	 * the low check, and text containing str_gm_heighest selects the high check.
	 */
	private static TextView tvTip;
	private static TextView tvCheckText;

	/**
	 * Pixel text size set from the screen width in setupViews. The height readouts use it as is,
	 * the pressure readout at 1.2 times and the unit label at 0.8 times.
	 */
	private float baseTextSize;
	/**
	 * Set to this in bindListeners. Being static, it refers to whichever instance bound its
	 * listeners last.
	 */
	public static Activity currentActivity;
	/**
	 * Null until the first 0x36 frame arrives, and the checkbox listener returns early while it is
	 * null. Entries 0 to 3 follow the readout order, and the handler keeps each entry equal to the
	 * number shown in that readout.
	 */
	private int[] heightValues;

	/**
	 * Maps a held button's id to its command packet. Any id not listed, the corner buttons
	 * included, sends nothing.
	 */
	private void sendCommandForView(View view) {
		switch (view.getId()) {
			case R.id.id_simple_base_down1:
				sendBytes(BleCommands.BASE_DOWN_1);
				break;
			case R.id.id_simple_base_up1:
				sendBytes(BleCommands.BASE_UP_1);
				break;
			case R.id.id_simple_base_down2:
				sendBytes(BleCommands.BASE_DOWN_2);
				break;
			case R.id.id_simple_base_up2:
				sendBytes(BleCommands.BASE_UP_2);
				break;
			case R.id.id_simple_base_down3:
				sendBytes(BleCommands.BASE_DOWN_3);
				break;
			case R.id.id_simple_base_up3:
				sendBytes(BleCommands.BASE_UP_3);
				break;
			case R.id.id_simple_base_down4:
				sendBytes(BleCommands.BASE_DOWN_4);
				break;
			case R.id.id_simple_base_up4:
				sendBytes(BleCommands.BASE_UP_4);
				break;
			case R.id.rear_all_down:
				sendBytes(BleCommands.REAR_ALL_DOWN);
				break;
			case R.id.rear_all_up:
				sendBytes(BleCommands.REAR_ALL_UP);
				break;
			case R.id.front_all_up:
				sendBytes(BleCommands.FRONT_ALL_UP);
				break;
			case R.id.front_all_down:
				sendBytes(BleCommands.FRONT_ALL_DOWN);
				break;
			default:
				break;
		}
	}

	/**
	 * Silently drops the packet when BtnMainActivity has no connection.
	 */
	private void sendBytes(byte[] packet) {
		if (BtnMainActivity.bleConnection != null) {
			BtnMainActivity.bleConnection.send(packet);
		}
	}

	private void sendWithConfirm(final byte[] packet) {
		showConfirmDialog(packet);
	}

	/**
	 * The positive button is labelled cancel and only dismisses. The negative one is labelled
	 * confirm and sends the packet, checking the connection at click time rather than when the
	 * dialog opened. Touching outside does not dismiss it, and its width is set to the screen
	 * width.
	 */
	private void showConfirmDialog(final byte[] packet) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(R.string.str_debug_warning));
		builder.setMessage(getString(R.string.str_debug_tip));

		builder.setPositiveButton(getString(R.string.str_debug_cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(R.string.str_debug_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (BtnMainActivity.bleConnection != null) {
					BtnMainActivity.bleConnection.send(packet);
				}
			}
		});

		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		CustomDialog.applyWidth(dialog, ScreenUtil.getScreenWidth(this));
		dialog.show();
	}

	/**
	 * Pattern {0, 200} with repeat index -1 starts at once and vibrates for 200 ms a single time.
	 */
	private void vibrateFeedback() {
		vibrator.vibrate(new long[]{0, 200}, -1);
	}

	/**
	 * Press-and-hold buttons get this activity's onTouch. The checkbox listener runs the two-stage
	 * height check that gates the Next button.
	 */
	private void bindListeners() {

		currentActivity = this;

		btnBaseUp1.setOnTouchListener(this);
		btnBaseUp2.setOnTouchListener(this);
		btnBaseUp3.setOnTouchListener(this);
		btnBaseUp4.setOnTouchListener(this);
		btnBaseDown1.setOnTouchListener(this);
		btnBaseDown2.setOnTouchListener(this);
		btnBaseDown3.setOnTouchListener(this);
		btnBaseDown4.setOnTouchListener(this);
		btnFrontAllUp.setOnTouchListener(this);
		btnFrontAllDown.setOnTouchListener(this);
		btnRearAllUp.setOnTouchListener(this);
		btnRearAllDown.setOnTouchListener(this);

		// The corner buttons keep the hit-test touch listener set in setupViews. Giving them this
		// touch listener would replace it, so they use click listeners instead.
		btnFrontLeft.setOnClickListener(this);
		btnFrontRight.setOnClickListener(this);
		btnRearLeft.setOnClickListener(this);
		btnRearRight.setOnClickListener(this);

		checkBox.setOnCheckedChangeListener(new SmoothCompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SmoothCompoundButton smoothCompoundButton, boolean isChecked) {
				final String str_two_height = getString(R.string.str_gm_two_height);
				final String str_two_Low = getString(R.string.str_gm_two_Low);
				// Before any sensor frame there is nothing to check, so toggling does nothing
				// here, and alertMessages keeps whatever the last check left in it.
				if (heightValues == null) {
					return;
				}
				// The same list is reused for every check and handed to the dialog, so it is
				// emptied first.
				alertMessages.clear();

				SensorErrorDialog sensorErrorDialog;

				// Low stage: each corner must read from 5 to 20 inclusive. For example, a reading
				// of 4 or 21 adds that corner's message, while 5 and 20 pass.
				if (isChecked && tvTip.getText().toString().contains(getString(R.string.str_gm_lowest))) {
					// 选中 --> 检查是否是最低
					for (int i = 0; i < heightValues.length; i++) {
						if (heightValues[i] < 5 || heightValues[i] > 20) {
							switch (i) {
								case 0:
									alertMessages.add(getString(R.string.str_gm_lf_low));
									break;
								case 1:
									alertMessages.add(getString(R.string.str_gm_rf_low));
									break;
								case 2:
									alertMessages.add(getString(R.string.str_gm_lr_low));
									break;
								case 3:
									alertMessages.add(getString(R.string.str_gm_rr_low));
									break;
							}
						}
					}

					// All corners are in band. The high-stage instruction is typed into tvTip; at
					// the end of typing the box is unticked and the confirm-highest hint is typed
					// into tvCheckText.
					if (alertMessages.size() <= 0) {
						TypewriterUtil.typewrite(str_two_height, new TypewriterUtil.ChunkCallback() {
							@Override
							public void onChunk(String chunk) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The typewriter callback delivers text pieces and then
										// the literal "Finish", which marks the end and is never
										// shown.
										if (!chunk.equals("Finish")) {
											tvTip.setText(chunk);
										} else {
											checkBox.setChecked(false, true, false);
											TypewriterUtil.typewrite(getString(R.string.str_gm_comfirm_highest), new TypewriterUtil.ChunkCallback() {
												@Override
												public void onChunk(String chunk) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (!chunk.equals("Finish")) {
																tvCheckText.setText(chunk);
															}
														}
													});
												}
											});
										}
									}
								});
							}
						});
						return;
					}

					LogUtil.logInfo("SensorErrorDialog", "" + alertMessages.size());
					// At least one corner failed. The dialog lists the collected messages and
					// unticks the box on confirm, leaving the tip text unchanged.
					sensorErrorDialog = SensorErrorDialog.configure(GuideTwo.this, getString(R.string.dialog_title_tip), getString(R.string.str_debug_confirm),
							alertMessages, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									checkBox.setChecked(false, true, false);
								}
							});
				} else if (isChecked && tvTip.getText().toString().contains(getString(R.string.str_gm_heighest))) {
					// 选中 --> 检查是否是最高
					for (int i = 0; i < heightValues.length; i++) {
						// High stage: each corner must read from 79 to 94 inclusive. For example,
						// 78 or 95 fails.
						if (heightValues[i] < 79 || heightValues[i] > 94) {
							switch (i) {
								case 0:
									alertMessages.add(getString(R.string.str_gm_lf_high));
									break;
								case 1:
									alertMessages.add(getString(R.string.str_gm_rf_high));
									break;
								case 2:
									alertMessages.add(getString(R.string.str_gm_lr_high));
									break;
								case 3:
									alertMessages.add(getString(R.string.str_gm_rr_high));
									break;
							}
						}
					}

					// Every corner passed the high band, so the Next button is shown.
					if (alertMessages.size() <= 0) {
						findViewById(R.id.id_next).setVisibility(View.VISIBLE);
						return;
					}

					LogUtil.logInfo("SensorErrorDialog", "" + alertMessages.size());
					// A failed high check goes back to the low stage. Confirm retypes str_two_Low
					// into the tip, unticks the box and types the confirm-lowest hint.
					sensorErrorDialog = SensorErrorDialog.configure(GuideTwo.this, getString(R.string.dialog_title_tip), getString(R.string.str_debug_confirm),
							alertMessages, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									TypewriterUtil.typewrite(str_two_Low, new TypewriterUtil.ChunkCallback() {
										@Override
										public void onChunk(String chunk) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (!chunk.equals("Finish")) {
														tvTip.setText(chunk);
													} else {
														checkBox.setChecked(false, true, false);
														TypewriterUtil.typewrite(getString(R.string.str_gm_comfirm_lowest), new TypewriterUtil.ChunkCallback() {
															@Override
															public void onChunk(String chunk) {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (!chunk.equals("Finish")) {
																			tvCheckText.setText(chunk);
																		}
																	}
																});
															}
														});
													}
												}
											});
										}
									});

								}
							});
				} else {
					// The tip matches neither stage, so the box alone shows or hides Next.
					if (isChecked) {
						findViewById(R.id.id_next).setVisibility(View.VISIBLE);
						return;
					}

					findViewById(R.id.id_next).setVisibility(View.INVISIBLE);
					return;
				}

				// Reached only from the two failure branches, because every other path has already
				// returned.
				sensorErrorDialog.show();
			}

		});
	}

	/**
	 * Looks up every view, sizes the readout fonts and sets the starting state: the tip shows
	 * str_gm_two_Low and Next is hidden.
	 */
	private void setupViews() {

		ImageView imageView = (ImageView) findViewById(R.id.stepImage);
		imageView.setImageResource(R.drawable.steps2);

		TextView stepTxt = (TextView) findViewById(R.id.stepTxt);
		stepTxt.setText(getString(R.string.str_gm_sensor_tip));

		tvTip = (TextView) findViewById(R.id.tipText);
		tvTip.setText(getString(R.string.str_gm_two_Low));

		tvCheckText = (TextView) findViewById(R.id.check_txt);

		// 40 px on a 1080 px wide screen, scaling linearly with width, so a 720 px wide screen
		// gives roughly 26 to 27 px.
		baseTextSize = ScreenUtil.getScreenWidth(this) * 40 / 1080;
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/AVENGEANCE.ttf");

		ViewScaler.scaleView(this, findViewById(R.id.set_content), 1.0f);

		tvLeftUpHeight = (TextView) findViewById(R.id.tv_left_up_height);
		tvLeftDownHeight = (TextView) findViewById(R.id.tv_left_down_height);
		tvRightUpHeight = (TextView) findViewById(R.id.tv_right_up_height);
		tvRightDownHeight = (TextView) findViewById(R.id.tv_right_down_height);

		tvLeftUpHeight.setTypeface(typeface);
		tvLeftDownHeight.setTypeface(typeface);
		tvRightUpHeight.setTypeface(typeface);
		tvRightDownHeight.setTypeface(typeface);

		tvLeftUpHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
		tvLeftDownHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
		tvRightUpHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
		tvRightDownHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);

		ViewScaler.scaleView(this, findViewById(R.id.id_next), 1.0f);
		// Stays hidden until a height check passes, or until the box is ticked while the tip
		// matches neither stage.
		findViewById(R.id.id_next).setVisibility(View.INVISIBLE);
		checkBox = (SmoothCheckBox) findViewById(R.id.id_check);

		btnBaseUp1 = (ImageButton) findViewById(R.id.id_simple_base_up1);
		btnBaseUp2 = (ImageButton) findViewById(R.id.id_simple_base_up2);
		btnBaseUp3 = (ImageButton) findViewById(R.id.id_simple_base_up3);
		btnBaseUp4 = (ImageButton) findViewById(R.id.id_simple_base_up4);
		btnBaseDown1 = (ImageButton) findViewById(R.id.id_simple_base_down1);
		btnBaseDown2 = (ImageButton) findViewById(R.id.id_simple_base_down2);
		btnBaseDown3 = (ImageButton) findViewById(R.id.id_simple_base_down3);
		btnBaseDown4 = (ImageButton) findViewById(R.id.id_simple_base_down4);
		btnRearAllUp = (ImageButton) findViewById(R.id.rear_all_up);
		btnRearAllDown = (ImageButton) findViewById(R.id.rear_all_down);
		btnFrontAllUp = (ImageButton) findViewById(R.id.front_all_up);
		btnFrontAllDown = (ImageButton) findViewById(R.id.front_all_down);

		btnFrontLeft = (ImageButton) findViewById(R.id.front_left);
		btnFrontRight = (ImageButton) findViewById(R.id.front_right);
		btnRearLeft = (ImageButton) findViewById(R.id.rear_left);
		btnRearRight = (ImageButton) findViewById(R.id.rear_right);

		btnFrontLeft.setOnTouchListener(new ImageButtonHitTestListener(btnFrontLeft));
		btnFrontRight.setOnTouchListener(new ImageButtonHitTestListener(btnFrontRight));
		btnRearLeft.setOnTouchListener(new ImageButtonHitTestListener(btnRearLeft));
		btnRearRight.setOnTouchListener(new ImageButtonHitTestListener(btnRearRight));

		heightBar = (RectHeightBarGM) findViewById(R.id.rect_height);

		tvPressure = (TextView) findViewById(R.id.pressureValue);
		tvPressure.setTextColor(Color.WHITE);
		tvPressure.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
		tvPressure.setTypeface(typeface);

		TextView unitTv = (TextView) findViewById(R.id.id_psi);
		unitTv.setTypeface(typeface);
		unitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * 0.8f);

	}

	/**
	 * Opens GuideActive only when BleState.pendingMode is 0 and a connection both exists and
	 * reports connected. Any other state, including a lost link, opens GuideThree.
	 */
	@TargetApi(21)
	public void clickNext(View view) {

		if (BleState.pendingMode == 0 && BtnMainActivity.bleConnection != null && BleState.connected) {
			Intent intent = new Intent(this, GuideActive.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, GuideThree.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		vibrateFeedback();
		switch (view.getId()) {
			case R.id.front_left:
				sendWithConfirm(BleCommands.FRONT_LEFT);
				break;
			case R.id.front_right:
				sendWithConfirm(BleCommands.FRONT_RIGHT);
				break;
			case R.id.rear_left:
				sendWithConfirm(BleCommands.REAR_LEFT);
				break;
			case R.id.rear_right:
				sendWithConfirm(BleCommands.REAR_RIGHT);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gm_two);
		initViews();
		setupViews();
		setTitleText(getString(R.string.str_gm_title));
		LoadingDialog loadingDialog = new LoadingDialog(this, getString(R.string.progress_dialog_please_wait));
		loadingDialog.show();
		loadingDialog.dismissAfterDelay();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Must come after setupViews, because it uses the buttons and checkbox that setupViews
		// looks up.
		bindListeners();

		ConfirmDialog.configure(this).show(null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The blink timer and the pending height tasks end with the screen.
		if (blinkTimer != null) {
			blinkTimer.cancel();
			blinkTimer = null;
		}
		// Drops any height and pressure messages still queued on the handler.
		messageHandler.removeCallbacksAndMessages(null);
		// Each message makes the handler post its task again, so the five tasks are removed here
		// as well.
		for (Runnable task : new Runnable[]{leftUpTask, leftDownTask, rightUpTask, rightDownTask, pressureTask}) {
			getWindow().getDecorView().removeCallbacks(task);
		}
		finish();
	}

	/**
	 * Corner error strings for the current check, handed to SensorErrorDialog.
	 */
	private final List<String> alertMessages = new ArrayList<>();

	/**
	 * One flag shared by all corners. Each height message overwrites it, and pressure messages
	 * leave it as the last corner set it.
	 */
	private boolean isOutOfRange = false;
	/**
	 * Per-corner flags read by the blink timer. They are set and cleared only in the handler's
	 * second switch.
	 */
	private boolean leftUpBlink = false, leftDownBlink = false, rightUpBlink = false, rightDownBlink = false;

	private Timer blinkTimer = null;
	/**
	 * Blink phase: 0 means the next tick paints the flagged views red, and 1 means it paints them
	 * white.
	 */
	private final int[] blinkPhase = {0};

	/**
	 * Runs on the main looper, so it may touch views. msg.what selects a corner (71 to 74) or
	 * pressure (75), and msg.arg1 carries the value.
	 */
	private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 71:
				case 72:
				case 73:
				case 74:
					int state = msg.arg1;
					switch (msg.what) {
						case 71:
							// 111 and -12 mark a corner with no signal. That readout then shows
							// "--", and its heightValues entry keeps its previous number.
							RectProcessbarNew.noSignalFirst = state == 111 || state == -12;
							break;
						case 72:
							RectProcessbarNew.noSignalSecond = state == 111 || state == -12;
							break;
						case 73:
							RectProcessbarNew.noSignalThird = state == 111 || state == -12;
							break;
						case 74:
							RectProcessbarNew.noSignalFourth = state == 111 || state == -12;
							break;
					}
					break;
				case 75:
					// An arg1 of exactly -45 switches the pressure readout to dashes.
					RectProcessbarNew.showDashes = msg.arg1 == -45;
			}

			if (msg.what != 75) {
				// Maps a height to 0..99. A value of 3 or less becomes 0 and 94 or more becomes
				// 99, both flagged out of range. Otherwise the result is (v - 2) × 1.07 rounded
				// half-even, so 50 gives 51.36, which rounds to 51, and 93 gives 97.37, which
				// rounds to 97. The no-signal codes also pass through here: 111 becomes 99 and -12
				// becomes 0, and both set the flag.
				if (msg.arg1 <= 3) {
					isOutOfRange = true;
					msg.arg1 = 0;
				} else if (msg.arg1 >= 94) {
					isOutOfRange = true;
					msg.arg1 = 99;
				} else {
					isOutOfRange = false;
					msg.arg1 = (int) Math.rint((msg.arg1 - 2) * 1.07);
				}
			} else {
				// Pressure is clamped to the range 0 to 220 inclusive.
				if (msg.arg1 < 0) {
					msg.arg1 = 0;
				}
				if (msg.arg1 > 220) {
					msg.arg1 = 220;
				}
			}

			// Blink the out-of-range values between red and white
			if (isOutOfRange || RectProcessbarNew.showDashes) {
				// At most one timer exists. It first ticks after 600 ms and then every 600 ms,
				// flipping blinkPhase on the timer thread and recolouring the flagged views on the
				// UI thread.
				if (blinkTimer == null) {
					LogUtil.logDebug("新建了");
					blinkTimer = new Timer();
					blinkTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							LogUtil.logDebug("新建了变色主" + "A" + leftUpBlink + leftDownBlink + rightUpBlink + rightDownBlink);
							if (blinkPhase[0] == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LogUtil.logDebug("新建了变色主" + "0" + leftUpBlink + leftDownBlink + rightUpBlink + rightDownBlink);
										if (leftUpBlink) {
											tvLeftUpHeight.setTextColor(Color.RED);
											tvLeftUpHeight.postInvalidate();
										}
										if (leftDownBlink) {
											tvLeftDownHeight.setTextColor(Color.RED);
										}
										if (rightUpBlink) {
											tvRightUpHeight.setTextColor(Color.RED);
										}
										if (rightDownBlink) {
											tvRightDownHeight.setTextColor(Color.RED);
										}
										if (RectProcessbarNew.showDashes) {
											tvPressure.setTextColor(Color.RED);
										}
									}
								});
								blinkPhase[0] = 1;
							} else if (blinkPhase[0] == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LogUtil.logDebug("新建了变色主" + "1" + leftUpBlink + leftDownBlink + rightUpBlink + rightDownBlink);

										if (leftUpBlink) {
											tvLeftUpHeight.setTextColor(Color.WHITE);
											tvLeftUpHeight.postInvalidate();
										}
										if (leftDownBlink) {
											tvLeftDownHeight.setTextColor(Color.WHITE);
										}
										if (rightUpBlink) {
											tvRightUpHeight.setTextColor(Color.WHITE);
										}
										if (rightDownBlink) {
											tvRightDownHeight.setTextColor(Color.WHITE);
										}
										if (RectProcessbarNew.showDashes) {
											tvPressure.setTextColor(Color.WHITE);
										}
									}
								});
								blinkPhase[0] = 0;
							}
						}
					}, 600, 600);
				}
			} else {
				// The timer stops only when no corner flag and no dash state remain. The flags are
				// updated in the switch below, so this test sees the state left by earlier
				// messages.
				if (!leftUpBlink && !leftDownBlink && !rightUpBlink && !rightDownBlink && !RectProcessbarNew.showDashes) {
					if (blinkTimer != null) {
						blinkTimer.cancel();
						blinkTimer = null;
					}
				}
			}

			switch (msg.what) {
				case 71:
					// The readout shows 99 minus the mapped value, so a mapped 51 shows 48, and
					// the same number goes into heightValues for the checks. The bar receives the
					// unreversed value.
					tvLeftUpHeight.invalidate();
					if (RectProcessbarNew.noSignalFirst) {
						tvLeftUpHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						tvLeftUpHeight.setGravity(Gravity.CENTER);
						tvLeftUpHeight.setText("--");
					} else {
						if (isOutOfRange) {
							leftUpBlink = true;
						} else {
							leftUpBlink = false;
							// An in-range value clears the flag and sets white at once rather than
							// waiting for the next timer tick.
							tvLeftUpHeight.setTextColor(Color.WHITE);
						}
						tvLeftUpHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						tvLeftUpHeight.setGravity(Gravity.CENTER);
						tvLeftUpHeight.setText(HexUtil.formatInt(99 - msg.arg1));
						heightValues[0] = 99 - msg.arg1;
					}
					// The same task is posted again on the readout after 30 ms and on the bar
					// after 20 ms, so each message schedules two more runs of it.
					tvLeftUpHeight.postDelayed(leftUpTask, 30);
					heightBar.invalidate();
					heightBar.setProgress(msg.arg1);
					heightBar.postDelayed(leftUpTask, 20);
					break;
				case 72:
					if (RectProcessbarNew.noSignalSecond) {
						tvLeftDownHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						tvLeftDownHeight.setGravity(Gravity.CENTER);
						tvLeftDownHeight.setText("--");
					} else {
						if (isOutOfRange) {
							leftDownBlink = true;
						} else {
							leftDownBlink = false;
							tvLeftDownHeight.setTextColor(Color.WHITE);
						}
						tvLeftDownHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						tvLeftDownHeight.setGravity(Gravity.CENTER);
						tvLeftDownHeight.setText(HexUtil.formatInt(99 - msg.arg1));
						heightValues[1] = 99 - msg.arg1;
					}
					tvLeftDownHeight.invalidate();
					tvLeftDownHeight.postDelayed(leftDownTask, 30);
					heightBar.invalidate();
					heightBar.setProgress2(msg.arg1);
					heightBar.postDelayed(leftDownTask, 20);
					break;
				case 73:
					if (RectProcessbarNew.noSignalThird) {
						tvRightUpHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						tvRightUpHeight.setGravity(Gravity.CENTER);
						tvRightUpHeight.setText("--");
					} else {
						if (isOutOfRange) {
							rightUpBlink = true;
						} else {
							rightUpBlink = false;
							tvRightUpHeight.setTextColor(Color.WHITE);
						}
						tvRightUpHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						tvRightUpHeight.setGravity(Gravity.CENTER);
						tvRightUpHeight.setText(HexUtil.formatInt(99 - msg.arg1));
						heightValues[2] = 99 - msg.arg1;
					}
					tvRightUpHeight.invalidate();
					tvRightUpHeight.postDelayed(rightUpTask, 30);
					heightBar.invalidate();
					heightBar.setProgress3(msg.arg1);
					heightBar.postDelayed(rightUpTask, 20);
					break;
				case 74:
					if (RectProcessbarNew.noSignalFourth) {
						tvRightDownHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						tvRightDownHeight.setGravity(Gravity.CENTER);
						tvRightDownHeight.setText("--");
					} else {
						if (isOutOfRange) {
							rightDownBlink = true;
						} else {
							rightDownBlink = false;
							tvRightDownHeight.setTextColor(Color.WHITE);
						}
						tvRightDownHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
						tvRightDownHeight.setGravity(Gravity.CENTER);
						tvRightDownHeight.setText(HexUtil.formatInt(99 - msg.arg1));
						heightValues[3] = 99 - msg.arg1;
					}
					tvRightDownHeight.invalidate();
					tvRightDownHeight.postDelayed(rightDownTask, 30);
					heightBar.invalidate();
					heightBar.setProgress4(msg.arg1);
					heightBar.postDelayed(rightDownTask, 20);
					break;
				case 75:
					if (RectProcessbarNew.showDashes) {
						// Pressure text is 1.2 times baseTextSize in both states. White is
						// restored only on the numeric path, so dashes keep whatever colour the
						// blink left.
						tvPressure.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * 1.2f);
						tvPressure.setGravity(Gravity.CENTER);
						tvPressure.setText("--");
					} else {
						tvPressure.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * 1.2f);
						tvPressure.setTextColor(Color.WHITE);
						tvPressure.setGravity(Gravity.CENTER);
						tvPressure.setText(HexUtil.formatInt(msg.arg1));
					}
					tvPressure.invalidate();
					tvPressure.postDelayed(pressureTask, 30);
					break;
			}

		}
	};

	/**
	 * Each task gets the handler and the message code the handler switches on. Its first argument
	 * matches the BleState slot number written just before onMessageEvent posts it.
	 */
	private final Runnable leftUpTask = new SmoothScrollRunnable(1, messageHandler, 71);
	private final Runnable leftDownTask = new SmoothScrollRunnable(2, messageHandler, 72);
	private final Runnable rightUpTask = new SmoothScrollRunnable(3, messageHandler, 73);
	private final Runnable rightDownTask = new SmoothScrollRunnable(4, messageHandler, 74);
	private final Runnable pressureTask = new SmoothScrollRunnable(5, messageHandler, 75);

	/**
	 * ASYNC delivery runs this off the main thread, so it only decodes frames and stores values,
	 * leaving all view work to the handler. Frames shorter than 6 bytes are dropped; byte 2
	 * selects the frame family and byte 3 the type.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onMessageEvent(BytesHolder bytesHolder) {
		if (bytesHolder.getData() != null) {
			byte[] receivedBytes = bytesHolder.getData();

			if (receivedBytes.length < 6) {
				return;
			}
			switch (receivedBytes[2]) {
				case 50:
					if (receivedBytes[3] == 0x36) {
						// The height frame reads bytes 4 to 8 but still requires at least 11
						// bytes.
						if (receivedBytes.length < 11) {
							return;
						}

						// Pressure comes from byte 4 read unsigned, as (raw / 254.49 - 0.1) × 145
						// / 0.32 truncated toward zero. For example, 128 gives 182.6, truncated to
						// 182, and 0 gives -45.3, truncated to -45, the value the handler's 75
						// case treats as dashes.
						int pressureValue = (int) ((((float) (receivedBytes[4] & 0xFF) / 254.49 - 0.1) * 145 / 0.32));
						BleState.setSlot5(pressureValue);
						messageHandler.post(pressureTask);

						// Bytes 5..8 are read unsigned: byte 5 is left up, 7 left down, 6 right up and 8 right down, not in
						// byte order. Each value becomes 99 - (int)((raw - 26) / 206 * 100). For
						// example, 129 gives 99 - 50 = 49, 26 gives 99, and 232 gives -1.
						float leftUpRaw, leftDownRaw, rightUpRaw, rightDownRaw;
						leftUpRaw = receivedBytes[5] & 0xFF;
						leftDownRaw = receivedBytes[7] & 0xFF;
						rightUpRaw = receivedBytes[6] & 0xFF;
						rightDownRaw = receivedBytes[8] & 0xFF;
						// 这个是比较准确的
						int leftUpLevel = 99 - (((int) (((leftUpRaw - 26) / 206) * 100)));
						int leftDownLevel = 99 - (((int) (((leftDownRaw - 26) / 206) * 100)));
						int rightUpLevel = 99 - (((int) (((rightUpRaw - 26) / 206) * 100)));
						int rightDownLevel = 99 - (((int) (((rightDownRaw - 26) / 206) * 100)));

						// Only the first frame seeds heightValues, as 99 minus each level, which
						// is the unreversed percentage. Later frames change it only through the
						// handler.
						if (heightValues == null) {
							heightValues = new int[]{99 - leftUpLevel, 99 - leftDownLevel, 99 - rightUpLevel, 99 - rightDownLevel};
						}

						Log.e("hei-SensorErrorDialog", heightValues[0] + "-" + heightValues[1] + "-" + heightValues[2] + "-" + heightValues[3]);

						BleState.setSlot1(leftUpLevel);
						messageHandler.post(leftUpTask);

						BleState.setSlot2(leftDownLevel);
						messageHandler.post(leftDownTask);

						BleState.setSlot3(rightUpLevel);
						messageHandler.post(rightUpTask);

						BleState.setSlot4(rightDownLevel);
						messageHandler.post(rightDownTask);

					} else if (receivedBytes[3] == 0x37) {
						byte fl, fr, dl, dr;
						fl = receivedBytes[5];
						fr = receivedBytes[7];
						dl = receivedBytes[6];
						dr = receivedBytes[8];
					}
					return;
				case 53:
					// Result frame: a byte 4 of 0x31 or 0x32 picks a success or failure text that
					// is only logged. Any other value returns without logging.
					if (receivedBytes[3] == 0x6A) {
						String resultText = null;

						if (receivedBytes[4] == 0x31) {
							resultText = "操作设置成功";
						} else if (receivedBytes[4] == 0x32) {
							resultText = "操作设置失败";
						} else {
							return;
						}
						Log.e("as_receive_data", resultText);

					}
					return;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (BtnMainActivity.bleConnection != null) {
					sendCommandForView(view);
				}
				vibrateFeedback();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (BtnMainActivity.bleConnection != null) {
					sendBytes(BleCommands.STOP);
				}
				break;
		}
		return false;
	}
}
