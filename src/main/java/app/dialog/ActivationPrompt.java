/*
 * Shows one shared prompt dialog about the device's activation or lock state, built on
 * CustomDialog. init must run first: it loads the localized title, message and button texts and
 * keeps the context weakly. show then closes any open prompt and picks the message and buttons
 * from BleState.pendingMode. It adds the device serial number, coloured green, when one is known.
 * One button opens the GuideOne screen behind a loading dialog; the other closes the prompt, or
 * exits the app in the blocking modes.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import app.ble.protocol.BleState;
import app.ui.util.ScreenUtil;

import com.selrilia.air.GM.GuideOne;
import com.selrilia.air.appconfig.DeviceINfoSingleton;
import com.selrilia.teldevio428.R;

import java.lang.ref.WeakReference;

/**
 * 单例类：用来处理设备激活情况下Dialog，contextRef 弱引用，防止内存泄漏
 */
public class ActivationPrompt {
    /**
     * The one instance. init overwrites its texts and context on every call, and the dialog and
     * loading dialog are static, so only one prompt exists at a time.
     */
    private static final ActivationPrompt instance = new ActivationPrompt();
    private static CustomDialog dialog;
    private static  LoadingDialog connector;
    private WeakReference<Context> contextRef;
    private String title = "提示：";
    private String message = "设备暂未激活\n需完成系统调试后激活";
    private String cancelText = "稍后";
    private String confirmText = "确认";

    private ActivationPrompt() {}

    /**
     * Must run before show, because buildMessage and show read contextRef without a null check.
     * Each call also resets the message and both button texts, undoing what an earlier blocking
     * mode set.
     */
    public static ActivationPrompt init(Context context) {
        instance.title = context.getString(R.string.dialog_title_tip);
        instance.message = context.getString(R.string.str_not_active);
        instance.confirmText = context.getString(R.string.str_debug_confirm);
        instance.cancelText = context.getString(R.string.str_debug_cancle);
        instance.contextRef = new WeakReference<>(context);
         connector =new LoadingDialog(context,context.getString(R.string.str_active));
        return instance;
    }
    private SpannableStringBuilder  buildMessage(){
        // Modes 2, 4, 6 and 7 replace the message and set confirmText to null, which hides that
        // button in CustomDialog.create, leaving only a quit button. Mode 8 changes only the
        // message and keeps the current button texts. Any other mode keeps the message from init.
        switch (BleState.pendingMode) {
            case 2:
                message = contextRef.get().getString(R.string.pop_device_lock);
                instance.confirmText =null;
                instance.cancelText = contextRef.get().getString(R.string.dialog_quit);
                break;
            case 7:
                message = contextRef.get().getString(R.string.str_no_network);
                instance.confirmText = null;
                instance.cancelText = contextRef.get().getString(R.string.dialog_quit);
                break;
            case 4:
                message = contextRef.get().getString(R.string.pop_device_lock);
                instance.confirmText = null;
                instance.cancelText = contextRef.get().getString(R.string.dialog_quit);
                break;
            case 6:
                message = contextRef.get().getString(R.string.pop_loc_fail);
                instance.confirmText = null;
                instance.cancelText = contextRef.get().getString(R.string.dialog_quit);
                break;
            case 8:
                message = contextRef.get().getString(R.string.pop_loc_permission);
                break;
        }
        SpannableStringBuilder styledText = new SpannableStringBuilder(message);
        if (DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getDeviceSN()!=null && !DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getDeviceSN().isEmpty()) { //如果有序列号在显示，没有就不显示
            styledText.append("\n(").append(contextRef.get().getString(R.string.str_serial_number))
                    .append(DeviceINfoSingleton.getInstance().getDeviceInfoNCopy().getDeviceSN()).append(")");
            // The span offsets are fixed character positions in the combined message and serial
            // text, chosen by whether the message contains the Chinese or the English word for
            // device. Editing the string resources changes which characters turn green. Modes
            // other than 0, 2 and 4 add the serial without colour.
            switch (BleState.pendingMode) {  //不同的地方序列号不一样颜色范围
                case 0:
                    if (message.contains("设备")){
                        styledText.setSpan(new ForegroundColorSpan(Color.GREEN), 17, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else if (message.contains("device")){
                        styledText.setSpan(new ForegroundColorSpan(Color.GREEN), 84, 108, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else {
                        styledText.setSpan(new ForegroundColorSpan(Color.GREEN), 30, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 2:
                case 4://是否设备锁定
                    if (message.contains("设备")){
                        styledText.setSpan(new ForegroundColorSpan(Color.GREEN), 32, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else if (message.contains("device")){
                        styledText.setSpan(new ForegroundColorSpan(Color.GREEN), 94, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else {
                        styledText.setSpan(new ForegroundColorSpan(Color.GREEN), 43, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;

            }
        }
        return  styledText;
    }
    /**
     * Clears the static reference only while the dialog is still showing; a dialog closed another
     * way stays referenced until the next show.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // 可配置弹窗
    public void show(DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        // Every call closes a prompt still showing, then builds a new dialog and stores it in the
        // static field. Button texts are swapped on purpose: confirmText goes to the negative
        // button and cancelText to the positive one.
        dismiss();
        CustomDialog.Builder builder = new CustomDialog.Builder(instance.contextRef.get());
        // 设置标题
        builder.setTitle(instance.title);
        builder.setSpannableMessage(buildMessage(), Gravity.CENTER); // 设置居中对齐
        // 设置确认按钮
        builder.setNegativeButton(instance.confirmText, (dia, which) -> {
            // After the listener runs, the prompt closes, the loading dialog shows and is
            // dismissed by its own delay, and the GuideOne activity starts from the stored
            // context.
            if (dialog.isShowing()) {
                if (confirmListener != null) {
                    confirmListener.onClick(dia, which);
                }
                dismiss();
                connector.show();
                connector.dismissAfterDelay();

                Intent intent=new Intent(instance.contextRef.get(), GuideOne.class);
                instance.contextRef.get().startActivity(intent);

            }
        });
        // 设置取消按钮
        builder.setPositiveButton(instance.cancelText, (dia, which) -> {
            if (dialog.isShowing()) {
                if (cancelListener != null) {
                    cancelListener.onClick(dia, which);
                }
                // These are the blocking modes set up in buildMessage. Quitting there ends the
                // whole process, so the dismiss below runs only for other modes.
                int mode = BleState.pendingMode;
                if (mode == 2
                        || mode == 4
                        || mode == 6
                        || mode == 7
                ) {
                    System.exit(0);
                }
                dialog.dismiss();
            }

        });
        dialog = builder.create();
        // The prompt closes only through its buttons; back presses and outside touches are
        // ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        CustomDialog.applyWidth(dialog, ScreenUtil.getScreenWidth(instance.contextRef.get()));
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

}
