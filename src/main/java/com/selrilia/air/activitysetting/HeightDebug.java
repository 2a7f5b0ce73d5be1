/*
 * Shows the live heights of four corners reported over Bluetooth LE and lets the user drive them
 * with press-and-hold buttons, plus four hidden corner buttons whose commands must be confirmed in
 * a dialog. Broadcasts reach bleReceiver, which hands the byte array to dataHandler; dataHandler
 * parses frames, stores corner values in BleState, updates the template bar and posts one
 * SmoothScrollRunnable per corner on handlerProcess. handlerProcess, keyed by codes 71–74,
 * rescales a value, draws it on the bar and as a number, and starts a 600 ms timer that blinks
 * corners at either end of the range red and white. Touch state for the hidden buttons lives in
 * isButtonClicked, cornersShown and hideScheduled, shared by the layout listener, onTouch,
 * runableout, onResume and onDestroy. onCreate must find the views and load the animations before
 * listeners are bound, since both use the fields set there.
 */
package com.selrilia.air.activitysetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.ble.protocol.GattIntentFilters;
import app.dialog.CustomDialog;
import app.dialog.LoadingDialog;
import app.geofence.ImageButtonHitTestListener;
import app.geofence.SmoothScrollRunnable;
import app.ui.view.ViewScaler;
import app.air.core.util.MessageUtil;
import app.ui.util.HexUtil;
import app.ui.util.LogUtil;
import app.ui.util.ScreenUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.baseactivity.BaseActivity;
import com.selrilia.air.ble.BleCommandSender;
import com.selrilia.air.drawview.RectHeightBarDebug;
import com.selrilia.air.drawview.RectModelPointBarDebug;
import com.selrilia.air.drawview.RectProcessbarNew;
import com.selrilia.teldevio428.R;

import java.util.Timer;
import java.util.TimerTask;

public  class HeightDebug extends BaseActivity implements OnTouchListener,OnClickListener{

	/**
	 * Text size in pixels for all four height labels, set in onCreate as screen width × 42 / 768
	 * and reapplied on every label update.
	 */
	private float textSZ;
	/**
	 * Static, so these labels and the bars below are shared by every instance of the activity;
	 * they are assigned in onCreate and used by both handlers.
	 */
	private static TextView leftUpText;
	private static TextView leftDownText;
	private static TextView rightUpText;
	private static TextView rightDownText;

	/**
	 * Bar for the four current corner values (setProgress to setProgress4); modelPointBar shows
	 * the four template values from 0x37 frames.
	 */
	private static RectHeightBarDebug heightBar ;
	private static RectModelPointBarDebug modelPointBar;
    private Vibrator vibrator;
	/**
	 * Set true in onCreate and false in onDestroy; this class never reads it.
	 */
	public static boolean  pageActive=false;

	/**
	 * Nothing in this class sets it true; runableout, onTouch, onResume and onDestroy all clear
	 * it, and while it is false the layout listener neither reveals the corner buttons nor
	 * schedules their hiding.
	 */
	public static boolean isButtonClicked=false;

	/**
	 * The twelve movement buttons, all sharing this activity's onTouch.
	 */
	private ImageButton baseUp1,baseUp2,baseUp3,baseUp4,baseDown1,baseDown2,baseDown3,baseDown4,rearAllUp,rearAllDown,frontAllUp,frontAllDown;

	private Animation animinhide,animouthide,animoutchange,animoutslid,animout,animoutmid,animhellomid;
	/**
	 * Main-thread handler, created on the first touch-up while isButtonClicked is set and no hide
	 * is pending, to post runableout; kept so onTouch, onResume and onDestroy can cancel that
	 * post.
	 */
	private Handler handler=null;

	/**
	 * Per-corner flags read by the blink timer. A flag is set when the corner's rescaled value is
	 * 0 or 99 and the corner has a signal. It is cleared, with the label set back to white, when
	 * the value is in between. A no-signal update leaves the flag as it was.
	 */
	private boolean isHeightHighLight1 = false;
	private boolean isHeightHighLight2 = false;
	private boolean isHeightHighLight3 = false;
	private boolean isHeightHighLight4 = false;
	/**
	 * Blink timer, null while no blinking runs; created in handlerProcess and cancelled there or
	 * in onDestroy.
	 */
	private Timer timer = null;
	// 0: next tick paints the highlighted heights red, 1: back to white
	private final int[] blinkPhase = {0};

	/**
	 * Receives per-corner updates on the main thread, with what 71–74 selecting corner 1–4 and
	 * arg1 carrying the raw value.
	 */
	private Handler handlerProcess = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 71:

				// arg1 values 111 and -12 mark the corner as having no signal; this is decided
				// before arg1 is rescaled, since rescaling turns those values into 99 and 0.
				RectProcessbarNew.noSignalFirst = msg.arg1 == 111 || msg.arg1 == -12;

				break;

			case 72:

				RectProcessbarNew.noSignalSecond = msg.arg1 == 111 || msg.arg1 == -12;

				break;

			case 73:

				RectProcessbarNew.noSignalThird = msg.arg1 == 111 || msg.arg1 == -12;

				break;

			case 74:

				RectProcessbarNew.noSignalFourth = msg.arg1 == 111 || msg.arg1 == -12;

				break;

			default:
				break;
			}

			// Rescales arg1 to 0–99: 3 or less becomes 0, 94 or more becomes 99, and both ends
			// count as low. Example: 50 → 48 → 48 × 1.07 = 51.36 → 51; 93 → 91 × 1.07 = 97.37 →
			// 97; 4 → 2.14 → 2.
			boolean isHeightLow = false;
			if(msg.arg1<=3){
				msg.arg1 = 0;
				isHeightLow = true;
			}else if(msg.arg1<94){
				msg.arg1 -=2;
				msg.arg1 = (int) Math.rint(msg.arg1 * 1.07);
			}else{
				msg.arg1 = 99;
				isHeightLow = true;
			}
			// An end value starts the timer even on a no-signal update, but only corners whose
			// flag is set change colour. The timer is cancelled only by an in-range update that
			// finds all four flags already clear. Flags are updated later in this method, so
			// clearing the last flag stops the timer on the following in-range update.
			if(isHeightLow){
				if (timer == null) {
					LogUtil.logDebug("新建了");
					timer = new Timer();
					// The first tick comes after 600 ms and then every 600 ms on the timer's own
					// thread, which is why colour changes are posted to the UI thread; a full
					// red-white cycle takes 1.2 s.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {

							LogUtil.logDebug("新建了变色主A"+ isHeightHighLight1+ isHeightHighLight2 + isHeightHighLight3+isHeightHighLight4);
							// The phase is flipped right after posting, on the timer thread, so
							// the next tick paints the other colour whether or not the posted
							// runnable has run yet.
							if (blinkPhase[0] == 0) {
								HeightDebug.this.runOnUiThread(new Runnable(){
									@Override
									public void run(){
										LogUtil.logDebug("新建了变色主0"+ isHeightHighLight1+ isHeightHighLight2 + isHeightHighLight3+isHeightHighLight4);

										if (isHeightHighLight1) {

											leftUpText.setTextColor(android.graphics.Color.RED);
											leftUpText.postInvalidate();
										}
										if (isHeightHighLight2) {

											leftDownText.setTextColor(android.graphics.Color.RED);
										}
										if (isHeightHighLight3) {

											rightUpText.setTextColor(android.graphics.Color.RED);
										}
										if (isHeightHighLight4) {

											rightDownText.setTextColor(android.graphics.Color.RED);
										}

									}
								});
								blinkPhase[0] = 1;
							} else if (blinkPhase[0] == 1) {
								HeightDebug.this.runOnUiThread(new Runnable(){
									@Override
									public void run(){
										LogUtil.logDebug("新建了变色主1"+ isHeightHighLight1+ isHeightHighLight2 + isHeightHighLight3+isHeightHighLight4);

										if (isHeightHighLight1) {

											leftUpText.setTextColor(android.graphics.Color.WHITE);
											leftUpText.postInvalidate();
										}
										if (isHeightHighLight2) {

											leftDownText.setTextColor(android.graphics.Color.WHITE);
										}
										if (isHeightHighLight3) {

											rightUpText.setTextColor(android.graphics.Color.WHITE);
										}
										if (isHeightHighLight4) {

											rightDownText.setTextColor(android.graphics.Color.WHITE);
										}
									}
								});

								blinkPhase[0] = 0;
							}

						}

					}, 600, 600);
				}
			}else if (!isHeightHighLight1 && !isHeightHighLight2 && !isHeightHighLight3
					&& !isHeightHighLight4 && timer != null) {
				timer.cancel();
				timer = null;
			}

			// Updates the label and bar of the corner selected by what. The label shows 99 minus
			// the rescaled value, so a rescaled 51 reads 48, while the bar receives the rescaled
			// value itself.
			switch (msg.what) {

			case 71:
				leftUpText.invalidate();
				if(RectProcessbarNew.noSignalFirst){
					leftUpText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
					leftUpText.setGravity(Gravity.CENTER);
					leftUpText.setText("--");
				}else {
					if(isHeightLow){
						isHeightHighLight1 = true;

					}
					else {
						isHeightHighLight1 = false;
						leftUpText.setTextColor(android.graphics.Color.WHITE);

					}
					leftUpText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
					leftUpText.setGravity(Gravity.CENTER);
					int slotI = 99 - msg.arg1;
					leftUpText.setText(HexUtil.formatInt(slotI));
				}
				// Reposts the corner's runnable through both the label (30 ms) and the bar (20
				// ms), so each corner update schedules two further runs of it.
				leftUpText.postDelayed(progressRunnable1, 30);


				heightBar.invalidate();
				heightBar.setProgress(msg.arg1);
				heightBar.postDelayed(progressRunnable1, 20);
				break;
			case 72:
				if(RectProcessbarNew.noSignalSecond){
					leftDownText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
					leftDownText.setGravity(Gravity.CENTER);
					leftDownText.setText("--");
				}else {
					if(isHeightLow){
						isHeightHighLight2 = true;
					}
					else {
						isHeightHighLight2 = false;
						leftDownText.setTextColor(android.graphics.Color.WHITE);
					}
					leftDownText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
					leftDownText.setGravity(Gravity.CENTER);
					int slotJ = 99 - msg.arg1;
					leftDownText.setText(HexUtil
							.formatInt(slotJ));
				}
				leftDownText.invalidate();
				leftDownText.postDelayed(progressRunnable2,30);
				heightBar.invalidate();
				heightBar.setProgress2(msg.arg1);
				heightBar.postDelayed(progressRunnable2,20);
				break;
				case 73:
					if(RectProcessbarNew.noSignalThird){
						rightUpText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
						rightUpText.setGravity(Gravity.CENTER);
						rightUpText.setText("--");
					}else {
						if(isHeightLow){
							isHeightHighLight3 = true;
						}
						else {
							isHeightHighLight3 = false;
							rightUpText.setTextColor(android.graphics.Color.WHITE);
						}
						rightUpText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
						rightUpText.setGravity(Gravity.CENTER);
						int slotK = 99 - msg.arg1;
						rightUpText.setText(HexUtil
								.formatInt(slotK));
					}
					rightUpText.invalidate();
					rightUpText.postDelayed(progressRunnable3, 30);
					heightBar.invalidate();
					heightBar.setProgress3(msg.arg1);
					heightBar.postDelayed(progressRunnable3, 20);
					break;
				case 74:
					if(RectProcessbarNew.noSignalFourth){
						rightDownText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
						rightDownText
								.setGravity(Gravity.CENTER);
						rightDownText.setText("--");
					}else {
						if(isHeightLow){
							isHeightHighLight4 = true;
						}
						else {
							isHeightHighLight4 = false;
							rightDownText.setTextColor(android.graphics.Color.WHITE);
						}
						rightDownText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
						rightDownText
								.setGravity(Gravity.CENTER);
						int slotL = 99 - msg.arg1;
						rightDownText.setText(HexUtil
								.formatInt(slotL));
					}
					rightDownText.invalidate();
					rightDownText.postDelayed(progressRunnable4, 30);
					heightBar.invalidate();
					heightBar.setProgress4(msg.arg1);
					heightBar.postDelayed(progressRunnable4, 20);
					break;

			default:
				break;
			}
		}
	};
	/**
	 * Parses data frames forwarded by bleReceiver as message what 1 with the byte array in obj.
	 * Messages with another what or a null obj are dropped, as are frames shorter than 6 bytes.
	 */
	private Handler dataHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {

			byte[] data = null;
			if (msg.what == 1) {

				if (msg.obj != null) {

					data = (byte[]) msg.obj;

					if (data.length < 6) {
						return;
					}

					// Byte 2 selects the frame kind and byte 3 the subtype. For a 0x35/0x6A reply,
					// any byte 4 other than 0x31 or 0x32 ends handling without a log.
					if (data[2] == 0x35) {

						if (data[3] == 0x6A) {

							String result = "";
							// 返回 1 代表 设置成功 返回 2 代表 设置失败
							if (data[4] == 0x31) {

								result = "操作设置成功";

							} else if (data[4] == 0x32) {

								result = "操作设置失败";

							} else {
								return;
							}
							Log.e("as_receive_data", result);
						}
					}else if (data[2] == 0x32) {

						// 0x36: current heights of the four corners
						if (data[3] == 0x36) {
							// Current-height frames must be at least 11 bytes long.
							if (data.length < 11) {
								return;
							}
							heightBar.invalidate();
							// Byte order differs from slot order: slot 1 comes from byte 5, slot 2
							// from byte 7, slot 3 from byte 6 and slot 4 from byte 8, each read
							// unsigned (0–255).
							float rawI = data[5] & 0xff;
							float rawJ = data[7] & 0xff;
							float rawK = data[6] & 0xff;
							float rawL = data[8] & 0xff;

							leftUpText.invalidate();
							leftDownText.invalidate();
							rightUpText.invalidate();
							rightDownText.invalidate();

							// Slot = 99 − trunc((raw − 26) / 206 × 100). Example: raw 129 → 50 →
							// 49; raw 26 → 99; raw 232 → −1; raw 0 → 111 and raw 255 → −12, the
							// two numbers handlerProcess treats as no signal. Each slot is stored
							// before its corner's runnable is posted.
							BleState.setSlot1(99 - (int) ((rawI - 26) / 206 * 100));
							handlerProcess
									.post(HeightDebug.this.progressRunnable1);
							BleState.setSlot2(99 - (int) ((rawJ - 26) / 206 * 100));
							handlerProcess
									.post(HeightDebug.this.progressRunnable2);
							BleState.setSlot3(99 - (int) ((rawK - 26) / 206 * 100));
							handlerProcess
									.post(HeightDebug.this.progressRunnable3);
							BleState.setSlot4(99 - (int) ((rawL - 26) / 206 * 100));
							handlerProcess
									.post(HeightDebug.this.progressRunnable4);
						} else if (data[3] == 0x37) {
							// 0x37: stored height template of the four corners
							float rawI = data[5] & 0xff;
							float rawJ = data[7] & 0xff;
							float rawK = data[6] & 0xff;
							float rawL = data[8] & 0xff;

							// Template values use the same scale without the inversion: raw 129
							// gives 50 and raw 26 gives 0.
							int pointI = (int)((rawI - 26) / 206 * 100);
							int pointJ = (int)((rawJ - 26) / 206 * 100);
							int pointK = (int)((rawK - 26) / 206 * 100);
							int pointL = (int)((rawL - 26) / 206 * 100);
							Log.e("heightModel",pointI+","+pointJ+","+pointK+","+pointL);
							modelPointBar.setProgress(pointI);
							modelPointBar.setProgress2(pointJ);
							modelPointBar.setProgress3(pointK);
							modelPointBar.setProgress4(pointL);
							modelPointBar.invalidate();
						}
					}
				}
			}
		}
	};
	/**
	 * One runnable per corner, built with handlerProcess and the message code (71–74) of that
	 * corner's case there; the same instance is posted from dataHandler and reposted from
	 * handlerProcess.
	 */
	private final Runnable progressRunnable1 = new SmoothScrollRunnable(1,handlerProcess, 71);

	private final Runnable progressRunnable2 = new SmoothScrollRunnable(2,handlerProcess, 72);

	private final Runnable progressRunnable3 = new SmoothScrollRunnable(3,handlerProcess, 73);

	private final Runnable progressRunnable4 = new SmoothScrollRunnable(4,handlerProcess, 74);
	/**
	 * True while a runableout post is pending; keeps repeated touch-ups from stacking several
	 * hides.
	 */
	private boolean hideScheduled = false;
	/**
	 * True while the corner buttons are faded in; keeps repeated touch-downs from restarting the
	 * fade-in.
	 */
	private boolean cornersShown = false;
	/**
	 * Runs 10 s after the first touch-up. It hides the corner buttons, makes them non-clickable
	 * and clears all three touch flags, so the next reveal starts over.
	 */
	private Runnable runableout = new Runnable() {
		@Override
		public void run() {
			frontLeft.startAnimation(animouthide);
			frontRight.startAnimation(animouthide);
			rearLeft.startAnimation(animouthide);
			rearRight.startAnimation(animouthide);

			frontLeft.setPressed(false);
			frontRight.setPressed(false);
			rearLeft.setPressed(false);
			rearRight.setPressed(false);
			frontLeft.setClickable(false);
			frontRight.setClickable(false);
			rearLeft.setClickable(false);
			rearRight.setClickable(false);
			cornersShown = false;
			hideScheduled = false;
			isButtonClicked = false;
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration below happens before any view is looked up. onReceive runs on the main
		// thread, which is busy in onCreate, so no update can reach the views before they are set.
		setContentView(R.layout.activity_height_debug);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//注册广播
		registerReceiver(bleReceiver, GattIntentFilters.buildGattFilter());

		pageActive = true;
		// Scales the label text to screen width: a 1536-pixel-wide screen gives 84 px.
		textSZ = (ScreenUtil.getScreenWidth(this) * 42) / 768;


		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/AVENGEANCE.ttf");
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		heightBar = (RectHeightBarDebug) findViewById(R.id.rect_height);
		modelPointBar = (RectModelPointBarDebug) findViewById(R.id.rect_height_model);

		RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.set_content);

		ViewScaler.scaleView(this, contentLayout, 1f);

		leftUpText = (TextView) findViewById(R.id.tv_left_up_height);
		leftDownText = (TextView) findViewById(R.id.tv_left_down_height);
		rightUpText = (TextView) findViewById(R.id.tv_right_up_height);
		rightDownText = (TextView) findViewById(R.id.tv_right_down_height);

		leftUpText.setTypeface(typeFace);
		leftDownText.setTypeface(typeFace);
		rightUpText.setTypeface(typeFace);
		rightDownText.setTypeface(typeFace);

		leftUpText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
		leftDownText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
		rightUpText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);
		rightDownText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSZ);

		Bundle b = getIntent().getExtras();
		initViews();
		setTitleText(getString(R.string.height_debug));
		setTitleLayoutVisible(false);
		// findViews must run before bindListeners and before the first onResume, because it sets
		// the button fields and loads the animations both of them use.
		findViews();

		//启动加载
		LoadingDialog loadingDialog = new LoadingDialog(this, getString(R.string.progress_dialog_please_wait));

		bindListeners();
		loadingDialog.show();
		loadingDialog.dismissAfterDelay();


		contentLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch down the corner buttons fade in once per shown period (cornersShown). On
				// touch up one hide is scheduled per period (hideScheduled). Both act only while
				// isButtonClicked is set, which ImageButtonHitTestListener does when a hidden corner
				// button is touched on its opaque pixels. Returning true keeps every event for the
				// layout.
				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (isButtonClicked) {
						if (!cornersShown) {
						frontLeft.startAnimation(animinhide);
						frontRight.startAnimation(animinhide);
						rearLeft.startAnimation(animinhide);
						rearRight.startAnimation(animinhide);

						frontLeft.setClickable(true);
						frontRight.setClickable(true);
						rearLeft.setClickable(true);
						rearRight.setClickable(true);
						cornersShown = true;
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					if (isButtonClicked) {
						if (!hideScheduled) {
							handler = new Handler();
							handler.postDelayed(runableout, 10000);
							hideScheduled = true;
						}
					}

					break;
				}
				return true;
			}
		});
	}
	 /**
	  * Routes GATT broadcasts. A disconnect or a pairing request opens BtnMainActivity with a
	  * slide from the left, without finishing this page. A data broadcast forwards its byte array
	  * extra to dataHandler as message what 1.
	  */
	 private final  BroadcastReceiver bleReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if ("com.ma.ACTION_GATT_DISCONNECTED".equals(action)) {

					Intent intent1 = new Intent(HeightDebug.this, BtnMainActivity.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} else if ("com.ma.ACTION_GATT_NEED_PAIR".equals(action)) {

					Intent intent1 = new Intent(HeightDebug.this, BtnMainActivity.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} else if ("com.ma.ACTION_DATA_AVAILABLE".equals(action)) {

					// 蓝牙有数据发送到手机
					MessageUtil.sendMessage(dataHandler, intent.getByteArrayExtra("com.ma.ble.HEIGHT_DATA"),1);
				}
			}
		};


	/**
	 * Cancels queued corner runnables, hides the corner buttons, drops any pending hide and the
	 * blink timer, and unregisters the receiver before calling the superclass.
	 */
	@Override
	protected void onDestroy() {

		Log.e("页面结束", "执行了" + "onDestroy");
		pageActive = false;
		handlerProcess.removeCallbacks(progressRunnable1);
		handlerProcess.removeCallbacks(progressRunnable2);
		handlerProcess.removeCallbacks(progressRunnable3);
		handlerProcess.removeCallbacks(progressRunnable4);
		frontLeft.startAnimation(animouthide);
		frontRight.startAnimation(animouthide);
		rearLeft.startAnimation(animouthide);
		rearRight.startAnimation(animouthide);
		frontLeft.setClickable(false);
		frontRight.setClickable(false);
		rearLeft.setClickable(false);
		rearRight.setClickable(false);
		isButtonClicked=false;
		cornersShown = false;
		hideScheduled = false;

		if (handler != null) {
			handler.removeCallbacks(runableout);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		unregisterReceiver(bleReceiver);
		super.onDestroy();
	}

	/**
	 * Back finishes the page with the slide-from-left transition also used when the connection
	 * drops.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
		}
		// Only back is consumed, and it closes the page.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps the pressed button's id to its raise or lower command; ids not listed send nothing.
	 */
	private void dispatchButtonCommand(View v){
		switch (v.getId()) {
			case R.id.id_simple_base_up1:
				sendCommand( BleCommands.BASE_UP_1);
				break;
			case R.id.id_simple_base_down1:
				sendCommand( BleCommands.BASE_DOWN_1);
				break;
			case R.id.id_simple_base_up3:
				sendCommand( BleCommands.BASE_UP_3);
				break;
			case R.id.id_simple_base_down3:
				sendCommand( BleCommands.BASE_DOWN_3);
				break;
			case R.id.id_simple_base_up2:
				sendCommand( BleCommands.BASE_UP_2);
				break;
			case R.id.id_simple_base_down2:
				sendCommand( BleCommands.BASE_DOWN_2);
				break;
			case R.id.id_simple_base_up4:
				sendCommand( BleCommands.BASE_UP_4);
				break;
			case R.id.id_simple_base_down4:
				sendCommand( BleCommands.BASE_DOWN_4);
				break;
			case R.id.rear_all_up:
				sendCommand( BleCommands.REAR_ALL_UP);
				break;
			case R.id.rear_all_down:
				sendCommand( BleCommands.REAR_ALL_DOWN);
				break;
			case R.id.front_all_up:
				sendCommand( BleCommands.FRONT_ALL_UP);
				break;
			case R.id.front_all_down:
				sendCommand( BleCommands.FRONT_ALL_DOWN);
				break;
			default:
				break;
		}
	}
	/**
	 * Sends only when BtnMainActivity holds a connection, then sets the four alpha values of
	 * BtnMainActivity's point bar to 0; without a connection the command is dropped with no
	 * feedback.
	 */
	private void sendCommand(byte[] cmd){
		BleCommandSender sender = BtnMainActivity.bleConnection;
        if(sender!=null){
			sender.send(cmd);
            resetAlphas();
        }
	}
	/**
	 * Corner commands never go out directly; they wait for the warning dialog.
	 */
	private void requestCommand(final byte[] cmd){
		showDebugWarning(cmd);
	}

	/**
	 * The button set as positive carries the cancel text and only dismisses the dialog. The one
	 * set as negative carries the confirm text and sends cmd if a connection exists, without
	 * resetting the point-bar alphas as sendCommand does. Touching outside does not dismiss it.
	 */
	private void showDebugWarning(final byte[] cmd) {
		CustomDialog.Builder builder = new CustomDialog.Builder(HeightDebug.this);
		builder.setTitle(getString(R.string.str_debug_warning));
		builder.setMessage(getString(R.string.str_debug_tip));
		builder.setPositiveButton(getString(R.string.str_debug_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(R.string.str_debug_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BleCommandSender sender = BtnMainActivity.bleConnection;
				if(sender!=null){
					sender.send(cmd);
				}
			}
		});

		CustomDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(false);
		CustomDialog.applyWidth(dialog, ScreenUtil.getScreenWidth(this));
		dialog.show();
	}

	/**
	 * Press-and-hold control for the twelve movement buttons. Touch-down sends the button's
	 * command and touch-up or cancel sends STOP, so a motion lasts as long as the finger stays
	 * down.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			BleCommandSender sender = BtnMainActivity.bleConnection;
			if(sender!=null){
			dispatchButtonCommand(v);
			}

			// Pressing any movement button while the corner buttons are revealed hides them at
			// once and cancels their timed hide.
			if (isButtonClicked) {
				frontLeft.startAnimation(animouthide);
				frontRight.startAnimation(animouthide);
				rearLeft.startAnimation(animouthide);
				rearRight.startAnimation(animouthide);
				frontLeft.setClickable(false);
				frontRight.setClickable(false);
				rearLeft.setClickable(false);
				rearRight.setClickable(false);
				isButtonClicked = false;
				cornersShown = false;
				hideScheduled = false;
				if (handler != null) {

					handler.removeCallbacks(runableout);

				}
			}
			// Vibrates on every touch-down, even without a connection.
			vibrateShort();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(BtnMainActivity.bleConnection!=null){
				sendCommand( BleCommands.STOP);
			}
			
			break;
		}
		// Returning false lets the button run its own touch handling as well, such as its pressed
		// state.
		return false;

	}

	/**
	 * Click handler for the four corner buttons, which are clickable only while revealed. Each
	 * click vibrates and asks for confirmation before the command is sent.
	 */
	@Override
	public void onClick(View v) {
		vibrateShort();
		switch (v.getId()){
			case R.id.front_left:
				requestCommand(BleCommands.FRONT_LEFT);
				break;
			case R.id.front_right:
				requestCommand(BleCommands.FRONT_RIGHT);
				break;
			case R.id.rear_left:
				requestCommand(BleCommands.REAR_LEFT);
				break;
			case R.id.rear_right:
				requestCommand(BleCommands.REAR_RIGHT);
				break;
		}
	}

	/**
	 * Each return to the page hides the corner buttons with the alternate fade-out and resets the
	 * touch flags, so a reveal never survives leaving the page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		frontLeft.startAnimation(animoutchange);
		frontRight.startAnimation(animoutchange);
		rearRight.startAnimation(animoutchange);
		rearLeft.startAnimation(animoutchange);
		isButtonClicked = false;
		cornersShown = false;
		hideScheduled = false;
		if (handler != null) {
			handler.removeCallbacks(runableout);
		}
		frontLeft.setClickable(false);
		frontRight.setClickable(false);
		rearRight.setClickable(false);
		rearLeft.setClickable(false);

	}
	/**
	 * Looks up every button and gives each of the four corner buttons an
	 * ImageButtonHitTestListener as its touch listener. loadAnimations must run before
	 * resetButtons, which starts animouthide.
	 */
	private void findViews() {
		baseUp1=(ImageButton) findViewById(R.id.id_simple_base_up1);
		baseUp2=(ImageButton) findViewById(R.id.id_simple_base_up2);
		baseUp3=(ImageButton) findViewById(R.id.id_simple_base_up3);
		baseUp4=(ImageButton) findViewById(R.id.id_simple_base_up4);
		baseDown1=(ImageButton) findViewById(R.id.id_simple_base_down1);
		baseDown2=(ImageButton) findViewById(R.id.id_simple_base_down2);
		baseDown3=(ImageButton) findViewById(R.id.id_simple_base_down3);
		baseDown4=(ImageButton) findViewById(R.id.id_simple_base_down4);
		ImageView height_save_button = (ImageView) findViewById(R.id.height_save);
		rearAllUp=(ImageButton) findViewById(R.id.rear_all_up);
		rearAllDown=(ImageButton) findViewById(R.id.rear_all_down);
		frontAllUp=(ImageButton) findViewById(R.id.front_all_up);
		frontAllDown=(ImageButton) findViewById(R.id.front_all_down);

		frontLeft=(ImageButton) findViewById(R.id.front_left);
		frontRight=(ImageButton) findViewById(R.id.front_right);
		rearLeft=(ImageButton) findViewById(R.id.rear_left);
		rearRight=(ImageButton) findViewById(R.id.rear_right);
		frontLeft.setOnTouchListener(new ImageButtonHitTestListener(frontLeft));
		frontRight.setOnTouchListener(new ImageButtonHitTestListener(frontRight));
		rearLeft.setOnTouchListener(new ImageButtonHitTestListener(rearLeft));
		rearRight.setOnTouchListener(new ImageButtonHitTestListener(rearRight));
		ImageView imageView = (ImageView) findViewById(R.id.id_simple_base_select);

		loadAnimations();
		resetButtons();

	}
	/**
	 * Puts the four corner buttons in their starting state: faded out and non-clickable.
	 */
	private void resetButtons(){
		frontLeft.startAnimation(animouthide);
		frontRight.startAnimation(animouthide);
		rearLeft.startAnimation(animouthide);
		rearRight.startAnimation(animouthide);
		frontLeft.setClickable(false);
		frontRight.setClickable(false);
		rearLeft.setClickable(false);
		rearRight.setClickable(false);
	}
	/**
	 * The twelve movement buttons share this activity's onTouch; the four corner buttons use
	 * onClick.
	 */
	private void bindListeners() {
		baseUp1.setOnTouchListener(this);
		baseUp2.setOnTouchListener(this);
		baseUp3.setOnTouchListener(this);
		baseUp4.setOnTouchListener(this);
		baseDown1.setOnTouchListener(this);
		baseDown2.setOnTouchListener(this);
		baseDown3.setOnTouchListener(this);
		baseDown4.setOnTouchListener(this);
		frontAllUp.setOnTouchListener(this);
		frontAllDown.setOnTouchListener(this);
		rearAllUp.setOnTouchListener(this);
		rearAllDown.setOnTouchListener(this);

		frontLeft.setOnClickListener(this);
		frontRight.setOnClickListener(this);
		rearLeft.setOnClickListener(this);
		rearRight.setOnClickListener(this);
	}

	private void loadAnimations() {
		animinhide = AnimationUtils.loadAnimation(this, R.anim.faid_in);
		animouthide = AnimationUtils.loadAnimation(this, R.anim.faid_out);
		animoutchange = AnimationUtils.loadAnimation(this, R.anim.faid_out_change);
		animoutslid = AnimationUtils.loadAnimation(this, R.anim.faid_out_slid);
		animoutmid = AnimationUtils.loadAnimation(this, R.anim.faid_out_mid);
		animhellomid = AnimationUtils.loadAnimation(this, R.anim.faid_out_mid_in);
		animout = AnimationUtils.loadAnimation(this, R.anim.faid_out_mid_out);
		// Fill-after keeps each animation's end state, so a faded-out button stays invisible
		// instead of snapping back.
		animinhide.setFillAfter(true);
		animouthide.setFillAfter(true);
		animoutchange.setFillAfter(true);
		animoutslid.setFillAfter(true);
		animoutmid.setFillAfter(true);
		animhellomid.setFillAfter(true);
		animout.setFillAfter(true);
	}
	/**
	 * Assigned in findViews and used by the touch logic, runableout and the lifecycle methods.
	 */
	private ImageButton frontLeft;
	private ImageButton frontRight;
	private ImageButton rearLeft;
	private ImageButton rearRight;

	/**
	 * Pattern {0, 200} with repeat -1 starts at once, vibrates for 200 ms and does not repeat.
	 */
	private void vibrateShort() {
		vibrator.vibrate(new long[] { 0, 200 }, -1);
	}

	/**
	 * Called after each command sent through sendCommand.
	 */
	private void resetAlphas(){
		BtnMainActivity.pointBar.setAlpha1(0);
		BtnMainActivity.pointBar.setAlpha2(0);
		BtnMainActivity.pointBar.setAlpha3(0);
		BtnMainActivity.pointBar.setAlpha4(0);
	}

}
