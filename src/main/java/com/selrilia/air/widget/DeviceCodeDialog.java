/*
 * Stores the province and city ids given to newInstance in the fragment's arguments. On each tap
 * of the positive button it sends them as brandId and typeId, with the typed code as seq, in one
 * POST to Config.AUTO_BRAND. Every delivered answer first dismisses the dialog and then calls the
 * listener. A reply that is not JSON with an int statusCode is only logged, and the dialog stays
 * open.
 */
package com.selrilia.air.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.selrilia.air.appconfig.Config;
import com.selrilia.teldevio428.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the device code of the picked car type and has the vendor's brand-type service match
 * them. The result goes to the listener: 0 matched, 1 no answer from the network, otherwise the
 * service's status code (500: the code does not match).
 */
public class DeviceCodeDialog extends DialogFragment {
    public interface DialogResultListener {
        void onResult(int result);
    }

    /**
     * Not part of the arguments, so a recreated fragment starts with it null and results are
     * dropped until it is set again.
     */
    private DialogResultListener resultListener;

    public static DeviceCodeDialog newInstance(String title, int provinceId, int cityId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("provinceId", provinceId);
        args.putInt("cityId", cityId);
        DeviceCodeDialog dialog = new DeviceCodeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setDialogResultListener(DialogResultListener listener) {
        resultListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The text is read only when the positive button is tapped, not when the dialog is built.
        final EditText codeInput = new EditText(getActivity());
        codeInput.setHint(R.string.str_device_code);
        // The negative button keeps the dialog's default behaviour of closing it. The positive
        // button's null listener is replaced once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(requireArguments().getString("title"))
                .setView(codeInput)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The positive button is wired after show, so a tap waits for the answer instead of closing.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> check(codeInput.getText().toString())));
        return dialog;
    }

    private void check(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("seq", code);
        params.put("brandId", String.valueOf(requireArguments().getInt("provinceId")));
        params.put("typeId", String.valueOf(requireArguments().getInt("cityId")));
        // Each tap sends its own request with the code as typed at that moment.
        OkHttpUtils.post().url(Config.AUTO_BRAND).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                deliver(1);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    int status = new JSONObject(response).getInt("statusCode");
                    // A statusCode of 200 becomes 0. Any other value passes through unchanged, so
                    // {"statusCode":500} reports 500.
                    deliver(status == 200 ? 0 : status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void deliver(int result) {
        // Allowing state loss keeps the dismiss from throwing when the answer arrives after the
        // host's state has been saved.
        dismissAllowingStateLoss();
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }
}
