package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrilia.teldevio428.R;

/** Asks before the factory serial number is written to the device. */
public class SerialNumberDialog {

    public static void showSerialNumber(Activity activity, String hexCode, DialogInterface.OnClickListener onConfirm) {
        TwoButtonDialog.showTwoButton(activity, activity.getString(R.string.str_serial_number), hexCode,
                activity.getString(R.string.str_debug_cancle), activity.getString(R.string.str_debug_confirm),
                null, onConfirm);
    }
}
