/*
 * Keeps one shared loading dialog per Context, with the Context and its views held weakly. show
 * builds the dialog on first use. It then posts the text to a main-looper handler, which sets it,
 * restarts the spinner and shows the dialog. Last, it arms a 5-second timer. If the dialog is
 * still showing the connecting text when the timer fires, it is dismissed and timeoutCallback
 * runs, if one is set. hide dismisses the dialog if it is showing.
 */
package app.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.teldevio428.R;

import app.dialog.DeviceListDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog {
    private static LoadingDialog sInstance;
    private Dialog dialog;
    /**
     * Weak, so contextRef.get() returns null once the Context is collected.
     */
    private final WeakReference<Context> contextRef;
    private WeakReference<ImageView> imageRef;
    private WeakReference<TextView> textRef;

    private Timer timer;
    /**
     * Static, so it outlives getInstance replacing sInstance.
     */
    private static TimeoutCallback timeoutCallback;

    public interface TimeoutCallback {
        void onTimeout(); // 超时后的回调
    }

    private LoadingDialog(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public static LoadingDialog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoadingDialog(context);
        } else if (sInstance.contextRef.get() != context) {
            sInstance = new LoadingDialog(context);
        }
        return sInstance;
    }
    /**
     * Null until createLoadingDialog has run, directly or through show.
     */
    public Dialog getDialog(){
        return this.dialog;
    }

    /**
     * Each call inflates a new layout and replaces dialog, imageRef and textRef; an imageId of 0
     * keeps the layout's own image.
     */
    public Dialog createLoadingDialog(String msg, boolean isAnimation, int imageId) {
        View v = LayoutInflater.from(contextRef.get()).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = v.findViewById(R.id.dialog_view);
        imageRef = new WeakReference<>(v.findViewById(R.id.img));
        textRef = new WeakReference<>(v.findViewById(R.id.tipTextView));
        if(imageId!=0) {
            imageRef.get().setImageResource(imageId);
            LogUtil.logWarn("LoadingViewUtil","createLoadingDialog-imageId"+imageId);
        }

        if (isAnimation) {
            Animation animation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.loading_animation);
            imageRef.get().startAnimation(animation);
            LogUtil.logWarn("LoadingViewUtil","createLoadingDialog-isAnimation");
        }

        // isEmpty is true for both null and "", and either one hides the text view.
        if (TextUtils.isEmpty(msg)) {
            textRef.get().setVisibility(View.GONE);
        } else {
            textRef.get().setVisibility(View.VISIBLE);
            textRef.get().setText(msg);
        }

        dialog = new Dialog(contextRef.get(), R.style.loading_dialog);
        // Not cancelable, so the back key and outside touches do not close it; only hide or the
        // timeout do.
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        LogUtil.logWarn("LoadingViewUtil","createLoadingDialog");
        return dialog;
    }

    /**
     * Runs on the main looper, so the view updates and dialog.show happen on the UI thread even
     * when show is called from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // 0x121 is the only code show posts; other codes are ignored.
            if (message.what == 0x121) {
                LogUtil.logWarn("LoadingViewUtil","刷新链接"+dialog.isShowing());

                // The text is set on every message, so calling show again on a visible dialog
                // changes its message.
                textRef.get().setGravity(Gravity.CENTER);
                textRef.get().setText(message.obj.toString());
                if(imageRef!=null){
                    Animation animation = AnimationUtils.loadAnimation(getDialog().getContext(), R.anim.loading_animation);
                    imageRef.get().startAnimation(animation);
                }
                LogUtil.logWarn("刷新链接中",((TextView)(dialog.findViewById(R.id.tipTextView))).getText().toString());
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
    };

    public void show(String msg) {
        // The dialog is built once per instance; later calls reuse it and only update the text.
        if (dialog == null) {
            createLoadingDialog(msg, true, 0);
        }
        DeviceListDialog.dismiss();

        Message message = handler.obtainMessage();
        message.what = 0x121;
        message.obj = msg;
        handler.sendMessage(message);
        // 停止定时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // 创建定时器
        timer = new Timer();
        // 启动定时器
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.logWarn("onLongTimeShowingListener","loadingDialog.isShowing()"+dialog+timeoutCallback);
                // For example, show(connecting string) with no later text change closes the dialog
                // after 5 s and fires onTimeout; any other text leaves it open.
                if ((textRef.get().getText().equals(contextRef.get().getResources().getString(R.string.progress_dialog_connecting))) && (dialog.isShowing())) {
                    dialog.dismiss();
                    if (timeoutCallback != null) timeoutCallback.onTimeout();
                }
            }
        }, 5000);
    }

    public void hide() {
        // The null check lets hide be called before any show.
        if (dialog!= null && dialog.isShowing()) {
            LogUtil.logWarn("LoadingViewUtil","hideDialog"+dialog.isShowing());
            dialog.dismiss();
        }
    }
}
