/*
 * Runs a bound, sticky Android service that keeps a GATT link to one BLE device at a time and
 * turns its traffic into broadcasts. addDevices or reAddDevices stores the address in preferences,
 * builds a BLEDeviceContext that replaces any earlier one in the map, and connects. The
 * per-context callback then discovers services, caches the two characteristics of SERVICE_UUID and
 * broadcasts each step. setCharacteristicNotification reads the pairing characteristic and enables
 * data notifications; the first byte of that read, together with the stored used and new
 * addresses, decides whether data frames are forwarded or the bond is removed. Orders pass through
 * sendOrder to a single write thread that keeps one write in flight through the shared busy flag.
 */
package com.teldevio.magicairwear.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.teldevio.magicairwear.MainActivity;
import com.teldevio.magicairwear.config.DataProtocol;
import com.teldevio.magicairwear.utils.L;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEService extends Service {
	/**
	 * Intent actions passed to sendBroadcast for connection changes, a missing service, pairing
	 * not cleared and received data; receivers match on these exact strings.
	 */
	public static final String ACTION_DATA_AVAILABLE = "com.selrilia.ACTION_DATA_AVAILABLE";
	public static final String ACTION_GATT_CONNECTED = "com.selrilia.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED_NO_SER = "com.selrilia.ACTION_GATT_DISCONNECTED_NO_SER";
	public static final String ACTION_GATT_DISCONNECTED = "com.selrilia.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_NOT_CLEAR_PAIR = "com.selrilia.ACTION_GATT_NOT_CLEAR_PAIR";
	/**
	 * Extra key under which broadcastUpdate puts the raw bytes of a valid data frame.
	 */
	public static final String EXTRA_DATA = "com.selrilia.ble.EXTRA_DATA";
	public static final String ERROR_DATA = "com.selrilia.ble.ERROR_DATA";
	public static final String HEIGHT_DATA = "com.selrilia.ble.HEIGHT_DATA";
	public static byte[] val;
	public static byte[] val_1;
	private static final String LOG_TAG = BLEService.class.getSimpleName();
	private static final String TAG = BLEService.class.getSimpleName();
	/**
	 * Service that must hold both characteristics; getService returns null for it until discovery
	 * has filled the GATT's service list.
	 */
	private static final UUID SERVICE_UUID = UUID
			.fromString("00005500-d102-11e1-9b23-00025b00a5a5");
	/**
	 * Characteristic that sendOrder writes to and whose notifications carry data frames.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00005501-d102-11e1-9b23-00025b00a5a5");
	/**
	 * Descriptor on the MY_UUID characteristic, written with ENABLE_NOTIFICATION_VALUE so the
	 * device starts sending notifications.
	 */
	public static final UUID CCCD = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Characteristic read first by setCharacteristicNotification; broadcastUpdate uses its first
	 * byte to settle pairing.
	 */
	private static final UUID MY_UUID_SEC = UUID
			.fromString("00005501-d102-11e1-9b23-00025b00a5a0");
	/**
	 * Static, so shared by all contexts. While it is true, MY_UUID notifications are logged but
	 * not broadcast; within this class only the MY_UUID_SEC branch of broadcastUpdate changes it.
	 */
	public static boolean isNeedPairing = true;
	private final IBinder binder = new LocalBinder();
	/**
	 * Static and set in onCreate; every connect, disconnect, close and unpair path calls
	 * getRemoteDevice on it, so those paths need the service created first.
	 */
	public static BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	private long connectTime;
	/**
	 * Write-in-flight flag shared by every context: Task_w sets it before a write, and
	 * onCharacteristicWrite, onCharacteristicRead and a disconnect clear it.
	 */
	private volatile boolean busy = false;
	/**
	 * Runs discoverServices, the close after a disconnect and setCharacteristics one at a time,
	 * off the GATT callback thread.
	 */
	private ExecutorService generalWorker = Executors
			.newSingleThreadExecutor();
	/**
	 * Single thread, so orders are written in the order sendOrder submitted them.
	 */
	private ExecutorService writeWorker = Executors.newSingleThreadExecutor();
	/**
	 * Keyed by device address; buildDeviceContext clears it before each put, so it holds at most
	 * one context.
	 */
	private Map<String, BLEDeviceContext> usedDevices = new ConcurrentHashMap<>();   //所有蓝牙信息
	private static final String DEVICE_PREF = "DEVICE_PREF";
	/**
	 * Serves as both the preferences file name and the key in persistNewDevices, and
	 * broadcastUpdate reads it back the same way.
	 */
	public static final String NEW_DEVICE_ADDRESSES = "NEW_DEVICE_ADDRESSES";
	public static final String NEW_DEVICE_ADDRESSES_INFO = "NEW_DEVICE_ADDRESSES";
	public static final String USED_DEVICE_NAME = "USED_DEVICE_NAME";
	public static final String USED_DEVICE_NAME_INFO = "USED_DEVICE_NAME_INFO";
	public static final String USED_DEVICE_ADDRESSES = "USED_DEVICE_ADDRESSES";
	public static final String USED_DEVICE_ADDRESSES_INFO = "USED_DEVICE_ADDRESSES_INFO";
	public static final String BROADCAST_DEVICE_ADDED_AND_USING = "BROADCAST__DEVICE_ADDED_AND_USING";
	public static final String BROADCAST_RSSI = "BROADCAST_RSSI";
	/**
	 * Heartbeat flag for the updateDeviceClosetimer timer; each tick sets it true, so it has to be
	 * set false between ticks for the link to count as alive.
	 */
	private boolean isDeviceclose = false;
	public BLEService() {
	}

	public static final String RSSI_VALUE = "device_rssi";

	@Override
	public void onCreate() {
		super.onCreate();
		// Initializes Bluetooth adapter.
		bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Binder for in-process clients; getService hands back this instance so they can call its
	 * public methods directly.
	 */
	public class LocalBinder extends Binder {
		public BLEService getService() {
			return BLEService.this;
		}
	}

	/**
	 * When the last client unbinds, every tracked context is disconnected and closed, and
	 * closeGatt also removes the device bond.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given BLE device, the app must call this method to
		// ensure resources are released properly.
		disconnectAllDevices();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		// Closes without a disconnect call first; closeGatt returns at once for contexts whose
		// gatt is already null.
		closeAllGatt();
		super.onDestroy();
	}

	/**
	 * Records the address as the new device, then connect(true) reuses or creates a GATT according
	 * to the system's current connection state.
	 */
	public void addDevices(BluetoothDevice device) {
		BLEDeviceContext bleDeviceContext = buildDeviceContext(device);
		persistNewDevices(bleDeviceContext.address);
		bleDeviceContext.connect(true);
	}

	//断开
	public void disconnectAllDevices() {
		// Each context is disconnected, then closed; closing nulls the characteristics, so later
		// sendOrder calls are dropped, and removes the bond.
		for (BLEDeviceContext ctx : usedDevices.values()) {
			ctx.disconnect();
			ctx.closeGatt();
		}
	}

	/**
	 * 保存为已使用设备并用新的GATT重新连接
	 *
	 * @param device
	 */
	public void reAddDevices(BluetoothDevice device) {
		// The fresh context has no GATT yet, so reconnect skips its close step and goes straight
		// to posting a new connectGatt.
		BLEDeviceContext bleDeviceContext = buildDeviceContext(device);
		persistUsedDevices(bleDeviceContext.address);
		bleDeviceContext.reconnect();
	}

	public void removeDevice(String address) {
		// Only drops the map entry; a GATT held by that context stays open and its callback keeps
		// running.
		usedDevices.remove(address);
	}

	/**
	 * 保存现在使用的device
	 */
	public void persistUsedDevices(String str) {
		// commit writes synchronously, so the address is stored before this returns; each call
		// overwrites the single stored value.
		Log.i(LOG_TAG, "更新-已使用的设备地址：" + str);
		SharedPreferences sharedPreferences = getSharedPreferences(
				USED_DEVICE_ADDRESSES, MODE_PRIVATE);
		sharedPreferences.edit().putString(USED_DEVICE_ADDRESSES_INFO, str)
				.commit();
	}

	/**
	 * 保存新设备设备
	 */
	public void persistNewDevices(String str) {
		Log.i(LOG_TAG, "更新-新设备闯入：" + str);
		SharedPreferences sharedPreferences = getSharedPreferences(
				NEW_DEVICE_ADDRESSES, MODE_PRIVATE);
		sharedPreferences.edit().putString(NEW_DEVICE_ADDRESSES, str).commit();
	}


	public void saveUsedDeviceName(String str) {
		// Stores one name under USED_DEVICE_NAME_INFO, overwriting the last; broadcastUpdate calls
		// it together with persistUsedDevices.
		SharedPreferences sharedPreferences = getSharedPreferences(
				USED_DEVICE_NAME, MODE_PRIVATE);
		sharedPreferences.edit().putString(USED_DEVICE_NAME_INFO, str).commit();
	}

	/**
	 * Clearing the map before the put forgets any earlier context without disconnecting or closing
	 * its GATT. getName may return null when the system has no cached name.
	 */
	public BLEDeviceContext buildDeviceContext(BluetoothDevice device) {
		Log.i(LOG_TAG, "useDevice: " + device.getAddress());
		//实例化连接信息
		final BLEDeviceContext bleDeviceContext = new BLEDeviceContext();
		bleDeviceContext.address = device.getAddress();
		bleDeviceContext.name = device.getName();
		usedDevices.clear();
		usedDevices.put(device.getAddress(), bleDeviceContext);
		return bleDeviceContext;
	}

	/**
	 * Returns the live map rather than a copy, so callers see later replacements.
	 */
	public Map<String, BLEDeviceContext> getUsedDevices() {
		return usedDevices;
	}

	private void closeAllGatt() {
		for (BLEDeviceContext ctx : usedDevices.values()) {
			ctx.closeGatt();
		}
	}

	/**
	 * Link state for one device: the GATT handle, the two cached characteristics and flags set by
	 * the callback. Worker and callback threads replace these fields while other threads read
	 * them, hence volatile.
	 */
	public class BLEDeviceContext {


		public volatile String address;
		/**
		 * connected follows the last connection callback; usable becomes true only after a
		 * successful service discovery.
		 */
		public volatile boolean connected = false;
		public volatile boolean usable = false;

		/**
		 * Set by setCharacteristics after discovery and nulled on close or disconnect; sendOrder
		 * checks the first before queuing.
		 */
		private volatile BluetoothGattCharacteristic characteristicMydeviceRW;
		private volatile BluetoothGattCharacteristic characteristicMydeviceRW_2;
		private volatile BluetoothGatt gatt;
		/**
		 * Non-null while a missing-service broadcast is pending, so repeated calls schedule at
		 * most one.
		 */
		Handler serviceRetryHandler;
		public volatile String name;
		/**
		 * One callback per context, so each event is tied to this context's address and name.
		 */
		private BluetoothGattCallback callback = new MyBluetoothGattCallback(
				this);

		/**
		 * Picks a connect path from the system's GATT connection state for the address. The
		 * Handler is built on the calling thread, which therefore needs a Looper, and gatt is
		 * assigned only when the posted connectGatt runs, not before this returns.
		 */
		private void connect(boolean usingExistedGatt) {
			Handler handler = new Handler();
			final BluetoothDevice device = bluetoothAdapter
					.getRemoteDevice(address);
			// Example: STATE_DISCONNECTED with a kept gatt calls gatt.connect() on it; with gatt
			// null a new connectGatt is posted. STATE_DISCONNECTING matches no branch and does
			// nothing.
			int connectionState = bluetoothManager.getConnectionState(device,
					BluetoothProfile.GATT);
			// usingExistedGatt false (reconnect) ignores the connection state and always ends in a
			// fresh connectGatt.
			if (usingExistedGatt == false) {
                // Use a new Gatt object
                Log.e("重连执行", "usingExistedGatt+connect: forced to use a new one");
                // The old handle is disconnected and closed before the new one is requested;
                // closeGatt also removes the bond and clears the characteristics.
                if (gatt != null) {
                    gatt.disconnect();
                    closeGatt();
                }
                // Every connectGatt here passes autoConnect false, asking for a direct connection
                // attempt.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gatt = device.connectGatt(BLEService.this, false,
                                callback);
                    }
                });

            } else if (connectionState == BluetoothProfile.STATE_CONNECTED) { // 连接状态
                Log.i(LOG_TAG, "connect: GATT already connected");
                // The system reports a GATT link but this context holds no handle, so a new client
                // GATT is opened over it.
                if (gatt == null) {
                    Log.i(LOG_TAG, "创建新链接");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            gatt = device.connectGatt(BLEService.this, false,
                                    callback);
                        }
                    });
                } else if (!gatt.discoverServices()) {
                    // A refused discovery is reported to listeners as a disconnect.
                    Intent intent = new Intent(ACTION_GATT_DISCONNECTED);
                    sendBroadcast(intent);
                    Log.e(LOG_TAG, "connect: discoverServices return false");
                }
            } else if (connectionState == BluetoothProfile.STATE_CONNECTING) { // 正在连接
                // The pending attempt will end in onConnectionStateChange, so nothing new is
                // started.
                Log.i(LOG_TAG, "connect: GATT connecting, waiting...");
            } else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) { // 断开连接
                if (gatt != null) {
                    Log.i(LOG_TAG,
                            "connect: Connect using the existed connection");
                    // Reuses the kept handle; a false return is broadcast as a disconnect.
                    if (!gatt.connect()) {
                        Intent intent = new Intent(ACTION_GATT_DISCONNECTED);
                        sendBroadcast(intent);
                        Log.e(LOG_TAG, "connect: connect return false");
                    }
                } else {
                    Log.i(LOG_TAG, "STATE_DISCONNECTED+connect: Create a new GATT connection");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            gatt = device.connectGatt(BLEService.this, false,
                                    callback);
                        }
                    });
                }
            }
        }

        /**
         * Asks the stack to drop the link only when the system does not already report it
         * disconnected; the handle stays open until the STATE_DISCONNECTED callback closes it.
         */
        public void disconnect() {
            // firstly check the GATT connection state
            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            final int connectState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
            if (connectState == BluetoothProfile.STATE_DISCONNECTED) {   // GATT已经断开
                Log.i(LOG_TAG, "disconnect: GATT already disconnected");
            } else {
                if (gatt != null) {
                    gatt.disconnect();
                }
            }
        }

        public void reconnect() {
            connect(false);
        }

        public void connect() {
            connect(true);
        }

        /**
         * A second call returns at once because gatt is null after the first.
         */
        public void closeGatt() {
            Log.e(LOG_TAG,"close: closing gatt");
            if(gatt == null){
                return;
            }

            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            // The bond is removed before the handle is closed, so each close through this method
            // also unpairs the device.
            unpairDevice(device);
            gatt.close();

            gatt = null;
            characteristicMydeviceRW = null;
            characteristicMydeviceRW_2 = null;
        }

        /**
         * Needs discovery done, since getService returns null before it. Reads MY_UUID_SEC, whose
         * result reaches broadcastUpdate through onCharacteristicRead, then enables MY_UUID
         * notifications; with no adapter or gatt it does nothing.
         */
        public void setCharacteristicNotification() {
            if (bluetoothAdapter == null || gatt == null) { // 未连接
                System.out.println("设置通知：gatt");
                return;
            }

			BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
			if (gattService == null) {
				System.out.println("设置通知：BluetoothGattService为空");
				// At most one ACTION_GATT_DISCONNECTED_NO_SER broadcast is scheduled, 2000 ms
				// later on the calling thread's Looper; the guard is cleared when it fires, so a
				// later call can schedule another.
				if (serviceRetryHandler == null) {
					serviceRetryHandler = new Handler();
					serviceRetryHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(ACTION_GATT_DISCONNECTED_NO_SER);
							sendBroadcast(intent);
							L.d("cannot find service管饱");
							serviceRetryHandler = null;
						}
					}, 2000);
				}
				return;
			}
			BluetoothGattCharacteristic characteristic = gattService
					.getCharacteristic(MY_UUID_SEC);
			if (characteristic == null) {
				System.out.println("设置通知：GattCharacteristic为空");
				return;
			}
		    /*
			 * 第一步
		     */
			gatt.readCharacteristic(characteristic);

			// Called right after the read is issued, without waiting for onCharacteristicRead;
			// broadcastUpdate calls it again when the read result arrives.
			setCharacteristicNotificationA2();
		}
        /**
         * Turns on MY_UUID notifications: the local flag through setCharacteristicNotification,
         * then the CCCD write so the device sends them. Any lookup that comes back null ends it
         * quietly.
         */
        public void setCharacteristicNotificationA2() {

            if (bluetoothAdapter == null || gatt == null) { // 未连接
                return;
            }

            BluetoothGattService gattService = gatt
                    .getService(SERVICE_UUID);
            if (gattService == null) {
                return;
            }

            // 获取要打开通知的特征
            BluetoothGattCharacteristic characteristic = gattService
                    .getCharacteristic(MY_UUID);
            if (characteristic == null) {
                return;
            }
            // 打开通知
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(CCCD);
            if (descriptor != null) {
                descriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

		/**
		 * Caches both characteristics from the discovered service and stops at the first failed
		 * lookup; when MY_UUID is missing, characteristicMydeviceRW_2 keeps its old value.
		 */
		private void setCharacteristics(BluetoothGatt gatt) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			if (service == null) {
				Log.e(LOG_TAG, "setCharacteristics: cannot find service");
				return;
			}

			characteristicMydeviceRW = service.getCharacteristic(MY_UUID);
			if (characteristicMydeviceRW == null) {
				Log.i(LOG_TAG,
						"setCharacteristics: cannot find characteristic"
								+ String.valueOf(MY_UUID));
				return;
			}
			characteristicMydeviceRW_2 = service.getCharacteristic(MY_UUID_SEC);
			if (characteristicMydeviceRW_2 == null) {
				Log.i(LOG_TAG,
						"setCharacteristics: cannot find characteristic"
								+ String.valueOf(MY_UUID));
				return;
			}
		}

		public void sendOrder(byte[] order) {
			// Orders are dropped before setCharacteristics has run. While busy is set they wait
			// on the write thread for the pending write to finish.
			if (characteristicMydeviceRW == null) {
				return;
			}
			// Builds a space-separated hex log; toHexString gets the sign-extended int, so a byte
			// 0x80 prints as ffffff80.
			String tag = "";
			for (int i = 0; i < order.length; i++) {
				tag += Integer.toHexString(order[i]) + " ";
			}
			Log.e("send", tag);
			// The characteristic and gatt are captured now, so a task queued before a disconnect
			// still uses the old handle when it runs.
			writeWorker.submit(new Task_w(order, characteristicMydeviceRW, gatt));
		}


	}
    
/*
     * 主动通知器
     */
	private class MyBluetoothGattCallback extends BluetoothGattCallback {
		/**
		 * Handles connection, discovery, read, write and notification events for one context,
		 * turning them into broadcasts or worker tasks.
		 */
		private BLEDeviceContext deviceContext;
		/**
		 * Heartbeat timer, non-null only while scheduled.
		 */
		private Timer deviceClosetimer = null;
		public MyBluetoothGattCallback(BLEDeviceContext context) {
			this.deviceContext = context;
		}
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt,int status, int newState) {
			// connectTime is stamped for the elapsed-time log on disconnect; ACTION_GATT_CONNECTED
			// goes out at once, before the discovery queued on generalWorker finishes.
			if ((newState == BluetoothGatt.STATE_CONNECTED)) {
				System.out.println("onConnectionStateChange: connected | "
						+ deviceContext.address);
				deviceContext.connected = true;
				connectTime = System.currentTimeMillis();
				Log.e("连接成功", ""+connectTime);
				generalWorker.submit(new Runnable() {
					@Override
					public void run() {
						if (!gatt.discoverServices()) { // 调用查找服务
							broadcastUpdateA(ACTION_GATT_DISCONNECTED);
							Log.e(LOG_TAG, "调用发现服务失败直接返回false");
						}
					}
				});
				broadcastUpdateA(ACTION_GATT_CONNECTED);

			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				System.out.println("onConnectionStateChange: disconnected | "
						+ deviceContext.address);
				deviceContext.connected = false;
				Log.e("连接失败",""+(System.currentTimeMillis() - connectTime));
				// After any disconnect this GATT object is closed and the context lets go of it and
				// its characteristics, so connect() makes a new connectGatt and sendOrder drops
				// orders until services are found again. A write left pending gets no callback.
				busy = false;
				generalWorker.submit(new Runnable() {
					@Override
					public void run() {
						gatt.disconnect();
						gatt.close();
						// The context is cleared only while it still points at this GATT, so a
						// newer handle from reconnect is not wiped by an older link's disconnect.
						if (deviceContext.gatt == gatt) {
							deviceContext.gatt = null;
							deviceContext.characteristicMydeviceRW = null;
							deviceContext.characteristicMydeviceRW_2 = null;
						}
					}
				});

				final BluetoothDevice device = bluetoothAdapter
						.getRemoteDevice(deviceContext.address);
				Log.e("deviceContext.usable可用否",""+deviceContext.usable);
				 // Both branches send ACTION_GATT_DISCONNECTED; the first also resets the
				 // activity's isClickPairing flag.
				 if(MainActivity.isClickPairing){
					 System.out.println("配对特征需要配对2dd");
					 broadcastUpdateA(ACTION_GATT_DISCONNECTED);
					 MainActivity.isClickPairing = false;
				 }else{
				        broadcastUpdateA(ACTION_GATT_DISCONNECTED);
				 }

			} else {

				Log.e(LOG_TAG, "onConnectionStateChange: unknown: " + newState
						+ " | " + deviceContext.address);
			}
		}



		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) { // 发现服务成功
				Log.i(LOG_TAG, "onServicesDiscovered： success | "
						+ deviceContext.address);
				deviceContext.usable = true;
				// The broadcast below goes out on this callback thread while setCharacteristics
				// runs later on generalWorker, so a receiver that calls sendOrder at once may
				// still find characteristicMydeviceRW null and have the order dropped.
				generalWorker.submit(new Runnable() {
					@Override
					public void run() {
						deviceContext.setCharacteristics(gatt);
					}
				});

				Intent intent = new Intent(BROADCAST_DEVICE_ADDED_AND_USING);
				intent.putExtra("address", deviceContext.address);
				sendBroadcast(intent);
			} else {
				Log.e(LOG_TAG, "onServicesDiscovered： fail " + status + "| "
						+ deviceContext.address);
				deviceContext.usable = false;
			}
		}

		// Result of a characteristic read operation
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Only successful reads reach broadcastUpdate, which handles the MY_UUID_SEC pairing
			// result; busy is cleared either way.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic,
						deviceContext.name, deviceContext.address, deviceContext.gatt);
			}
			busy = false;
		}


		//发去消息后
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// A failed write is only logged; busy is cleared in both cases so the write thread
			// moves on to the next order.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.e(LOG_TAG, "onCharacteristicWrite: fail " + status + " | "
						+ deviceContext.address);
			}
			busy = false;
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {/*
			 * 当数据出现变化时，发送通知
			 */
			if (gatt != null) {
				// Passes this context's name, address and gatt rather than the callback's gatt
				// argument.
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic,
						deviceContext.name, deviceContext.address, deviceContext.gatt);
			}
		}

        public void broadcastUpdateA(final String action) {
            final Intent intent = new Intent(action);
            sendBroadcast(intent);
        }
        /**
         * Starts, once, a timer that ticks every 2000 ms after a 2000 ms delay. Example: with
         * isDeviceclose false at 2 s the tick logs a heartbeat and sets it true; if nothing resets
         * it by 4 s, ACTION_GATT_DISCONNECTED is broadcast and the timer cancelled and nulled, so
         * a later call can start a new one.
         */
        private void updateDeviceClosetimer() {
            /*
			 * 定时器：每2秒检查一次心跳
			 */
            if (deviceClosetimer == null) {
                deviceClosetimer = new Timer();

                deviceClosetimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (isDeviceclose) {
                            Log.e("as_receive_data心跳包有否","无心跳");

                            if (deviceClosetimer != null) {
                                broadcastUpdateA(ACTION_GATT_DISCONNECTED);
                                deviceClosetimer.cancel();
                                deviceClosetimer = null;
                            }
                        } else {

                            Log.e("as_receive_data心跳包有否","有心跳");

                        }
                        isDeviceclose = true;
                        Log.e("as_receive_data心跳包有否", String.valueOf(isDeviceclose));
                    }
                }, 2000, 2000);
            }
        }
        /**
         * Routes by characteristic: MY_UUID frames are forwarded only once pairing is settled,
         * while MY_UUID_SEC values settle pairing and then enable data notifications.
         */
        private void broadcastUpdate(String action,
                                     BluetoothGattCharacteristic characteristic, String name,
                                     String address, BluetoothGatt gatt) {


            final Intent intent = new Intent(action);
            if (MY_UUID.equals(characteristic.getUuid()) && isNeedPairing == false) {//心跳收数据
                final byte[] data = characteristic.getValue();
				String hex="";
				
				if (data != null && data.length > 0) {
					for (int i = 0; i < data.length; i++) {
							// Masking with 0xFF keeps bytes unsigned, so -1 logs as FF rather than
							// FFFFFFFF.
							String tag = Integer.toHexString(data[i] & 0xFF).toUpperCase() + ",";
							hex = hex + tag ;
					}

					Log.e("as_receive_data心跳包", hex);
				}
                
                
                // A frame needs at least 5 bytes and DataProtocol.P_HEAD as its first byte;
                // anything else is logged and dropped, so a 4-byte frame with the right head is
                // still dropped.
                if (data != null && data.length >= 5) {		// 长度至少为5
                    if (data[0] == DataProtocol.P_HEAD) {					// 数据有效
                        intent.putExtra(EXTRA_DATA, data);
                        sendBroadcast(intent);
                        L.d("有效数据");
                    } else {
                        Log.d("err", "数据无效:" + hex);
                    }
                } else {
                    Log.d("err", "数据无效:" +hex);
                }

				
			} else if (BLEService.MY_UUID_SEC.equals(characteristic.getUuid())) {
					final byte[] data = characteristic.getValue();
					if (data != null && data.length > 0) {
						String hex = "";
						for (int i = 0; i <data.length; i++) {
							hex += Integer.toHexString(data[i] & 0xFF).toUpperCase()+",";
						}
						System.out.println("配对特征"+hex);

						// First byte 0 compares the stored addresses, 1 accepts the device, and
						// any other value changes nothing.
						switch (data[0]) {
						case 0:
							
							// Both lookups fall back to fixed addresses when nothing is stored.
							SharedPreferences perference = getSharedPreferences(
									BLEService.USED_DEVICE_ADDRESSES,
									Context.MODE_PRIVATE);
							String usedAddress = perference.getString(
									USED_DEVICE_ADDRESSES_INFO,
									"01:09:5B:00:15:12");
							SharedPreferences newperference = getSharedPreferences(
									BLEService.NEW_DEVICE_ADDRESSES,
									Context.MODE_PRIVATE);
							String new_address = newperference.getString(NEW_DEVICE_ADDRESSES,"01:09:5B:00:15:10");
							// When the stored new address differs from the stored used one,
							// pairing stays required, listeners get ACTION_GATT_NOT_CLEAR_PAIR,
							// this GATT is closed and the bond of the new address is removed.
							if (!usedAddress.equals(new_address)) {
								isNeedPairing = true;
								
								broadcastUpdateA(ACTION_GATT_NOT_CLEAR_PAIR);
								
								gatt.close();
								
								
								final BluetoothDevice device = BLEService.bluetoothAdapter
										.getRemoteDevice(new_address);
								unpairDevice(device);
								L.d("需要配对");
							} else {
								
								// Matching addresses settle pairing, so later MY_UUID frames are
								// broadcast, and this context's address and name become the stored
								// used device.
								isNeedPairing = false;
								persistUsedDevices(address);
								saveUsedDeviceName(name);
								L.d("不配对");
							}

							break;
						// The device reports itself accepted, so address and name are stored
						// without comparing addresses.
						case 1:
							isNeedPairing = false;
							persistUsedDevices(address);
							saveUsedDeviceName(name);
							break;
						default:

							break;
						}
					}

						// Runs for every MY_UUID_SEC value, including an empty one, after the
						// pairing state is updated.
						deviceContext.setCharacteristicNotificationA2();
			}

		}
	}

	/**
	 * Holds one order with the characteristic and gatt captured at submit time; run executes on
	 * writeWorker.
	 */
	private class Task_w implements Runnable {
		private final byte[] value;
		private final BluetoothGattCharacteristic characteristicMydeviceRW;
		private final BluetoothGatt gatt;

		public Task_w(byte[] value,
				BluetoothGattCharacteristic characteristicMydeviceRW,
				BluetoothGatt gatt) {
			this.value = value;
			this.characteristicMydeviceRW = characteristicMydeviceRW;
			this.gatt = gatt;
		}

		@Override
		public void run() {
			// A GATT takes one write at a time: the write thread waits until the write before
			// this one has had its callback, and marks this one pending until its own.
			while (busy) {
				try {
					// Polls every 10 ms; an interrupt ends the task without writing.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
			// Setting busy before starting the write means its callback cannot clear the flag
			// before it is set.
			busy = true;
			characteristicMydeviceRW.setValue(value);
			boolean isSendOut = gatt
					.writeCharacteristic(characteristicMydeviceRW);
			Log.i(TAG, "isSendOut " + isSendOut);
			// A write that was not started gets no callback to clear busy.
			if (!isSendOut) {
				busy = false;
			}
		}
	}

	/**
	 * Calls the hidden BluetoothDevice.removeBond through reflection; any failure, including the
	 * method being absent, is only logged.
	 */
	public void unpairDevice(BluetoothDevice device) {
		try {
			Method m = device.getClass()
					.getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			Log.e("反射", e.getMessage());
		}
	}
}
