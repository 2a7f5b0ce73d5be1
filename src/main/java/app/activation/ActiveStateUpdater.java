/*
 * Posts a caller-supplied parameter map to an endpoint that adds or changes a serial number's
 * activation state. The server's returned `activeState` is copied into `BleState.pendingMode`.
 * `update` stores the map and callback on the shared singleton and then calls `submit`, whose
 * response handler reads them back. The callback fires only when the returned state is "1"; a
 * non-200 code shows the server's message in a toast, using the context from `getInstance`.
 */
package app.activation;

import android.content.Context;

import app.ble.protocol.BleState;
import app.ui.util.LogUtil;
import app.ui.util.ToastUtil;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveStateUpdater {
	private static final ActiveStateUpdater instance = new ActiveStateUpdater();
	private WeakReference<Context> contextRef;
	/**
	 * Read by the response handler when the reply arrives, not captured at submit time, so a
	 * second `update` before the first reply redirects the first result to the newer callback.
	 */
	private ActiveStateCallback callback;
	private Map<String, String> params;

	private ActiveStateUpdater() {
	}

	public static ActiveStateUpdater getInstance(Context context) {
		instance.contextRef = new WeakReference<>(context);
		return instance;
	}

	/**
	 * Relies on `params` having been set by `update`; it sends whatever map was stored last.
	 */
	private void submit() {
		OkHttpUtils.post().url("http://api.vendor.example/serial/number/add").params(params).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				LogUtil.logDebug("AddOrChangeActiveStateSingleton" + request.url());
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// Errors are only logged, so the callback is never invoked on a failed request.
				LogUtil.logDebug("AddOrChangeActiveStateSingleton" + e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtil.logDebug("AddOrChangeActiveStateSingleton" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 200) {
						JSONObject jsonArray = jsonObject.getJSONObject("data");
						LogUtil.logDebug("AddOrChangeActiveStateSingleton" + jsonArray);
						int activeState = jsonArray.getInt("activeState");
						// Values 0 to 3 are copied into `pendingMode`; any other value leaves it
						// unchanged but still reaches the string check below.
						switch (activeState) {
							case 0:
								BleState.pendingMode = 0;
								break;
							case 1:
								BleState.pendingMode = 1;
								break;
							case 2:
								BleState.pendingMode = 2;
								break;
							case 3:
								BleState.pendingMode = 3;
								break;
						}

						// The same field is read again as text, so an integer 1 gives "1" and
						// triggers the success callback; every other state ends without a
						// callback.
						String result = jsonArray.getString("activeState");
						if (result.equals("1")) {
							callback.onActivated("激活成功");
						}

					} else {
						// A non-200 reply shows the server's `message` field; if that field is
						// absent, a `JSONException` is caught below instead.
						ToastUtil.showToastCentered(instance.contextRef.get(), jsonObject.getString("message"));
					}
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置请求参数和回调，并提交激活状态变更
	 *
	 * @param params 发送请求到服务器上的参数
	 */
	public void update(Map<String, String> params, ActiveStateCallback callback) {
		instance.params = params;
		instance.callback = callback;
		submit();
	}

	/**
	 * 定义激活变更监听器
	 */
	public interface ActiveStateCallback {
		void onActivated(String result);
	}
}
