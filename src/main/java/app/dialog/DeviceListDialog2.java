/*
 * Shows BtnMainActivity.errorList in a list inside a CustomDialog with one close button, and keeps
 * the adapter and list view in static fields so postRefresh, called after the list changes, can
 * redraw the open dialog and resize it to its rows. showDeviceList must run first; until then
 * postRefresh does nothing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.ui.adapter.ErrorListAdapter;
import app.ui.util.ListViewUtil;
import app.ui.util.ScreenUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.teldevio428.R;

/** The list of the device's errors (BtnMainActivity.errorList). */
public class DeviceListDialog2 {
    /**
     * Set by showDeviceList and never cleared, so postRefresh may still touch a dismissed dialog's
     * list.
     */
    public static BaseAdapter adapter;
    public static ListView listView;
    public static Dialog dialog;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void showDeviceList(Activity activity, String title, String closeText,
                                      final DialogInterface.OnClickListener onClose) {
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_lsv, null);
        listView = content.findViewById(R.id.devList_lsv);
        // The adapter wraps the shared list itself, so changes to errorList show once
        // notifyDataSetChanged runs.
        adapter = new ErrorListAdapter(activity, BtnMainActivity.errorList);
        listView.setAdapter(adapter);
        // Sized after the adapter is set, so the height covers the rows present now; postRefresh
        // sizes it again.
        ListViewUtil.fitListViewHeight(listView);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(title);
        builder.setContentView(content);
        // onClose is called without a null check, so callers must pass a listener; the dialog
        // closes after it returns.
        builder.setPositiveButton(closeText, (d, which) -> {
            onClose.onClick(d, which);
            d.dismiss();
        });
        CustomDialog errorDialog = builder.create();
        dialog = errorDialog;
        CustomDialog.applyWidth(errorDialog, ScreenUtil.getScreenWidth(activity));
        errorDialog.show();
    }

    /** Redraws the list on the main thread after errorList changed. */
    public static void postRefresh() {
        // Posted to the main looper because adapters and views must be touched on the UI thread,
        // whatever thread changed the list.
        uiHandler.post(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                ListViewUtil.fitListViewHeight(listView);
            }
        });
    }
}
