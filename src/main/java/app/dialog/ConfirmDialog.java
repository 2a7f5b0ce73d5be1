/*
 * Builds the debugging warning as a two-button dialog: configure binds a context, and show fills
 * the title, message and both labels from string resources and passes them to TwoButtonDialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrilia.teldevio428.R;

/** The debugging warning, shown as the sensor check opens. */
public class ConfirmDialog {
    private final Context context;

    private ConfirmDialog(Context context) {
        this.context = context;
    }

    public static ConfirmDialog configure(Context context) {
        return new ConfirmDialog(context);
    }

    public void show(DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener confirm) {
        // cancel goes with the first (positive-slot) button and confirm with the second; either
        // may be null, and any press closes the dialog.
        TwoButtonDialog.showTwoButton(context, context.getString(R.string.str_debug_warning),
                context.getString(R.string.str_debug_tip), context.getString(R.string.str_debug_cancle),
                context.getString(R.string.str_debug_confirm), cancel, confirm);
    }
}
