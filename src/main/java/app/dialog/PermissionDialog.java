/*
 * Shows a one-button notice: the second label and listener are null, so TwoButtonDialog gives no
 * second button, and the dialog closes after listener runs.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class PermissionDialog {

    public static void showPermission(Context context, String title, String message, String buttonText,
                                      DialogInterface.OnClickListener listener) {
        TwoButtonDialog.showTwoButton(context, title, message, buttonText, null, listener, null);
    }
}
