/*
 * Runs a two-second Bluetooth scan on a watch screen and lets the user pick one of the named
 * devices it found. After the layout stub inflates, initView builds the list and initEvent starts
 * a scan through addDevice. The ScanCallback collects matching devices into the shared static
 * searchDevices list. When the timeout fires, the scan stops and the list is copied into the
 * adapter. A tap finishes the activity and returns the row position, or the activity finishes with
 * a toast when nothing was found.
 */
package com.teldevio.magicairwear;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldevio.magicairwear.adapter.DeviceAdapter;
import com.teldevio.magicairwear.utils.L;
import com.teldevio.magicairwear.utils.T;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends Activity {

    private WearableListView mListView;
    private TextView tv_title;
    private LinearLayout ll_progress;
    private DeviceAdapter deviceAdapter;
    //搜索设备、在ScanCallback里更新搜索到的设备
    public static List<BluetoothDevice> searchDevices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
    public static boolean btnAnimate = false;

    /**
     * Receives each scan hit from the scanner started in addDevice and appends it to
     * searchDevices; the list is read only when the two-second timeout fires.
     */
    private ScanCallback myScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            //只保留有名字的LE设备或经典蓝牙设备
            if (result.getDevice() != null && !TextUtils.isEmpty(result.getDevice().getName()) && (result.getDevice().getType() == BluetoothDevice.DEVICE_TYPE_LE || result.getDevice().getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)) {
                System.out.println("扫描界面+设备" + result.getDevice() + "名" + result.getDevice().getName());
                // BluetoothDevice equality compares hardware addresses, so a device that keeps
                // advertising during the scan is added once.
                if (!searchDevices.contains(result.getDevice())) {
                    searchDevices.add(result.getDevice());
                }
            }
        }

        // Batch results are not collected here, so only hits delivered one by one through
        // onScanResult reach searchDevices.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        // A failed scan adds nothing, so the timeout later finds searchDevices empty and takes the
        // no-device path.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Keeps the screen on so the watch does not sleep during the two-second scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final WatchViewStub stub = (WatchViewStub) this.findViewById(R.id.watch_search_stub);
        // The views exist only after the stub inflates its layout, so the scan starts from this
        // listener; starting it earlier would leave ll_progress and tv_title null when the timeout
        // runs.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

            @Override
            public void onLayoutInflated(WatchViewStub watchViewStub) {
                initView(watchViewStub);
                initEvent();
            }
        });
        if (MainActivity.myBluetoothAdapter != null) {
            MainActivity.myBluetoothAdapter.isEnabled();
        }
    }

    /**
     * Shows the progress indicator and hides the title until the scan finishes; the adapter starts
     * empty, so its positions later match searchDevices order.
     */
    private void initView(WatchViewStub stub) {
        ll_progress = (LinearLayout) stub.findViewById(R.id.search_progress);
        ll_progress.setVisibility(View.VISIBLE);
        tv_title = (TextView) stub.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.INVISIBLE);
        mListView = (WearableListView) stub.findViewById(R.id.search_list);
        deviceAdapter = new DeviceAdapter(this);
        mListView.setAdapter(deviceAdapter);
    }

    /**
     * Sets the shared flag on MainActivity before starting the scan that updates the screen.
     */
    private void initEvent() {
        MainActivity.isFromSearch = true;
        addDevice(true);
    }

    /**
     * Only the enabled branch starts anything: it runs the same visible scan as initEvent.
     */
    public void checkBluetooth(boolean isEnabled) {
        if (!isEnabled) {//不是开启状态
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            System.out.println("强制打开蓝牙");
        } else {
            System.out.println("蓝牙已打开");
            addDevice(true);
        }
    }

    /**
     * Both branches clear searchDevices, start a balanced scan and stop it 2000 ms later; only the
     * true branch then updates the screen and handles the result. With false, the found devices
     * stay in searchDevices and nothing is shown.
     */
    public void addDevice(boolean isBluetoothOpen) {
        if (!isBluetoothOpen) {
            searchDevices.clear();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
            MainActivity.mBluetoothLeScanner.startScan(scanFilters(), settings, myScanCallback);
            System.out.println("Scanner started");
            // Posted on diaHandler, so the stop runs on the thread that built the activity, two
            // seconds after the start.
            diaHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.mBluetoothLeScanner.stopScan(myScanCallback);
                }
            }, 2000);
        } else {
            searchDevices.clear();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
            MainActivity.mBluetoothLeScanner.startScan(scanFilters(), settings, myScanCallback);
            System.out.println("Scanner started");
            diaHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.mBluetoothLeScanner.stopScan(myScanCallback);
                    ll_progress.setVisibility(View.INVISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    // The adapter gets the devices in searchDevices order, so a row position is
                    // also the device's index in searchDevices while that list is not cleared
                    // again.
                    if (!searchDevices.isEmpty()) {
                        deviceAdapter.addAll(searchDevices);
                        deviceAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, BluetoothDevice device) {
                                // The activity returns the position and not the device, so the
                                // receiver must look it up in a list with the same order.
                                Intent intentNew = new Intent();
                                intentNew.putExtra("DEVICE", position);
                                setResult(RESULT_OK, intentNew);
                                finish();
                            }
                        });
                    } else {
                        // Finishing without setResult leaves the activity result as
                        // RESULT_CANCELED.
                        T.showShort(SearchActivity.this, "周围没有对应设备");
                        finish();
                    }
                }
            }, 2000);
        }

    }

    /**
     * A single filter with no criteria matches every advertisement, so the name and type checks
     * happen only in onScanResult.
     */
    private List<ScanFilter> scanFilters() {
        List<ScanFilter> filters;

        ScanFilter scanFilter = new ScanFilter.Builder()
                .build();

        filters = new ArrayList<>(1);
        filters.add(scanFilter);

        return filters;
    }

    /**
     * A Handler built without a Looper binds to the thread that runs this field initializer, which
     * is the thread that creates the activity.
     */
    private Handler diaHandler = new Handler();

    @Override
    protected void onDestroy() {
        L.d("777777777777777777777777777在这儿执行了搜索页的onDestroy()");
        super.onDestroy();
    }
}
