/*
 * Asks a remote endpoint for a device's activation state by serial number and copies the answer
 * into shared BLE state, local storage, an activation prompt and BLE commands. `getInstance` must
 * run before `check`, because it sets the context and serial on the one shared instance. Each
 * later `getInstance` call overwrites them, so the most recent caller's serial is the one queried.
 * The response handler reads code 200, takes the first record in `data`, and switches on its
 * `activeState`.
 */
package app.activation;

import android.content.Context;

import app.ble.protocol.BleCommands;
import app.ble.protocol.BleState;
import app.dialog.ActivationPrompt;
import app.ui.util.FeatureChecker;
import app.ui.util.LogUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveStateChecker{

	private static final ActiveStateChecker instance = new ActiveStateChecker();;
	/**
	 * Held weakly so the singleton does not keep the context alive; `get()` can return null once
	 * it is collected, and the response handler passes that result straight on.
	 */
	private WeakReference<Context> contextRef;
	private String deviceSerial;

	private ActiveStateChecker() {
	}
	
	public static ActiveStateChecker getInstance(Context context, String deviceSerial){
		instance.contextRef = new WeakReference<>(context);
		instance.deviceSerial = deviceSerial;
		LogUtil.logDebug("ActiveCheckSingleton" + instance.deviceSerial);
		return instance;
	}

	/**
	 * 同步激活状态并更新UI、处理状态发送逻辑。
	 */
	private void queryActiveState(String mSn) {
		HashMap<String, String> params = new HashMap<>();
		params.put("key", "deviceId");
		params.put("val", mSn);

		// The request is asynchronous; `onError` only logs, so a failed request leaves `BleState`
		// and local storage untouched.
		OkHttpUtils.post().url("http://api.vendor.example/serial/number/filter").params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.logDebug("ActiveCheckSingleton" + e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtil.logDebug("ActiveCheckSingleton" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing `code`, `data` or `activeState` field makes the getter throw a
					// `JSONException`, which lands in the catch below and is only printed.
					int code = jsonObject.getInt("code");
					if (code == 200) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Only the first record is read; an empty `data` array throws a
						// `JSONException` here instead of returning null.
						JSONObject result = jsonArray.getJSONObject(0);
						if (null != result) {
							LogUtil.logDebug("ActiveCheckSingleton_ACTIVESTATE_SERVER" + BleState.pendingMode);
							int activeState = result.getInt("activeState");
							// 本地状态与服务器状态不一致且已连接时，发送对应指令
							switch (activeState) {
								case 0:
									BleState.pendingMode = 0;
									// 保存ActiveState信息到本地
									FeatureChecker.putString(instance.contextRef.get(),"LOCAL_SAVE_STATE","LOCAL_SAVE_STATE", String.valueOf(BleState.pendingMode));
                                    ActivationPrompt.init(instance.contextRef.get()).show(null, null);
									if (BleState.retryCount != BleState.pendingMode) {
										if (BtnMainActivity.bleConnection	!= null) {
											BleCommands.applyActivationStateZero();
										}
									}
									break;
								case 1:
									BleState.pendingMode = 1;
									// 保存ActiveState信息到本地
									FeatureChecker.putString(instance.contextRef.get(),"LOCAL_SAVE_STATE","LOCAL_SAVE_STATE", String.valueOf(BleState.pendingMode));

									if (BleState.retryCount != BleState.pendingMode) {
										if (BtnMainActivity.bleConnection	!= null) {
											BleCommands.applyActivationStateOne();
										}
									}
									String activeTimeStr = result.getString("activeTimeStr");
									// Only state 1 carries an activation time string, which is
									// kept in `BleState.lastMessage`.
									BleState.lastMessage = result.getString("activeTimeStr");
									break;
								case 2:
									BleState.pendingMode = 2;
									// 保存ActiveState信息到本地
									FeatureChecker.putString(instance.contextRef.get(),"LOCAL_SAVE_STATE","LOCAL_SAVE_STATE", String.valueOf(BleState.pendingMode));

                                    ActivationPrompt.init(instance.contextRef.get()).show(null, null);
									if (BleState.retryCount != BleState.pendingMode) {
										if (BtnMainActivity.bleConnection	!= null) {
											BleCommands.applyActivationStateTwo();
										}
									}
									break;
								case 3:
									// State 3 is neither saved locally nor compared with
									// `retryCount`; whenever a connection exists it sends the
									// state-one command.
									BleState.pendingMode = 3;
									if (BtnMainActivity.bleConnection	!= null) {
										BleCommands.applyActivationStateOne();
									}
									break;
								// An unrecognised state leaves `pendingMode` and local storage as
								// they were.
								default:
									break;
							}
						}
						LogUtil.logDebug("ActiveCheckSingleton_ACTIVESTATE_SERVER_" + BleState.pendingMode);
						LogUtil.logDebug("ActiveCheckSingleton_ACTIVESTATE_LOCAL_" + BleState.retryCount);
					}
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}
		});
	}

	/**
	 * 触发激活状态检查的公共方法
	 */
	public void check() {
		LogUtil.logDebug("ActiveCheckSingleton" + deviceSerial);
		// Queries whichever serial the latest `getInstance` call stored.
		queryActiveState(deviceSerial);
	}
}
