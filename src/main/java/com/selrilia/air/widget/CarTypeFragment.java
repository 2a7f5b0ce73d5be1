/*
 * Shows a full-screen dialog holding a car picker, and fills the static carTypes list from the
 * bundled asset "car.txt" the first time the list is empty. onCreateView either attaches the
 * picker at once from the cached list or starts LoadCarTypesTask, which parses the asset off the
 * UI thread and attaches the picker when done. When the picker reports a choice through
 * RegionSelectListener, the fragment opens DeviceCodeDialog. It then turns that dialog's result
 * code into a toast or a status callback and closes itself.
 */
package com.selrilia.air.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import app.ui.util.LoadingDialog;
import app.ui.util.ToastUtil;

import com.selrilia.air.Model.CarModel.CarProvider;
import com.selrilia.air.Model.CarModel.City;
import com.selrilia.air.Model.CarModel.County;
import com.selrilia.air.Model.CarModel.ProvinceT;
import com.selrilia.air.Model.CarModel.Street;
import com.selrilia.air.Model.CarType;
import com.selrilia.teldevio428.R;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarTypeFragment extends DialogFragment implements RegionSelectListener {

    private CarPickerView picker;
    private FrameLayout container;
    private StatusCallback callback;

    /**
     * Static, so it is shared by every instance. Once filled, later fragments skip the asset load
     * entirely.
     */
    public static final List<CarType> carTypes = new ArrayList<>();

    @Override
    public void onRegionSelected(ProvinceT provinceType, City city, County county, Street street) {
        // The label joins three names with hyphens, e.g. "A-B-C". The street is ignored, and only
        // the province and city ids are passed on.
        DeviceCodeDialog dialog = DeviceCodeDialog.newInstance(provinceType.name
                + "-" + city.name
                + "-" + county.name, provinceType.id, city.id);
        dialog.show(Objects.requireNonNull(getFragmentManager()), null);
        dialog.setDialogResultListener(result -> {
            // Result 1 shows a timeout toast, 0 reports status 1 to the callback and 500 shows a
            // device-code-mismatch toast.
            if (result == 1) {
                ToastUtil.showCustomToastShort(getContext(), "网络链接超时请稍后再试");
            } else if (result == 0) {
                if (callback != null) {
                    callback.onStatus(1);
                }
            }else if(result == 500){
                ToastUtil.showCustomToastShort(getContext(), "设备码不匹配");
            }
            // Runs for every result code, including ones not matched above.
            dismiss();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup listView, Bundle savedInstanceState){
        getActivity();
        View view = inflater.inflate(R.layout.activity_test_main, null);

        // Transparent window background for the dialog
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        container = view.findViewById(R.id.frameLayout);
        // If the list is already filled, the picker is built synchronously. Otherwise the same
        // construction happens later in onPostExecute.
        if(carTypes.size()>0){
            picker = new CarPickerView(getContext());
            picker.setProvider(new CarProvider());
            picker.setRegionSelectListener(this);
            container.addView(picker.getView());
        }else {
            // The argument 0 is never read by doInBackground.
            new LoadCarTypesTask(getContext()).execute(0);
        }

        return view;
    }


    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
     * thread. Because of this, only the latter two touch the loading dialog and the container.
     */
    private class LoadCarTypesTask extends AsyncTask<Integer, Integer, Boolean> {
         final Dialog loadingDialog;
         final Context context;

         LoadCarTypesTask(Context context){
             this.context= context;
             loadingDialog= LoadingDialog.getInstance(context).createLoadingDialog("请稍等...", true,0);
          }

         @Override
        protected void onPreExecute(){
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {

            String json;
            Gson g = new Gson();
            try (InputStream inputStream = context.getResources().getAssets().open("car.txt")) {
                // The buffer is sized by available() and filled with a single read call.
                byte[] bytes = new byte[ inputStream.available()];
                //noinspection ResultOfMethodCallIgnored
                inputStream.read(bytes);
                json = EncodingUtils.getString(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                // The asset must be an object whose "resData" value parses as a JSON array of car
                // type objects.
                String resData = jsonObject.getString("resData");
                JSONArray array = new JSONArray(resData);
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // A failure here skips only this entry, and the loop continues with the
                        // rest.
                        CarType serial = g.fromJson(array.getString(i), CarType.class);
                        carTypes.add(serial);
                    } catch (Exception ignored) {
                    }
                }
                return true;
            } catch (Exception e) {
                // Any open or parse failure returns false. onPostExecute ignores this flag and
                // checks the list size instead.
                return false;
            }
        }



        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.dismiss();
            // With zero entries loaded, no picker is added and the container stays empty.
            if (carTypes.size() > 0) {
                picker = new CarPickerView(getContext());
                picker.setProvider(new CarProvider());
                picker.setRegionSelectListener(CarTypeFragment.this);
                container.addView(picker.getView());
             }
        }
    }


    /**
     * Receives status 1 when the device code dialog returns result 0.
     */
    interface StatusCallback {
          void onStatus(int status);
    }
}
