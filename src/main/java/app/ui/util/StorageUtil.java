/*
 * Reads and writes string settings through the static prefs, and creates the app folder and its
 * data subfolder on external storage. prefs must be assigned before getPref or putPref is called,
 * or they throw NullPointerException.
 */
package app.ui.util;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

	// 可以使用这个变量直接读写设置
	public static SharedPreferences prefs;

	// 直接读取本地缓存参数
	public static String getPref(String id, String value) {
		return prefs.getString(id, value);
	}

	// 直接写入本地缓存参数
	public static void putPref(String id, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(id, value);
		// apply updates memory at once and writes to disk asynchronously, with no success result.
		editor.apply();
	}

	public static void createAppDirs() {

		File base_dir = new File(Environment.getExternalStorageDirectory() + "/TeldeVio/");
		if (!base_dir.exists()) {
			base_dir.setWritable(true);
			base_dir.mkdir();
		}
		// The base folder is created first because mkdir does not create missing parents.
		File data_dir = new File(getDataDirPath());
		if (!data_dir.exists()) {
			data_dir.setWritable(true);
			data_dir.mkdir();
		}
	}

	//数据文件保存路径
	public static String getDataDirPath() {
	    return Environment.getExternalStorageDirectory() + "/TeldeVio/datas/";
	}

}
