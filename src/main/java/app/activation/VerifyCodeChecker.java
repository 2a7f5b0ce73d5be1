/*
 * Sends a device serial number and verification code to a dealer endpoint and decides whether the
 * device may be activated, reporting success through `VerifyCodeCallback`. `getInstance` sets the
 * context, serial and code on the shared singleton; `start` stores the callback and sends the
 * request. From the first returned record, a `placeId` of "0" allows activation directly outside
 * China, or inside China only when the `tag` is "China". Any other `placeId` starts
 * `GeoFenceManager` monitoring with the record's `geoLat`/`geoLng` and decides from each reported
 * status. Refusals and failures are shown as centered toasts rather than passed to the callback.
 */
package app.activation;

import android.content.Context;

import app.geofence.GeoFenceManager;
import app.ui.util.LogUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.appconfig.Config;
import com.selrilia.teldevio428.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeChecker {
	private static final VerifyCodeChecker instance = new VerifyCodeChecker();
	private WeakReference<Context> contextRef;
	/**
	 * Read when the response or fence status arrives, so a later `start` replaces the callback an
	 * earlier request will call.
	 */
	private VerifyCodeCallback callback;
	private String deviceSn;
	private String verifyCode;

	private VerifyCodeChecker() {
	}

	public static VerifyCodeChecker getInstance(Context context, String deviceSn, String verifyCode) {
		instance.contextRef = new WeakReference<>(context);
		instance.deviceSn = deviceSn;
		instance.verifyCode = verifyCode;
		LogUtil.logDebug("VerifyCodeCheckSingleton" + instance.deviceSn);
		return instance;
	}

	/**
	 * 验证验证码并决定是否允许激活。
	 */
	private void verify() {
		HashMap<String, String> params = new HashMap<>();
		params.put("deviceSN", this.deviceSn);
		params.put("code", this.verifyCode);
		LogUtil.logInfo("VerifyCodeCheckSingleton", params.toString());
		OkHttpUtils.post().url("http://api.vendor.example/dealers/info/appVerifyCode").params(params).build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				LogUtil.logDebug("VerifyCodeCheckSingletononBefore" + request.url());
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.logDebug("VerifyCodeCheckSingleton-error-" + e.getMessage() + id);
				// Only a request with id 0 shows the no-network toast; any other id is just
				// logged.
				if (id == 0) {
					ToastUtil.showToastCentered(instance.contextRef.get(), instance.contextRef.get().getString(R.string.str_no_network));
				}
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtil.logWarn("VerifyCodeCheckSingletononResponse" + response);

				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 200) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Only the first record is used; an empty `data` array throws a
						// `JSONException`, caught below.
						JSONObject result = jsonArray.getJSONObject(0);
						if (null != result) {
							LogUtil.logDebug("VerifyCodeCheckSingleton" + result);
							final String geoLatTag = "geoLat";
							final String geoLog = "geoLng";
							// Built before the `placeId` branch, so a record lacking `geoLat` or
							// `geoLng` throws even on the direct-activation path.
							String[] geoTag = new String[]{
									result.getString(geoLatTag),
									result.getString(geoLog),
							};
							System.out.println("isInChina" + Config.isInChina);

							// Compared as text, so only the exact string "0" skips the geofence
							// check.
							if (result.getString("placeId").equals("0")) {
								//不在中国时直接激活
								if (!Config.isInChina) {
									callback.onActivated("激活成功");
									return;
								}

								// The tag must match "China" exactly, case included.
								if (result.getString("tag").equals("China")) {
									callback.onActivated("激活成功");
								} else {
									//如果当前地点是在中国，但服务器未添加中国tag，则阻止激活
                                    ToastUtil.showToastCentered(VerifyCodeChecker.this.contextRef.get(), "设备在当前区域不能激活");
								}
							} else {

								//开启cover验证
								GeoFenceManager.getInstance(instance.contextRef.get(), geoTag).startMonitoring(new GeoFenceManager.FenceStatusCallback() {
									@Override
									public void onStatusChanged(int status) {
										//监听cover验证结果
										switch (status) {
											// Statuses 1 and 4 both activate, status 2 refuses
											// with an out-of-range toast, 7 and 8 show the
											// no-network and location-permission strings, and any
											// other status is ignored.
											case 1:
												//cover成功，激活
												callback.onActivated("激活成功");
												break;
											case 2:
												//cover失败，阻止激活
												ToastUtil.showToastCentered(instance.contextRef.get(), "超出激活范围");
												break;
											case 4:
												//cover成功，激活
												callback.onActivated("激活成功");
												break;
											case 7:
												ToastUtil.showToastCentered(instance.contextRef.get(), instance.contextRef.get().getString(R.string.str_no_network));
												break;
											case 8:
												ToastUtil.showToastCentered(instance.contextRef.get(), instance.contextRef.get().getString(R.string.pop_loc_permission));
												break;
											default:
										}
									}
								});
							}
						}
					} else {
						ToastUtil.showToastCentered(instance.contextRef.get(), jsonObject.getString("message"));
					}
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}
		});
	}

	/**
	 * 启动验证码验证流程
	 *
	 * @param callback 验证成功后的回调
	 */
	public void start(VerifyCodeCallback callback) {
		LogUtil.logDebug("VerifyCodeCheckSingleton" + deviceSn);
		// Stored on the shared instance before `verify` runs, so the response handler finds it
		// set.
		instance.callback = callback;
		verify();
	}

	/**
	 * 定义验证码验证成功后的回调接口
	 */
	public interface VerifyCodeCallback {
		void onActivated(String result);
	}
}
