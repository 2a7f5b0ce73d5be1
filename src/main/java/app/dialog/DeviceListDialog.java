/*
 * Shows one scan-result dialog listing nearby Bluetooth devices, built on CustomDialog, and keeps
 * it refreshed. Scanning code fills scannedDevices and rssiByAddress. showDialog wraps each device
 * with its signal value, sorts the devices and shows the list, or shows a no-device message when
 * the list is empty. startRefresh then rebuilds the adapter's list from scannedDevices every three
 * seconds on the main thread. The handler redraws the list and clears scannedDevices, so each
 * round shows only devices found since the one before. All state is static, and a non-null
 * builderRef marks a dialog as open.
 */
package app.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.adapter.DeviceListAdapter;
import app.ui.util.ListViewUtil;
import app.ui.util.LogUtil;
import app.ui.util.ScreenUtil;
import app.ui.util.SystemUtil;

import com.selrilia.air.Model.DeviceAndRISS;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.teldevio428.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListDialog {
    private static CustomDialog dialog;
    /**
     * Non-null while a dialog is open. Each button, item click and dismiss sets it back to null,
     * and showDialog will not build a second dialog while it is set.
     */
    private static CustomDialog.Builder builderRef;
    private static DeviceListAdapter adapterRef;
    private static View contentRef;
    public static WeakReference<ListView> listViewRef;
    // 扫描到的设备列表
    public static final List<BluetoothDevice> scannedDevices = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by the device name, or by the address when the name is empty, matching the lookups
     * below. A device with no entry gets a null signal value.
     */
    public static final Map<String, String> rssiByAddress = new HashMap<>();//储存信号强度的Map
    // 弹窗中展示的设备列表
    private static final List<DeviceAndRISS> deviceItems = new ArrayList<>();
    // 列表为空的次数

    private static int refreshCount = 0;
    //刷新设备列表
    private static final Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Code 4608 comes only from notifyRefresh, which dispatches it directly on the calling
            // thread instead of queuing it.
            if (msg.what == 4608) {
                if (adapterRef!=null){
                    adapterRef.notifyDataSetChanged();
                    ListViewUtil.fitListViewHeight(listViewRef.get());
                    // 间接触发重绘
                    contentRef.invalidate();
                    // Clearing here means the next timer round rebuilds the list only from devices
                    // reported after this refresh.
                    scannedDevices.clear();// 清空扫描到的设备列表
                    // An empty adapter list swaps the dialog body for the no-device layout and
                    // counts the empty round.
                    if (adapterRef.getDevices().size() == 0 && builderRef != null) { //如果设备列表为０的时候

                        System.out.println("没设备了");
                        builderRef.showNoDevice();
                        refreshCount++;
                    }
                }
            }
        }
    };

    public interface DismissCallback{
        void onDismiss();
    }
    private static Timer refreshTimer = null; // 刷新计时器
    public static void showDialog(Context context,
                                  boolean showBot,
                                  String title,
                                  String positiveText,
                                  String negativeText,
                                  final AdapterView.OnItemClickListener itemListener,
                                  final DialogInterface.OnClickListener positiveListener,
                                  final DialogInterface.OnClickListener negativeListener) {
        // A dialog is already open, so the call is only logged.
        if (builderRef != null) {
            LogUtil.logWarn( "新建扫描showDialog");
            return;
        }
        // 收集设备数据
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取自定义DialogView
        contentRef = inflater.inflate(R.layout.dialog_lsv, null);
        // 适配ListView
        listViewRef = new WeakReference<>((ListView) contentRef.findViewById(R.id.devList_lsv));
        // 添加设备数据
        deviceItems.clear();

        //下面是包装设备和信号强度的设备对象
        for (int i = 0; i < scannedDevices.size(); i++) {
            DeviceAndRISS device = new DeviceAndRISS();
            device.setDeviceLs(scannedDevices.get(i));
            // Looks up the signal value under the name, or under the address when the name is null
            // or empty.
            device.setDeviceRISS(rssiByAddress.get(TextUtils.isEmpty(scannedDevices.get(i).getName()) ? scannedDevices.get(i).getAddress() : scannedDevices.get(i).getName()));
            deviceItems.add(device);
        }
        Collections.sort(deviceItems, new DeviceComparator()); // 排序


        // The adapter is built over deviceItems, and the list view is sized to its rows.
        adapterRef  = new DeviceListAdapter(context, deviceItems, true);
        listViewRef.get().setAdapter(adapterRef);

        ListViewUtil.fitListViewHeight(listViewRef.get());//适配设备列表高度
        // 创建Builder
        builderRef = new CustomDialog.Builder(context);
        // 设置标题
        builderRef.setTitle(title);

        // 设置确认按钮
        builderRef.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                // The positive, negative and item listeners are called without a null check, so
                // callers must pass all three. Each click closes the dialog and clears builderRef,
                // so a new dialog can be shown.
                if (dialog.isShowing()) {
                    positiveListener.onClick(dialoginterface, i);
                    dialog.dismiss();
                    builderRef = null;
                }
            }
        });
        // 设置取消按钮
        builderRef.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                if (dialog.isShowing()) {
                    negativeListener.onClick(dialoginterface, i);
                    dialog.dismiss();
                    builderRef = null;
                }
            }
        });
        // Opens the app's permission settings while the dialog is open.
        builderRef.setBotListener(new CustomDialog.Builder.BotListener() {
            @Override
            public void onBotClick(DialogInterface dialog) {
                if (builderRef != null)
                    SystemUtil.openPermissionSettings(context);
            }
        });

        // With at least one device, the list view becomes the dialog body and item clicks are
        // handled. With none, the centred no-device text is used instead.
        if (listViewRef.get().getCount()>0){
            // 显示设备列表
            builderRef.setContentView(contentRef);

            listViewRef.get().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (dialog.isShowing()){
                        itemListener.onItemClick(parent, view, position, id);
                        dialog.dismiss();
                        builderRef = null;
                    }
                }
            });
        }else {
            SpannableStringBuilder styledText = new SpannableStringBuilder(context.getString(R.string.dialog_no_device));
            builderRef.setSpannableMessage(styledText, Gravity.CENTER); // 设置居中对齐
            System.out.println("没设备了AA");
        }
        // 创建Dialog
        dialog = builderRef.create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // While connected, the width is left to the style; otherwise it is set to 90 percent of
        // the screen.
        if (!BtnMainActivity.isConnected) CustomDialog.applyWidth(dialog, ScreenUtil.getScreenWidth(context));
        // With the disconnect flag set, the dialog is built but not shown, and the no-service
        // disconnect broadcast is sent instead. builderRef stays set, so later showDialog calls
        // return early until dismiss runs.
        if (!BtnMainActivity.disconnectFlag) dialog.show();
        else {
            System.out.println("没设备了BBB");
            context.sendBroadcast(new Intent("com.ma.ACTION_GATT_DISCONNECTED_NO_SER"));
        }
        // 重新设置按钮状态
        builderRef.setBotVisible(showBot);
        if (scannedDevices.size() > 0)
            builderRef.setBotVisible(false);
    }

    /**
     * 更新Bot显示/隐藏
     */
    public static void updateBot(boolean show, DismissCallback notify) {
        // Ignored when no dialog is open. Hiding also calls the callback, if one is given.
        if (builderRef != null) {
            builderRef.setBotVisible(show);
            LogUtil.logWarn( "permission-Srr-","showDialogBot"+show);
            if (!show&&notify!=null) notify.onDismiss();
        }
    }

    /**
     * 关闭Dialog
     */
    public static void dismiss() {
        // Does nothing when no dialog was ever built; otherwise it closes the dialog and allows a
        // new showDialog.
        if (dialog != null) {
            dialog.dismiss();
            builderRef = null;
        }
    }

    /**
     * 是否正在展示
     */
    public static boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 刷新设备列表数据
     */

    private static void notifyRefresh() {
        // dispatchMessage runs handleMessage at once on this thread, which is the main thread when
        // the refresh task calls it.
        android.os.Message message = uiHandler.obtainMessage();
        message.what = 4608;
        uiHandler.dispatchMessage(message);
    }

    /**
     * 停止定时刷新
     */
    public static void cancelRefresh() {
        // After cancelling, startRefresh can start the timer again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
    /**
     * 开启定时刷新
     */
    public static void startRefresh() {
        // Calling this again while it runs does nothing. showDialog must have set adapterRef
        // first. The first refresh comes after 3 s, then every 3 s, each run on the main thread.
        if (refreshTimer==null){
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The list view reads the adapter's list on the main thread, so the timer
                    // hands the rebuild over to it.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        uiHandler.post(this);
                        return;
                    }
                    if (adapterRef != null) {

                        LogUtil.logWarn( "DeviceListDialog","设备列表：" + scannedDevices.size()+
                                "列表设备：" +adapterRef.getDevices().size());
                        // The adapter list is rebuilt on the main thread, and notifyRefresh tells
                        // the list view about it at once.
                        adapterRef.getDevices().clear();

                        for (int i = 0; i < scannedDevices.size(); i++) { //重新填充列表
                            DeviceAndRISS device = new DeviceAndRISS();
                            device.setDeviceLs(scannedDevices.get(i));
                            device.setDeviceRISS(rssiByAddress.get(TextUtils.isEmpty(scannedDevices.get(i).getName()) ? scannedDevices.get(i).getAddress() : scannedDevices.get(i).getName()));
                            LogUtil.logWarn( "DeviceListDialog","设备列表刷新显示：" + device.getDeviceLs()+ "RSII" + device.getDeviceRISS());
                            adapterRef.getDevices().add(device);
                        }

                        Collections.sort(adapterRef.getDevices(), new DeviceComparator()); // 排序

                        notifyRefresh();
                    }

                }
            }, 3000L, 3000L);
        }

    }
}
