/*
 * Runs the watch's main control screen for a Bluetooth LE device. It makes sure the adapter is on
 * and binds BLEService, then scans for three seconds and either reconnects to the stored device,
 * asks SearchActivity for a choice, or takes the device named by a pairing request. Service
 * broadcasts become shandler messages, and the byte packets among them decide which mode button
 * and auto button look selected. Mode buttons hand changeClass to OnModelClickEvent, and its
 * callbacks set isModelClick and ModelReturn so the next status packet can confirm a press with a
 * short blink. State is shared with MainActivity through static fields such as myDevice,
 * btnAnimate and currentModelBtn.
 */
package com.teldevio.magicairwear;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldevio.magicairwear.Interface.OnChange;
import com.teldevio.magicairwear.aniview.RoundProcessBar;
import com.teldevio.magicairwear.ble.BLEService;
import com.teldevio.magicairwear.ble.MyIntentFilter;
import com.teldevio.magicairwear.config.DataProtocol;
import com.teldevio.magicairwear.config.ParaGetterSetter;
import com.teldevio.magicairwear.event.OnModelClickEvent;
import com.teldevio.magicairwear.irregularbtn.BitmapTouchChecker;
import com.teldevio.magicairwear.irregularbtn.IrregularButton;
import com.teldevio.magicairwear.utils.AnimatorUtils;
import com.teldevio.magicairwear.utils.L;
import com.teldevio.magicairwear.utils.Preferences;
import com.teldevio.magicairwear.utils.SendMessage;
import com.teldevio.magicairwear.utils.T;
import com.ogaclejapan.arclayout.ArcLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.teldevio.magicairwear.MainActivity.btnAnimate;
import static com.teldevio.magicairwear.MainActivity.currentModelBtn;
import static com.teldevio.magicairwear.MainActivity.isFromSearch;
import static com.teldevio.magicairwear.MainActivity.mBluetoothLeScanner;
import static com.teldevio.magicairwear.MainActivity.myDevice;

public class TestActivity extends Activity implements OnClickListener
{

	private ArcLayout arcLayout;
	private RoundProcessBar heightRoundProcessBar;

	
	/**
	 * Request code for the enable-Bluetooth prompt; DEVICE_RETURN is the code for SearchActivity's
	 * choice.
	 */
	public static final int STARTBLUEDEVICE = 66;
	public static final int STARTBLUEDEVICE_SEC = 67;
	/**
	 * Set when the service reports a pairing request. While it is true, a disconnect does not
	 * start a rescan, and the next addDevice connects to the NEW_DEVICE_ADDRESSES entry instead of
	 * the stored device, then clears it.
	 */
	private static boolean isFromPair = false;

	public static boolean isblueOn =false;
	public static boolean isChooseDevice = false;
	public static Handler diaHandler = new Handler();
	private boolean serviceBounded = false;
	private BLEService bleService;
	public static boolean bleState = false;
	public static final String MY_FADE_ADDRESS_1 = "01:09:5B:00:15:10";
	public static final String MY_FADE_ADDRESS_2 = "01:09:5B:00:15:12";
	public static final String MY_FADE_ADDRESS_3 = "01:09:5B:00:15:13";
	
	/**
	 * Preference key under which the scan callback saves the address of a device whose name
	 * matches the stored device name; addDevice compares it with the stored address.
	 */
	private String JUDGE_ADDRESS = "MYADDRESS";
	public static final int DEVICE_RETURN = 68;

	/**
	 * Devices whose names contain Magic, each added once per scan; a synchronized list so the scan
	 * callback and the delayed check in addDevice can share it.
	 */
	private List<BluetoothDevice> findDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
	/**
	 * Mode code that the pending press expects, set through onWhichBtn; a base-parameter packet
	 * with the same mode confirms the press.
	 */
	private int ModelReturn = 0;

	private AVLoadingIndicatorView loading_BallPulse;
	
	private IrregularButton btn_center,btn_auto,btn_auto_1,btn_auto_2,btn_auto_3,btn_auto_up,btn_auto_down,btn_wifi;
	public IrregularButton sBtn = null;
	private TextView tv_tip;
	private LinearLayout ll_tip;
	public static BluetoothAdapter myBluetoothAdapter ;
	public static BluetoothManager myBluetoothManager;
	/**
	 * Last mode number taken from a base-parameter packet, with 0 meaning none; btn_auto can only
	 * be switched on while it is above 0.
	 */
	public static int get_currentModel = 0;

	ScanSettings settings;

	public BluetoothDevice device ;


	
	/**
	 * Built with the activity, so it runs on the main thread; the receiver and the blink thread
	 * post here to change views. What 1 and 2 carry status text, 3 a pairing request, 5 a raw
	 * packet, and 7 and 8 a button to select or clear.
	 */
	@SuppressLint("HandlerLeak")
	Handler shandler = new Handler(){
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 1:
				if(msg.obj != null && msg.obj.toString().equals("连接成功"))
				{
				}
				// What 1 and 2 handle the disconnect text the same way: the spinner shows, the
				// wifi9 icon is set, and a new scan starts unless isFromPair holds, because the
				// pairing flow scans from the tip panel instead.
				if(msg.obj != null && msg.obj.toString().equals("连接失败"))
				{
					loading_BallPulse.setVisibility(View.VISIBLE);
					btn_wifi.setBackgroundResource(R.drawable.wifi9);

					if(!isFromPair)
					{
						addDevice();
					}
				}			
				break;
			case 2:
				if(msg.obj != null && msg.obj.toString().equals("连接失败"))
				{
					loading_BallPulse.setVisibility(View.VISIBLE);
					btn_wifi.setBackgroundResource(R.drawable.wifi9);

					if(!isFromPair)
					{
						addDevice();
					}
				}
				break;
			case 3:
				// A pairing request drops the current link and stops the spinner; no scan runs
				// until the user taps the tip panel, whose click calls addDevice with isFromPair
				// still set.
				if(msg.obj != null && msg.obj.toString().equals("配对"))
				{
					isFromPair = true;
					if(myDevice != null){
						myDevice.disconnect();
						myDevice.closeGatt();
					}
					btn_wifi.setBackgroundResource(R.drawable.wifi9);
					loading_BallPulse.setVisibility(View.INVISIBLE);
					ll_tip.setVisibility(View.VISIBLE);
					tv_tip.setText(R.string.txt_pairing);
				}
				break;
			case 5:
				byte []buf;
				if(msg.obj != null)
				{
					try
					{
						buf = (byte[]) msg.obj;
						// Any non-empty packet proves the link is live, so the spinner hides and
						// the icon switches to wifi99 before the length checks run; packets
						// shorter than 6 bytes stop there.
						if (buf.length < 1 ) {
							return;
						}
						loading_BallPulse.setVisibility(View.INVISIBLE);
						btn_wifi.setBackgroundResource(R.drawable.wifi99);
						if (buf.length < 6) {
							return;
						}
						// Byte 2 picks the packet type and byte 3 its subtype.
						switch(buf[2]){
							case DataProtocol.COMM_TYPE_GET:
							
								switch(buf[3]){
									case DataProtocol.REC_BASE_PARAM:
										
										// Base-parameter packets need 11 bytes, because byte 9 is
										// the mode and byte 10 the auto switch. The & 0xFF reads
										// them unsigned, so a byte of -1 becomes 255 and falls to
										// the default case.
										if (buf.length < 11) {
											return;
										}
										int mode =(buf[9]& 0xFF);
										
										
										// With a press pending, a report equal to ModelReturn
										// confirms it: the mode is stored, currentModelBtn blinks
										// and the press is closed. Any other mode leaves the press
										// pending and clears the mode buttons unless a blink is
										// running.
										if(isModelClick){
											if(ModelReturn==mode)
											{
												get_currentModel = mode;
												selectBtn(currentModelBtn);
												isModelClick = false;
											}else{
												if(!btnAnimate)
												{
													clearBtnState();
												}
												
											}
											
										}
										// Mirrors the reported mode on the buttons: 0 clears them,
										// and 1 to 5 exclusively select auto_1, auto_2, auto_3, up
										// and down. Each step is skipped while btnAnimate holds,
										// so a blink is not cut short. Other values leave
										// get_currentModel unchanged. Example: mode 4 with
										// btn_auto_up unselected clears the others and selects it.
										switch (mode) {
										case 0:
				
											get_currentModel = 0;
											if(!btnAnimate){
												clearBtnState();
											}
												
											break;
										case 1:
											get_currentModel = 1;
											if(!btn_auto_1.isSelected()&&!btnAnimate){selectButton(btn_auto_1);}
											
											break;
										case 2:
											get_currentModel = 2;
											if(!btn_auto_2.isSelected()&&!btnAnimate){selectButton(btn_auto_2);}

											break;
										case 3:
											get_currentModel = 3;
											if(!btn_auto_3.isSelected()&&!btnAnimate){selectButton(btn_auto_3);}
											break;
										case 4:
											get_currentModel = 4;
											if(!btn_auto_up.isSelected()&&!btnAnimate){selectButton(btn_auto_up);}
											break;
										case 5:
											get_currentModel = 5;
											if(!btn_auto_down.isSelected()&&!btnAnimate){selectButton(btn_auto_down);}
											break;
							
										default:
											
											break;
										}
										int mode_switch = (buf[10]& 0xFF);
										// Only 1 and 0 change btn_auto; any other value leaves it
										// as it is.
										switch(mode_switch){
											case 1:
												if(!btn_auto.isSelected())
													btn_auto.setSelected(true);
												break;
											case 0:
												if(btn_auto.isSelected())
													btn_auto.setSelected(false);
												
												break;
										}
																			
										break;
									
								}
								
								break;
							
							// Operation replies need OPERATION_RETURN_STATE in byte 3, and byte 4
							// holds the outcome. A failure during a pending press resets the mode
							// to 0 and deselects currentModelBtn, while isModelClick stays set.
							case DataProtocol.MSG_TYPE_GET:
								if (buf[3] != DataProtocol.OPERATION_RETURN_STATE) {
									return;
								}
								if (buf.length < 6) {
									return;
								}
								if (buf[4] == DataProtocol.OPERATION_RETURN_SUCCESS) {
									Log.e("as_receive_data", "操作设置成功");
								}else if (buf[4] == DataProtocol.OPERATION_RETURN_FAIL) {
									Log.e("as_receive_data", "操作设置失败");
									if (isModelClick) {
										get_currentModel = 0;
										currentModelBtn.setSelected(false);
									}
								}
								
								break;
							
						}
						
					}catch(Exception e)
					{
						// A payload of the wrong type, such as obj not being a byte array, lands
						// here and the packet is dropped.
						e.printStackTrace();
					}
					
				}
				break;
		case 7:
				if(msg.obj != null)
				{
					((Button)msg.obj).setSelected(true);
				}
			
			break;
		// Clears all five mode buttons whatever view was posted; obj only has to be non-null.
		case 8:
			if(msg.obj != null)
			{
				clearBtnState();
			}
			break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// changeClass must exist before initEvent passes it to OnModelClickEvent, so it is created
		// here and not in the inflate callback.
		initCallBackEvent();
		WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		// WatchViewStub inflates its round or rectangular layout later, so view lookups and
		// listeners wait for this callback.
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				initView(stub);
				initEvent();
			}
		});
	
		myBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		myBluetoothAdapter = myBluetoothManager.getAdapter();
		// This fills MainActivity's static scanner, which addDevice uses for every scan.
		mBluetoothLeScanner = myBluetoothAdapter.getBluetoothLeScanner();

		settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
		// With the adapter off the user is asked to switch it on, and onActivityResult starts the
		// service once it is on. bleState only records whether the adapter was on.
		if (!(myBluetoothAdapter!=null&&myBluetoothAdapter.isEnabled())) {
			
			bleState = false;
			checkBluetooth(false);
		}else{
			bleState = true;
			checkBluetooth(true);
		}
	}

	private void initView(WatchViewStub stub) {
		arcLayout = (ArcLayout) stub.findViewById(R.id.arc_layout);
		heightRoundProcessBar = (RoundProcessBar) stub.findViewById(R.id.height_progress);
		btn_center = (IrregularButton)stub.findViewById(R.id.center_auto);
		btn_auto = (IrregularButton)stub.findViewById(R.id.btn_auto);
		btn_auto_1 = (IrregularButton)stub.findViewById(R.id.btn_auto_1);
		btn_auto_2 = (IrregularButton)stub.findViewById(R.id.btn_auto_2);
		btn_auto_3 = (IrregularButton)stub.findViewById(R.id.btn_auto_3);
		btn_auto_up = (IrregularButton)stub.findViewById(R.id.btn_auto_up);
		btn_auto_down = (IrregularButton)stub.findViewById(R.id.btn_auto_down);
		btn_wifi = (IrregularButton)stub.findViewById(R.id.btn_wifi);
		tv_tip = (TextView)stub.findViewById(R.id.tv_frame);
		ll_tip = (LinearLayout)stub.findViewById(R.id.tip_frame);
		// The tip panel starts hidden and the spinner visible, because a scan follows as soon as
		// the service binds.
		ll_tip.setVisibility(View.INVISIBLE);

		btn_auto.setOnClickListener(this);
		ll_tip.setOnClickListener(this);
		btn_center.setOnClickListener(this);
		loading_BallPulse = (AVLoadingIndicatorView)stub.findViewById(R.id.avloadingIndicatorView_BallClipRotatePulse);
		loading_BallPulse.setVisibility(View.VISIBLE);

		// Each irregular button gets a BitmapTouchChecker built from its current background
		// bitmap, one thread per button. The background must resolve to a BitmapDrawable, or the
		// cast in the thread fails. btn_auto and btn_wifi get none.
		new setTouchCheckerThread(btn_auto_1).start();
		new setTouchCheckerThread(btn_auto_2).start();
		new setTouchCheckerThread(btn_auto_3).start();
		new setTouchCheckerThread(btn_auto_up).start();
		new setTouchCheckerThread(btn_auto_down).start();
		new setTouchCheckerThread(btn_center).start();

	}

	private void initEvent()
	{
		// vib and sp_get_used are set only here, so doVibrate and SearchNewDevice depend on the
		// layout having been inflated.
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		sp_get_used = getSharedPreferences("USED_DEVICE_ADDRESSES", MODE_PRIVATE);

		// A long press forgets the stored device and scans for another: it vibrates 110 ms, drops
		// the link, removes the bond and calls addDevice. Long clicks stay off until the scan's
		// delayed check turns them back on. Returning false leaves the press unconsumed, so the
		// center click toggle can still follow.
		btn_center.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				doVibrate(new long[]{0,110});
				if(myDevice != null)
				{
					myDevice.disconnect();
					myDevice.closeGatt();
				}
				if(!loading_BallPulse.isShown()){
					loading_BallPulse.setVisibility(View.VISIBLE);
				}
				SearchNewDevice();
				addDevice();
				btn_center.setLongClickable(false);

				
				
				return false;
			}
		});
		// Each mode button passes its own protocol switch constant and itself to OnModelClickEvent
		// along with changeClass.
		btn_auto_1.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_1_SWITCH, btn_auto_1));
		btn_auto_2.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_2_SWITCH, btn_auto_2));
		btn_auto_3.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_3_SWITCH, btn_auto_3));

		btn_auto_up.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_4_SWITCH, btn_auto_up));
		btn_auto_down.setOnClickListener(new OnModelClickEvent(changeClass, DataProtocol.AUTO_5_SWITCH, btn_auto_down));



	}
	/**
	 * Removes the bond of the stored address, then, once bleService is bound, overwrites the
	 * stored address and name so the next addDevice does not reconnect to it.
	 */
	private void SearchNewDevice()
	{
		// Reads the same preference addDevice uses for the stored address, with a fixed fallback
		// when none is saved.
		device=myBluetoothAdapter.getRemoteDevice(sp_get_used.getString("USED_DEVICE_ADDRESSES_INFO", "01:09:5B:00:15:17"));
		Log.e("取消配对的地址", sp_get_used.getString("USED_DEVICE_ADDRESSES_INFO", "01:09:5B:00:15:17"));
		unpairDevice(device);
		if (bleService != null) {
			bleService.persistUsedDevices(MY_FADE_ADDRESS_2);
			bleService.saveUsedDeviceName("N/A");
		}
	}

	// removeBond is a hidden BluetoothDevice API, so it is called via reflection
	public void unpairDevice(BluetoothDevice device) {
		try {
			Method m = device.getClass()
					.getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			Log.e("反射", e.getMessage());
		}
	}

	/**
	 * Posting through shandler keeps the selection change on the main thread, since selectBtn's
	 * blink loop calls this from a worker thread.
	 */
	public void sltBtn()
	{
		SendMessage.sendMessage(shandler, sBtn, 7);
	}
	public void clrBtn()
	{
		SendMessage.sendMessage(shandler, sBtn, 8);
		
	}
	
	/**
	 * Blinks btn by posting select and clear messages 150 ms apart. With i from 0 to 6, it selects
	 * at 0, 2, 4 and 6 and clears at 1, 3 and 5, which takes about 1050 ms and leaves the button
	 * selected. btnAnimate stays true the whole time, so packet handling leaves the buttons alone.
	 * The single pass then sets it false. Each clear resets all five mode buttons, not only btn.
	 */
	public void selectBtn(final IrregularButton btn)
	{
		btnAnimate = true;
		sBtn = btn;
		sltBtn();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					while(btnAnimate)
					{
						for(int i = 0;i<7;i++)
						{
							if(i%2==0)
							{
								sltBtn();
							}
							else
							{
								clrBtn();
							}
							Thread.sleep(150);
						}
						btnAnimate = false;
					}
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Deselects the five mode buttons only; btn_auto and get_currentModel keep their state.
	 */
	public void clearBtnState()
	{
		btn_auto_1.setSelected(false);
		btn_auto_2.setSelected(false);
		btn_auto_3.setSelected(false);
		btn_auto_up.setSelected(false);
		btn_auto_down.setSelected(false);

	}
	/**
	 * Full reset: it also drops btn_auto and sets the mode to 0, which blocks turning auto on
	 * until a new mode is reported.
	 */
	public void clearBtnStateAll()
	{
		btn_auto_1.setSelected(false);
		btn_auto_2.setSelected(false);
		btn_auto_3.setSelected(false);
		btn_auto_up.setSelected(false);
		btn_auto_down.setSelected(false);
		btn_auto.setSelected(false);

		get_currentModel = 0;

	}

	/**
	 * Keeps the mode buttons exclusive: all five are cleared before btn is selected.
	 */
	public void selectButton(IrregularButton btn)
	{
		clearBtnState();
		btn.setSelected(true);
	}

	/**
	 * Pops arc items out of the center button. Every child except the last two starts at the
	 * center, scaled to 0, and spins 720 degrees while moving back, all together in 400 ms with
	 * overshoot. For 8 children, indexes 0 to 5 animate.
	 */
	private void showMenu(){
		List<Animator> animList = new ArrayList<Animator>();

		for (int i = 0, len = arcLayout.getChildCount()-2; i < len; i++) {
			animList.add(createShowItemAnimator(arcLayout.getChildAt(i)));
		}

		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(400);
		animSet.setInterpolator(new OvershootInterpolator());
		animSet.playTogether(animList);
		animSet.start();
	}


	/**
	 * Reverses showMenu over the same children, from index count minus 3 down to 0, with an
	 * anticipate curve so the items pull back before collapsing into the center.
	 */
	private void hideMenu(){

		List<Animator> animList = new ArrayList<Animator>();

		for (int i = arcLayout.getChildCount()- 3; i >= 0; i--) {
			animList.add(createHideItemAnimator(arcLayout.getChildAt(i)));
		}

		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(400);
		animSet.setInterpolator(new AnticipateInterpolator());
		animSet.playTogether(animList);
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		animSet.start();

	}

	private Animator createShowItemAnimator(View item) {

		// The offset from the item to the center button. The item is placed there first, so the
		// animation runs from the center to its layout position. getX includes translation, which
		// is why the hide animation resets it.
		float dx = btn_center.getX() - item.getX();
		float dy = btn_center.getY() - item.getY();

		item.setRotation(0f);
		item.setScaleX(0f);
		item.setScaleY(0f);
		item.setTranslationX(dx);
		item.setTranslationY(dy);

		return ObjectAnimator.ofPropertyValuesHolder(
				item,
				AnimatorUtils.rotation(0f, 720f),
				AnimatorUtils.scaleX(0f, 1f),
				AnimatorUtils.scaleY(0f, 1f),
				AnimatorUtils.translationX(dx, 0f),
				AnimatorUtils.translationY(dy, 0f)
		);
	}

	private Animator createHideItemAnimator(final View item) {
		final float dx = btn_center.getX() - item.getX();
		final float dy = btn_center.getY() - item.getY();

		Animator anim = ObjectAnimator.ofPropertyValuesHolder(
				item,
				AnimatorUtils.rotation(720f, 0f),
				AnimatorUtils.scaleX(1f, 0f),
				AnimatorUtils.scaleY(1f, 0f),
				AnimatorUtils.translationX(0f, dx),
				AnimatorUtils.translationY(0f, dy)
		);

		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// Translation returns to 0 while scale stays 0, so the item stays invisible at its
				// layout position and the next showMenu measures its offset from there.
				item.setTranslationX(0f);
				item.setTranslationY(0f);
			}
		});

		return anim;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Toggles between the height progress view and the arc menu: when selected, the menu
			// hides and the bar shows; when deselected, the menu shows and the bar hides.
			case R.id.center_auto:
				btn_center.setSelected(!btn_center.isSelected());
				if (btn_center.isSelected())
				{
					hideMenu();
					heightRoundProcessBar.setVisibility(View.VISIBLE);
				}
				else
				{
					showMenu();
					heightRoundProcessBar.setVisibility(View.INVISIBLE);

				}
				break;
			case R.id.btn_auto:
				// Closes any pending mode press, so the next packet is not taken as its
				// confirmation.
				isModelClick = false;
				// Auto can only turn on while a mode is active; with get_currentModel at 0 and the
				// switch off, a press does nothing, not even vibrate. The button state changes
				// even when myDevice is null, and later packets reset it from byte 10.
				if (!btn_auto.isSelected() && get_currentModel > 0)
				{
					btn_auto.setSelected(true);
					doVibrate(new long[]{0,110});
					System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + get_currentModel);
					if (myDevice != null)
					{
						myDevice.sendOrder(DataProtocol.SET_AUTO_ROLLING_ON);
					}
				}
				else if (btn_auto.isSelected())
				{
					doVibrate(new long[]{0,110});
					btn_auto.setSelected(false);
					if (myDevice != null)
					{
						myDevice.sendOrder(DataProtocol.SET_AUTO_ROLLING_OFF);
					}
				}
				break;
				// Retries the scan; after a pairing request, this is the scan that connects to the
				// new device.
				case R.id.tip_frame:
					addDevice();
					ll_tip.setVisibility(View.INVISIBLE);
					loading_BallPulse.setVisibility(View.VISIBLE);
					break;
		}

	}

	SharedPreferences sp_get_used;
	private Vibrator vib;
	OnChangeClass changeClass ;
	/**
	 * Worker that installs a BitmapTouchChecker on one button, built from the bitmap of its
	 * current background drawable.
	 */
	class setTouchCheckerThread extends Thread{
		private IrregularButton view;
		public setTouchCheckerThread(IrregularButton v){
			this.view = v;
		}
		@Override
		public void run() {
			super.run();
			Drawable d = view.getBackground().getCurrent();
			Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
			
			view.setTouchChecker(new BitmapTouchChecker(bitmap));

		}
	}

	private void initCallBackEvent(){
		changeClass = new OnChangeClass();
	}
	
	/**
	 * Callbacks given to each OnModelClickEvent. onSelect opens a pending press and onWhichBtn
	 * records the mode it expects. onClear closes it with a full reset, onClose only clears the
	 * mode buttons, and onSend does nothing.
	 */
	private class OnChangeClass implements OnChange{

		@Override
		public void onSelect(IrregularButton currbtn) {
			isModelClick = true;
			
		}
		@Override
		public void onSend(String text) {
		}
		@Override
		public void onClear() {
			isModelClick = false;
			clearBtnStateAll();
		}
		@Override
		public void onWhichBtn(int whichBtn) {
			ModelReturn = whichBtn;
		}
		@Override
		public void onClose() {
			clearBtnState();
			
		}
		@Override
		public void onDoVibrate(long[] pattern) {
			doVibrate(pattern);
		}
	}
	
	
	/**
	 * Plays the pattern once, since repeat index -1 means no repeat; {0, 110} starts at once and
	 * vibrates for 110 ms.
	 */
	public void doVibrate(long[] pattern) {
		vib.vibrate(pattern,-1);  
	}


	/**
	 * Collects candidates during the 3 s scan. A result whose name equals the stored device name
	 * has its address saved under JUDGE_ADDRESS. Only named devices containing Magic enter
	 * findDevices, each once, because BluetoothDevice equality compares addresses.
	 */
	private ScanCallback myScanCallback = new ScanCallback() {

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);
			if (result.getDevice()==null) return;
			String name = result.getDevice().getName();
			if(name != null && name.equals(ParaGetterSetter.getMyUsedName()))
			{
				Preferences.savePreferences(TestActivity.this, JUDGE_ADDRESS, result.getDevice().getAddress());
			}
			if (!findDevices.contains(result.getDevice())&&name != null&&name.contains("Magic")) {
				findDevices.add(result.getDevice());
			L.d("首页扫描结果"+result.getDevice().getAddress());
			}

			L.d("首页扫描执行" + result.getDevice().getAddress());
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
		}

		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
		}
	};



	/**
	 * A single filter with no criteria, which matches every advertiser; the name checks in
	 * myScanCallback do the selecting.
	 */
	private List<ScanFilter> scanFilters() {
		ScanFilter scanFilter = new ScanFilter.Builder() .build();
		List<ScanFilter> scanFilters = new ArrayList<>(1);
		scanFilters.add(scanFilter);
		return scanFilters;

	}
	
	
	@SuppressLint("NewApi")
	public boolean checkBluetooth(boolean open){
		if(!open){
			Intent enable  = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enable, STARTBLUEDEVICE);
			System.out.println("T强制打开蓝牙");
			isblueOn = false;
		}else{
			System.out.println("蓝牙已打开");
			startServiceAndBroadcast();
			isblueOn =true;
			return true;
		}

		return false;
	}


	
	@Override
	protected void onResume()
	{
		super.onResume();
		L.d("onResume");

		// onActivityResult runs before onResume, so a device picked in SearchActivity has already
		// set isChooseDevice. Only a return from search without a choice shows the no-device tip.
		// Both flags are then reset, so the tip follows a single return only.
		if(isFromSearch && !isChooseDevice)
		{
			loading_BallPulse.setVisibility(View.INVISIBLE);
			ll_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("没有连接设备");
		}
		isChooseDevice = false;
		isFromSearch=false;

	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
		L.d("onRestart");
	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Declined or cancelled requests are ignored: if Bluetooth is refused the service is never
		// bound, and if no choice is made no device is added.
		if (Activity.RESULT_OK==resultCode
				)
		{
			if (requestCode==DEVICE_RETURN)
			{
				isChooseDevice = true;
				// The result carries an index into SearchActivity.searchDevices, 0 if the extra is
				// absent. The device is added to the service, and myDevice is looked up by its
				// address in getUsedDevices.
				int deviceId = data.getIntExtra("DEVICE",0);
				bleService.addDevices(SearchActivity.searchDevices.get(deviceId));
				myDevice = bleService.getUsedDevices().get(SearchActivity.searchDevices.get(deviceId).getAddress());
				L.d("回来连接选中"+deviceId);
			}
			else if (requestCode==STARTBLUEDEVICE)
			{
				// The scanner was null while Bluetooth was off.
				mBluetoothLeScanner = myBluetoothAdapter.getBluetoothLeScanner();
				checkBluetooth(true);
			}

				}

	}

	/**
	 * Scans for 3 s, then decides what to connect to. The stored address, the stored name and the
	 * pairing address come from preferences with fixed defaults. Without a bound service it only
	 * shows a toast and starts no scan.
	 */
	public void addDevice()
	{
		ParaGetterSetter.setMyUsedAddress(getSharedPreferences("USED_DEVICE_ADDRESSES", MODE_PRIVATE).getString("USED_DEVICE_ADDRESSES_INFO", MY_FADE_ADDRESS_2));
		ParaGetterSetter.setMyUsedName(getSharedPreferences("USED_DEVICE_NAME", MODE_PRIVATE).getString("USED_DEVICE_NAME_INFO", "无设备"));
		final String new_d = getSharedPreferences("NEW_DEVICE_ADDRESSES", MODE_PRIVATE).getString("NEW_DEVICE_ADDRESSES", MY_FADE_ADDRESS_1);
		if (!serviceBounded)
		{
			Toast.makeText(TestActivity.this, "等待服务开启", Toast.LENGTH_LONG).show();
			return;
		}

		// Drops results from an earlier scan, so the decision sees only this one.
		findDevices.clear();

		mBluetoothLeScanner.startScan(scanFilters(),settings, myScanCallback);
		L.d("Scanner started");
		diaHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				mBluetoothLeScanner.stopScan(myScanCallback);
				// Re-enables the center long press that may have started this scan.
				btn_center.setLongClickable(true);

				if (!findDevices.isEmpty()) {

					// There are three outcomes when something was found. If the stored address
					// differs from the one saved under JUDGE_ADDRESS and no pairing is pending,
					// the user picks in SearchActivity. While pairing, the pairing address is used
					// if it was seen, otherwise SearchActivity opens. Otherwise the stored device
					// is reconnected. Example: the stored name advertised at the stored address
					// makes the two addresses equal, so the last branch runs.
					if (!(ParaGetterSetter.getMyUsedAddress().equals(Preferences.getPreferences(TestActivity.this, JUDGE_ADDRESS))) && !isFromPair )
					{
						L.d("新设备");
						Intent it = new Intent(TestActivity.this,SearchActivity.class);
						startActivityForResult(it, DEVICE_RETURN);
					}
					else if (isFromPair)
					{
						if (findDevices.contains(myBluetoothAdapter.getRemoteDevice(new_d))){
							device=myBluetoothAdapter.getRemoteDevice(new_d);
							bleService.addDevices(device);
							myDevice = bleService.getUsedDevices().get(new_d);
						}else {
							L.d("搜不到配对设备了");
							Intent it = new Intent(TestActivity.this,SearchActivity.class);
							startActivityForResult(it, DEVICE_RETURN);
						}
						// Cleared whether or not the pairing device was found, so a later
						// disconnect rescans again.
						isFromPair = false;
					} else {
						L.d("自动连接");

						device = myBluetoothAdapter.getRemoteDevice(ParaGetterSetter.getMyUsedAddress());
						bleService.addDevices(device);
						myDevice = bleService.getUsedDevices().get(ParaGetterSetter.getMyUsedAddress());


					}
				}else{
					// Nothing was found: the spinner stops and a toast is shown, and the stored
					// device stays as it was.
					loading_BallPulse.setVisibility(View.INVISIBLE);
					T.showShort(TestActivity.this, "周围没有对应设备");
				}

			}

			},3000);
	}


	@Override
	protected void onDestroy()
	{
		System.out.println("777777777777777777777777777在这儿执行了主页的onDestroy()");
		unBindService();
		super.onDestroy();
	}
	/**
	 * Guarded by serviceBounded so the receiver is unregistered and the service unbound once;
	 * clearing the flag makes a second call do nothing.
	 */
	private void unBindService()
	{
		if (serviceBounded)
		{
			System.out.println("77777777777777777777777777服务h");
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(serviceConnection);
			serviceBounded = false;
		}
	}
	/**
	 * Turns service broadcasts into shandler messages: data goes to what 5 with the packet bytes,
	 * a connect to 1, a disconnect to 2 and a pairing request to 3. The device-added broadcast
	 * calls setCharacteristicNotification on myDevice directly.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
			if ("com.selrilia.ACTION_DATA_AVAILABLE".equals(action)) {
					SendMessage.sendMessage(shandler, intent.getByteArrayExtra("com.selrilia.ble.EXTRA_DATA"), 5);
				} else if ("com.selrilia.ACTION_GATT_CONNECTED".equals(action)) {
					SendMessage.sendMessage(shandler,"连接成功", 1);
				} else if ("com.selrilia.ACTION_GATT_DISCONNECTED".equals(action)) {
					SendMessage.sendMessage(shandler,"连接失败", 2);
				}else if("com.selrilia.ACTION_GATT_NOT_CLEAR_PAIR".equals(action)){
					SendMessage.sendMessage(shandler,"配对", 3);
				}
				else if("BROADCAST__DEVICE_ADDED_AND_USING".equals(intent.getAction()))
				{
					myDevice.setCharacteristicNotification();
					
				}
		}
	};

	/**
	 * True between a mode press and the packet that confirms it, or until onClear, a failure reply
	 * path or the auto switch closes it.
	 */
	private boolean isModelClick = false;
	/**
	 * Registers the receiver before binding, so broadcasts sent once the service starts are
	 * received; BIND_AUTO_CREATE creates the service if it is not running.
	 */
	public void startServiceAndBroadcast()
	{
		Intent gattServiceIntent = new Intent(TestActivity.this, BLEService.class);
		registerReceiver(mGattUpdateReceiver, MyIntentFilter.makeGattUpdateIntentFilter());
		bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);

	}

		private ServiceConnection serviceConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName arg0, IBinder service)
			{

				// The binder must be BLEService's LocalBinder, so the service runs in this
				// process; the first scan starts as soon as it is bound.
				bleService = ((BLEService.LocalBinder)service).getService();
				serviceBounded = true;
				addDevice();
				System.out.println("HHHHHHHHHHHHHHHHH"+"主页服务开启并绑定了");

				Log.e("服务状态", "主页服务绑定!");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the flag makes addDevice refuse to scan until the service binds again.
				serviceBounded = false;
				Log.e("服务状态", "主页服务绑定解除!");
			}
		};


}
