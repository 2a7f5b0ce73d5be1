/*
 * Checks a remote service for a newer app version and then either records a flag in preferences or
 * offers the user a download. If accepted, the package is streamed to external storage on a
 * background thread and passed to the system installer. checkUpdate starts the network check,
 * whose callback fills downloadParams with the URL and file name before showing the update dialog;
 * confirming it opens the progress dialog, which starts DownloadThread. The thread shares
 * progress, cancelled and downloadDir with the main thread and reports through progressHandler
 * messages, which move the bar, start installApk or show a permission prompt. installApk rejects a
 * package whose package name or signatures differ from the installed app.
 */
package app.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import app.dialog.CustomDialog;
import app.dialog.PermissionDialog;
import app.ui.util.FeatureChecker;
import app.ui.util.LogUtil;
import app.ui.util.SystemUtil;
import app.ui.util.ToastUtil;

import com.selrilia.air.appconfig.Config;
import com.selrilia.teldevio428.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动检查版本更新，下载更新并安装
 */
public class AppUpdater {
    /**
     * Message codes posted from the download thread to progressHandler; the values only need to be
     * distinct.
     */
    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int PERMISSION_LOSE = 3;

    private final Context context;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    /**
     * Assigned by the download thread before it writes the file; installApk reads it only after
     * DOWNLOAD_SUCCESS, so by then it is set.
     */
    private String downloadDir;
    /**
     * Holds the keys "url" and "name", filled in checkVersion before the update dialog appears;
     * both the download and the install pass "name" to requireNonNull, so they fail with
     * NullPointerException if it was never set.
     */
    private final HashMap<String, String> downloadParams = new HashMap<>();
    /**
     * Set by the Cancel button; the download loop checks it after each written chunk and stops,
     * leaving a partial file and sending no success message.
     */
    private boolean cancelled = false;
    /**
     * Percentage written by the download thread and read by the handler when DOWNLOAD_PROGRESS
     * arrives, so the bar shows the latest value rather than the value at send time.
     */
    private int progress;
    /**
     * Any other value still offers the update dialog, but gets no error toast and no "already
     * latest" toast after a comparison.
     */
    private final int checkMode;//1为仅记录新版本标记，3为手动检查（显示提示信息）

    /**
     * @param context 上下文
     * @param checkMode 升级检查模式
     */
    public AppUpdater(Context context, int checkMode) {
        this.context = context;
        this.checkMode = checkMode;
    }

    /**
     * @return current application version name
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details; if the lookup fails, "1.0" is returned and
            // used as the local version in the comparison.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0";
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        new DownloadThread().start();
    }

    private boolean isNetworkAvailable(Context context) {
        // Returns false for a null context or when there is no active network; it reports only
        // what the system marks as available.
        if (context != null) {
            ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = mgrConn.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // Nothing happens if the file is missing, for example after a cancelled or failed
        // download.
        File file = new File(downloadDir, Objects.requireNonNull(downloadParams.get("name")));
        if (!file.exists()) {
            return;
        }
        // A mismatched package is deleted and no install screen is opened.
        if (!isSignedAsCurrentApp(file)) {
            LogUtil.logDebug("安装包签名与当前应用不一致");
            file.delete();
            return;
        }
        Intent intent = new Intent();
        //设置intent的action
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(context,
                    "com.selrilia.teldevio428.provider",
                    file);
        } else {
            // Older releases accept the plain file URI with ACTION_VIEW.
            intent.setAction(Intent.ACTION_VIEW);
            fileUri = Uri.parse("file://" + file.toString());
        }
        //设置intent的data和Type属性
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        //跳转
        context.startActivity(intent);
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     */
    private boolean isSignedAsCurrentApp(File apk) {
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse; a null result, missing
        // signatures or a different package name all fail the check.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals requires both arrays to have the same length and an equal Signature at
            // each index.
            return installedInfo.signatures != null
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 下载安装包显示的进度条
     */
    private void showProgressDialog() {
        // progressBar and progressDialog are assigned before startDownload runs, so they exist
        // when the thread posts messages or dismisses the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.soft_updating);
        View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        builder.setContentView(view);
        builder.setNegativeButton(R.string.soft_update_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only sets the flag; the thread notices it after its current chunk.
                        cancelled = true;
                    }
                });
        progressDialog = builder.create();
        progressDialog.show();
        startDownload();
    }

    /**
     * 升级信息显示对话框
     */
    private void showUpdateDialog() {
        // Confirming leads to the progress dialog and the download, while "later" only dismisses;
        // no choice is stored.
        final Dialog updateDialog;
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(R.string.soft_update_info);
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog();
            }
        });
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        updateDialog = builder.create();
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    /**
     * 处理下载过程和结果的handler
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so these UI calls happen on the main thread
            // whichever thread posted the message.
            switch (msg.what) {
                case DOWNLOAD_PROGRESS:
                    progressBar.setProgress(progress);
                    break;
                case DOWNLOAD_SUCCESS:
                    installApk();
                    break;
                case PERMISSION_LOSE:
                    // Shown when the APK file could not be opened for writing; the button opens
                    // the app's permission settings.
                    PermissionDialog.showPermission(context, context.getString(R.string.dialog_Per_title),
                            context.getString(R.string.dialog_Per_content),
                            context.getString(R.string.dialog_Per_toSetting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SystemUtil.openPermissionSettings(context);
                                }
                            });
                default:
                    break;
            }
        }
    };

    /**
     * 检查升级
     */
    private void checkVersion() {
        // The local version is captured once and compared against the server's answer inside the
        // callback.
        final String localVersion = getVersionName(context);
        OkHttpUtils
                .post()
                .url("http://api.update-server.example/app/table/checkAppVersion")
                .addParams("appName", "TeldeVio")
                .addParams("os", "Android")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a manual check shows the error text; other modes just log it.
                        if (checkMode==3){
                            //手动检查时直接提示错误
                            ToastUtil.showCustomToastShort(context,e.toString());
                        }
                        LogUtil.logDebug("升级接口-onError" + e.toString() + "本地版本" + localVersion);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtil.logDebug("升级接口" + response + "本地版本" + localVersion);
                            JSONObject jsonObject = new JSONObject(response);
                            // Responses with any other code are ignored without a toast in every
                            // mode.
                            if (jsonObject.getInt("code")==200){
                                LogUtil.logDebug("升级接口"+jsonObject.get("data"));
                                // getJSONArray and getJSONObject throw JSONException when "data"
                                // or its first element is missing; that is caught below and only
                                // printed.
                                if (jsonObject.getJSONArray("data").getJSONObject(0)!=null){
                                    LogUtil.logDebug("升级接口"+jsonObject.getJSONArray("data").get(0));
                                    String serverVersion= jsonObject.getJSONArray("data").getJSONObject(0).get("appversionnew").toString();
                                    // Version names are compared part by part as numbers. For
                                    // example, "2.10" is greater than "2.9".
                                    if( isNewerVersion(serverVersion, localVersion) ){
                                        // Mode 1 stores "hasNew" under isHasNew in PASS_VERSION
                                        // and shows no dialog.
                                        if(checkMode == 1){
                                            FeatureChecker.putString(context,"PASS_VERSION","isHasNew","hasNew");
                                            LogUtil.logDebug("存了新版信息"+FeatureChecker.getString(context,"PASS_VERSION","isHasNew","latest"));
                                            return;
                                        }
                                        // The download URL and local file name are both derived
                                        // from the server version.
                                        downloadParams.put("url", Config.DownloadUrl(serverVersion));
                                        downloadParams.put("name", Config.DownloadedFileName(serverVersion));
                                        showUpdateDialog();
                                        return;
                                    }
                                    // An equal or older server version stores "latest",
                                    // overwriting any earlier "hasNew".
                                    FeatureChecker.putString(context,"PASS_VERSION","isHasNew","latest");
                                    if(checkMode == 3){
                                        ToastUtil.showToastCentered(context,context.getString(R.string.str_already_latest));
                                    }
                                }else {
                                    ToastUtil.showToastCentered(context,context.getString(R.string.str_already_latest));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Compares the dot-separated parts as numbers, a missing part counting as 0. Names with a
     * non-numeric part are compared as strings.
     */
    private static boolean isNewerVersion(String serverVersion, String localVersion) {
        // Example: "2.10" against "2.9.1" gives 2=2, then 10>9, so true; "1.0" against "1" pads
        // the missing part with 0, finds every part equal and returns false.
        String[] server = serverVersion.split("\\.");
        String[] local = localVersion.split("\\.");
        try {
            for (int i = 0; i < Math.max(server.length, local.length); i++) {
                long s = i < server.length ? Long.parseLong(server[i].trim()) : 0;
                long l = i < local.length ? Long.parseLong(local[i].trim()) : 0;
                if (s != l) {
                    return s > l;
                }
            }
            return false;
        } catch (NumberFormatException e) {
            // Plain string order: "1.0-beta" against "1.0" shares the prefix "1.0" and is longer,
            // so true; "1.10a" against "1.9" compares '1' with '9' at the third character, so
            // false.
            return serverVersion.compareTo(localVersion) > 0;
        }
    }

    /**
     * 下载安装包
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread; it talks to the UI only through progressHandler, apart
            // from the final dismiss.
            try {
                // When external storage is not mounted nothing is downloaded, and the dialog is
                // dismissed at the end.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // The file goes into a "download" folder directly under the external storage
                    // root.
                    downloadDir = sdpath + "download";
                    URL url = new URL(downloadParams.get("url"));
                    LogUtil.logDebug("下载链接"+url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //连接
                    conn.connect();

                    // The size in bytes from Content-Length; it is used only as the divisor for
                    // the percentage.
                    int length = conn.getContentLength();
                    //获取文件输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(downloadDir);
                    if (!file.exists()) {
                        // mkdir creates only this last folder; its parent is the external storage
                        // root.
                        file.mkdir();
                    }
                    File apkFile = new File(downloadDir, Objects.requireNonNull(downloadParams.get("name")));
                    try (FileOutputStream fos = new FileOutputStream(apkFile)) {

                        // Math.max keeps count from dropping by one when read returns -1 at end of
                        // stream.
                        int count = 0;
                        byte[] buf = new byte[1024];
                        do {
                            int numRead = is.read(buf);
                            count += Math.max(numRead, 0);
                            // Example: 512000 of 2048000 bytes gives 0.25 * 100 = 25.
                            progress = (int) (((float) count / length) * 100);

                            //发送进度消息
                            progressHandler.sendEmptyMessage(DOWNLOAD_PROGRESS);
                            // read returns -1 at end of stream, which counts as a finished
                            // download and starts the install through the handler.
                            if (numRead <= 0) {
                                //下载完成
                                progressHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                                break;
                            }
                            fos.write(buf, 0, numRead);
                            // Checked after the write, so cancelling keeps the bytes already
                            // written and never sends DOWNLOAD_SUCCESS.
                            if (cancelled) {
                                //用户取消更新
                                break;
                            }
                        } while (true);
                    } catch (FileNotFoundException e) {
                        //拒绝访问存储空间
                        progressHandler.sendEmptyMessage(PERMISSION_LOSE);
                        // FileNotFoundException here comes from opening the output file, treated
                        // as storage access being denied.
                        e.printStackTrace();
                    } finally {
                        //关闭文件流（出错时也关闭）和连接
                        is.close();
                        // The input stream and connection are released on every path; fos is
                        // closed by the try-with-resources.
                        conn.disconnect();
                    }

                }
            } catch (IOException e) {
                // Connection and read errors are only printed; no message is sent, so no install
                // starts.
                e.printStackTrace();
            }
            //下载结束、出错或用户取消更新，关闭Dialog
            progressDialog.dismiss();
        }
    }

    /**
     * 执行自动升级检查
     * 根据checkMode方式执行相应操作，3为手动检查，会显示提示信息
     */
    public void checkUpdate() {
        // Without a network only a manual check tells the user; the other modes do nothing.
        if (isNetworkAvailable(context)){
            checkVersion();
        }else {
            if(checkMode==3) {
                ToastUtil.showToastCentered(context, context.getString(R.string.str_no_network));
            }
        }
    }
}
