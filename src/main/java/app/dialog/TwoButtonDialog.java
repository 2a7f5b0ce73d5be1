/*
 * Builds every two-button CustomDialog in this package: each listener is wrapped so the dialog
 * closes after it runs, the dialog cannot be cancelled, and its width comes from the screen width.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.ui.util.ScreenUtil;

/** A CustomDialog with up to two buttons; a null text hides its button. */
public class TwoButtonDialog {

    public static void showTwoButton(Context context, String title, String message, String text1, String text2,
                                     DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        // Builds and shows at once; callers that need to show later use build.
        build(context, title, message, text1, text2, l1, l2).show();
    }

    /**
     * Package-private so SensorErrorDialog can keep the dialog and show it later.
     */
    static CustomDialog build(Context context, String title, String message, String text1, String text2,
                              DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // text1 and l1 fill the positive slot, text2 and l2 the negative one.
        builder.setPositiveButton(text1, closing(l1));
        builder.setNegativeButton(text2, closing(l2));
        CustomDialog dialog = builder.create();
        // Back and outside taps are ignored, so a button press is the only way to close it.
        dialog.setCancelable(false);
        CustomDialog.applyWidth(dialog, ScreenUtil.getScreenWidth(context));
        return dialog;
    }

    /** Runs the listener, if any, then closes the dialog. */
    private static DialogInterface.OnClickListener closing(final DialogInterface.OnClickListener l) {
        return (dialog, which) -> {
            if (l != null) {
                l.onClick(dialog, which);
            }
            // Dismissed even when l is null, so a button without a listener still closes the
            // dialog.
            dialog.dismiss();
        };
    }
}
