package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.List;

/** Lists the corners whose sensors are out of range, with one confirm button. */
public class SensorErrorDialog {

    public static SensorErrorDialog configure(Activity activity, String title, String confirmText, List<String> messages,
                                              DialogInterface.OnClickListener onConfirm) {
        TwoButtonDialog.showTwoButton(activity, title, TextUtils.join("\n", messages), confirmText, null, onConfirm, null);
        return new SensorErrorDialog();
    }
}
