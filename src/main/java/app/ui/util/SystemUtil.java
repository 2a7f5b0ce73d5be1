/*
 * Static device helpers, independent of each other except that getDeviceId hashes through md5Hex.
 * checkCoarseLocationPermission streams filtered logcat output on its own thread and reports to
 * the callback from that thread. openPermissionSettings tries two vendor security apps and then
 * falls back to this app's settings details page.
 */
package app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public class SystemUtil
{
	/**
	 * Returns 32 lowercase hex characters, two per digest byte; b & 0xff maps each byte to the
	 * range 0–255.
	 */
	private static String md5Hex(String src) throws NoSuchAlgorithmException
	{
	    MessageDigest md5 = MessageDigest.getInstance("MD5");
	    byte[] bs = md5.digest(src.getBytes());
	    StringBuilder sb = new StringBuilder();
	    for (byte b : bs)
	    {
	        int bt = b & 0xff;
	        String hex = Integer.toHexString(bt);
	        // toHexString drops leading zeros, so byte 0x0A becomes "a" and is padded to "0a".
	        if (hex.length() < 2)
	        {
	            sb.append(0);
	        }
	        sb.append(hex);
	    }
	    return sb.toString();
	}
	public static void clearLogcat() {
        try {
            // exec starts logcat -c as a separate process and does not wait for it; only a failure
            // to start it is caught.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	// 依次尝试打开厂商安全中心，均不存在时跳转本应用的详情设置页
		public static void openPermissionSettings(Context context) {
			PackageManager packageManager = context.getPackageManager();
			Intent appIntent = null;

			// getLaunchIntentForPackage returns null when the package is absent or has no launcher
			// activity, so the first vendor app found wins.
			appIntent = packageManager.getLaunchIntentForPackage("com.iqoo.secure");
			if (appIntent != null) {
				context.startActivity(appIntent);
				return;
			}

			appIntent = packageManager.getLaunchIntentForPackage("com.oppo.safe");
			if (appIntent != null) {
				context.startActivity(appIntent);
				return;
			}

			Intent intent = new Intent();
			// NEW_TASK lets startActivity work from a Context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// GINGERBREAD is the level right after FROYO, so every SDK level takes exactly one of
			// these branches.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", context.getPackageName(), null);
				intent.setData(uri);
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
			}
			context.startActivity(intent);
		}
		public static void vibrate(Context context, long[] pattern) {
			// requireNonNull throws NullPointerException if no vibrator service is returned.
			Vibrator vibrator = Objects.requireNonNull((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
			// A repeat index of -1 plays the pattern once. The pattern alternates off and on times
			// in ms, starting with a delay, e.g. {0,100,50,100} gives two pulses.
			vibrator.vibrate(pattern, -1);
		}
		    public interface PermissionCallback {
		        void onResult(boolean hasLocationPermission);
		    }

		    // 读取 logcat 输出，出现 ACCESS_COARSE_LOCATION 时回调
		    public static void checkCoarseLocationPermission(PermissionCallback callback) {
		        // A one-element array lets the anonymous thread assign the flag, since captured
		        // locals must be effectively final.
		        final boolean[] found = {false};
		        // Runs on its own thread because readLine blocks until logcat produces output; the
		        // callback is therefore invoked off the main thread.
		        Thread thread = new Thread() {
		            @Override
		            public void run() {
		                try {

		                	LogUtil.logWarn("permission-New","new");
		                    // Without -d, logcat streams indefinitely, so the loop ends only on a
		                    // match, a closed stream or an exception. -s Binder:W keeps Binder
		                    // messages at warning level and above.
		                    Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", "logcat -v long -s Binder:W | grep ACCESS_COARSE_LOCATION"});
		                    InputStream stream = process.getInputStream();
		                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		                    String sLine = "";
		                    while (true) {
		                        String str = bufferedReader.readLine();
		                        if (str != null) {
		                            // sLine accumulates every line read so far. Because grep
		                            // passes only lines containing the permission name, the first
		                            // line read already matches.
		                            sLine += str;

		                            LogUtil.logWarn("permission-S",sLine);
		                            if(sLine.contains("ACCESS_COARSE_LOCATION")){
		                                found[0] = true;
		                                // The callback is only ever called with true; if no match
		                                // arrives before the stream ends, it is never called.
		                                callback.onResult(found[0]);

		                                LogUtil.logWarn("permission-SSr",found[0]+sLine);

		                                LogUtil.logWarn("permission-New","clear");
		                                break;
		                            }else {
		                                found[0] = false;

		                                LogUtil.logWarn("permission-SSr-","false");
		                            }

		                            LogUtil.logWarn("permission-Sr",""+found[0]);
		                        } else {
		                            // logcat or grep ended: no more lines will come
		                            break;
		                        }
		                    }
		                } catch (Exception e) {
		                    // An exception only prints a stack trace; the callback is not called.
		                    e.printStackTrace();
		                }
		            }
		        };
		        thread.start();
		    }



		    /**
		     * ANDROID_ID is joined with Build.SERIAL (a null ID becomes the text "null") and
		     * hashed to 32 hex characters. If MD5 is unavailable, the raw joined string is
		     * returned.
		     */
		    public static String getDeviceId(Context context) {
		        String deviceId = Settings.Secure.getString(
		                context.getContentResolver(),
		                Settings.Secure.ANDROID_ID) + Build.SERIAL;
		        try {
		            deviceId = SystemUtil.md5Hex(deviceId);
		        } catch (NoSuchAlgorithmException e) {
		            e.printStackTrace();
		        }
		        return deviceId;
		    }

}
