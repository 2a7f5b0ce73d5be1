/*
 * Builds the dialog when configured and shows it only on show(), so a caller can prepare it early;
 * the list of messages becomes one message with a line per entry.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.List;

/** Lists the corners whose sensors are out of range, with one confirm button. */
public class SensorErrorDialog {
    private final CustomDialog dialog;

    private SensorErrorDialog(CustomDialog dialog) {
        this.dialog = dialog;
    }

    public static SensorErrorDialog configure(Activity activity, String title, String confirmText, List<String> messages,
                                              DialogInterface.OnClickListener onConfirm) {
        // An empty list joins to an empty message; the confirm button closes the dialog after
        // onConfirm, and there is no second button.
        return new SensorErrorDialog(TwoButtonDialog.build(activity, title, TextUtils.join("\n", messages),
                confirmText, null, onConfirm, null));
    }

    public void show() {
        dialog.show();
    }
}
