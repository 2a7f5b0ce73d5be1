/*
 * Builds a centred custom dialog from the dialog layout, with a title, a message or custom
 * content, up to two buttons, an alias button and a permission-settings button. Callers set texts
 * and listeners on the Builder, call create, and may then resize it with applyWidth. After create,
 * the Builder keeps references to the views, and its main-thread handler changes them later.
 * setBotVisible tilts and dims the dialog body and shows the location tip; showNoDevice swaps the
 * content for a no-device layout. Both calls only post messages, so they can be made from any
 * thread.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.util.FeatureChecker;
import app.ui.util.FlipAnimator;
import app.ui.util.LogUtil;
import app.ui.util.ScreenUtil;

import com.selrilia.teldevio428.R;

/**
 * 自定义弹窗，通过 Builder 构建
 */
public class CustomDialog extends Dialog {
    /**
     * Private: instances come only from Builder.create, which passes the Dialog style.
     */
    private CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Centres the window and sets its width from the given screen width; the height keeps the
     * layout's value.
     */
    public static void applyWidth(CustomDialog dialog, int screenWidth) {
        Window window= dialog.getWindow(); //得到窗口
        WindowManager.LayoutParams params = window.getAttributes();  //根据窗口得到属性配置
        window.setGravity(Gravity.CENTER); //设置窗体居中
        // Integer arithmetic, multiply first: a 1080-pixel screen gives 1080 * 9 / 10 = 972.
        params.width = screenWidth * 9 / 10;		//设置窗体的宽度占屏幕的90%
        window.setAttributes(params);	//修改样式
    }
//=====================================Builder类===================================
    public static class Builder {
        private final Context context;
        /**
         * Set by create; the click listeners and the handler pass this instance on.
         */
        private CustomDialog dialog;
        private View rootView;
        private String title;
        private String message;
        private SpannableStringBuilder spannableMessage;
        private String positiveText;
        private String negativeText;
        private View contentView;
        private LinearLayout dialogMain;
        private LinearLayout tipLine;
        private LinearLayout locationTip;
        private Button positiveButton;
        private Button       negativeButton;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int messageGravity;

        private AliasListener aliasListener;
        private BotListener botListener;
        /**
         * Bound to the main looper, so view changes run on the UI thread whichever thread calls
         * setBotVisible or showNoDevice. It reads rootView, dialogMain, tipLine, locationTip and
         * both buttons. These stay null until create runs, so no message may be handled before
         * create.
         */
        final Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Replaces everything in the content area with a freshly inflated
                    // content_textview layout; msg.obj is not read.
                    case WHAT_NO_DEV:
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.content_textview,null);
                        layout.setGravity(Gravity.CENTER);
                        ((LinearLayout) rootView.findViewById(R.id.content)).removeAllViews();
                        ((LinearLayout) rootView.findViewById(R.id.content)).addView(layout, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        break;
                    case WHAT_BOT:
                        // True pushes the body back and shows the tip. The body tilts 45 degrees,
                        // shrinks to 70 percent, rises by a sixteenth of the screen width and
                        // fades to 60 percent alpha. Both buttons stop taking clicks, so only the
                        // tip area can be used.
                        if ((boolean)msg.obj) {
                            dialogMain.animate().rotationX(45);
                            dialogMain.animate().scaleX(0.7f);
                            dialogMain.animate().scaleY(0.7f);
                            float val = ScreenUtil.getScreenWidth(context) * (-0.0625f);
                            dialogMain.animate().translationY(val);


                            dialogMain.setAlpha(0.6f);
                            positiveButton.setEnabled(false);
                            negativeButton.setEnabled(false);

                            tipLine.setVisibility(View.VISIBLE);
                            locationTip.setVisibility(View.VISIBLE);
                            LogUtil.logWarn("permission-Srr-","showBot1"+(boolean)msg.obj);
                            new FlipAnimator(locationTip, "rotationX", 30f, 0f).start();

                            new FlipAnimator(tipLine, "scaleY", 1.6f, 1f).start();
                            // The tips move up 97 pixels plus the same sixteenth of the screen
                            // width; on a 1080-pixel screen that is -97 - 67.5 = -164.5.
                            float tipOffsetY = -97 -(ScreenUtil.getScreenWidth(context) * 0.0625f);
                            new FlipAnimator(tipLine, "translationY", tipOffsetY).start();

                            new FlipAnimator(locationTip, "translationY", tipOffsetY).start();
                        } else {
                            // False hides the tip views at once and animates the body back to its
                            // plain state, then re-enables both buttons.
                            LogUtil.logWarn("permission-Srr-","showBot2"+false);
                            tipLine.setVisibility(View.GONE);
                            locationTip.setVisibility(View.GONE);
                            dialogMain.animate().rotationX(0);
                            dialogMain.animate().scaleX(1f);
                            dialogMain.animate().scaleY(1f);
                            dialogMain.animate().translationY(0);
                            dialogMain.setAlpha(1f);
                            positiveButton.setEnabled(true);
                            negativeButton.setEnabled(true);
                        }
                }
            }
        };
        /**
         * Message codes read only by this handler; setBotVisible and showNoDevice are the senders
         * shown.
         */
        private static final int WHAT_NO_DEV = 4625;
        private static final int WHAT_BOT = 4627;

        public Builder(Context context) {
            this.context = context;
        }
        /**
         * Builds a new dialog on each call and rebinds the Builder's view fields to it. The title
         * must be set first, because it is checked with contains below.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CustomDialog(context, R.style.Dialog);
            dialog.setCanceledOnTouchOutside(false); //不允许触摸其他位置关闭

            // instantiate the dialog with the custom Theme
            rootView = inflater.inflate(R.layout.dialog, null);
            dialog.addContentView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) rootView.findViewById(R.id.title)).setText(title);
            TextView  alias = rootView.findViewById(R.id.resetName);
            locationTip = rootView.findViewById(R.id.locationTip);
            tipLine = rootView.findViewById(R.id.tipLine);
            Button bot = rootView.findViewById(R.id.goSettingButton);
            dialogMain = rootView.findViewById(R.id.dialogMain);
            // Both tip views start hidden; only a WHAT_BOT message carrying true shows them.
            tipLine.setVisibility(View.GONE);
            locationTip.setVisibility(View.GONE);
            // set the confirm button
            positiveButton = rootView.findViewById(R.id.positiveButton);
            negativeButton = rootView.findViewById(R.id.negativeButton);

            // The alias button is shown only when the title contains the device-alias text and the
            // feature check passes. Otherwise it keeps the layout's visibility.
            if (title.contains(context.getString(R.string.str_device_alias)) && FeatureChecker.isSupported(context)){
                alias.setVisibility(View.VISIBLE);
                //判断是否支持设备重命名
            }
            // The settings and alias listeners are read at click time, not now, so setting them
            // after create still takes effect.
            bot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (botListener != null) {
                        botListener.onBotClick(dialog);
                    }
                }
            });//自定义按钮监听
            alias.setOnClickListener(new View.OnClickListener(){ //设置别名功能
                @Override
                public void onClick(View view) {
                    if (aliasListener != null) {
                        aliasListener.onAliasClick(dialog);
                    }
                }
            });//自定义按钮监听，别名更改按钮

            // A null text hides the button. A text with a null listener shows the button but gives
            // it no click handler.
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set visibility to GONE
                positiveButton.setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set visibility to GONE
                negativeButton.setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) rootView.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) rootView.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) rootView.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (spannableMessage != null) {
                ((TextView) rootView.findViewById(R.id.message)).setText(spannableMessage);
                // 设置居中
                ((TextView) rootView.findViewById(R.id.message)).setGravity(messageGravity);
                // 设置文本对齐方式为居中对齐
                rootView.findViewById(R.id.message).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            return dialog;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Set the Dialog title from resource
         */
        public void setTitle(int title) {
            // The resource text is cast to String, so it must be plain text without styling spans.
            this.title = (String) context.getText(title);
        }
        /**
         * Set the Dialog message from String
         */
        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessage(int message) {
            this.message = (String) context.getText(message);
        }
        /**
         * Package-private. The gravity is applied only when neither a plain message nor a content
         * view is set.
         */
        void setSpannableMessage(SpannableStringBuilder message, int gravity) {
            this.spannableMessage = message;
            this.messageGravity = gravity;
        }


        public void setContentView(View v) {
            this.contentView = v;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public void setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {

            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
        }

        /**
         * The only setter that returns the Builder, so it is the only one that can be chained.
         */
        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {

            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public void setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {

            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
        }

        public void setNegativeButton(String negativeText,

                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
        }
        public void setAliasListener(AliasListener listener) {
            this.aliasListener = listener;
        }
        void setBotListener(BotListener listener){
            this.botListener = listener;
        }
        public interface AliasListener {
            void onAliasClick(DialogInterface dialog);
        }
        public interface BotListener{
            void onBotClick(DialogInterface dialog);
        }
        /**
         * Posts the flag as the message object, and the handler unboxes it to pick the tilted or
         * the normal layout. Messages are handled in the order they were sent.
         */
        void setBotVisible(boolean visible){
            Message msg = handler.obtainMessage();
            LogUtil.logWarn("permission-Srr-","showBot"+visible);
            msg.what = WHAT_BOT;
            msg.obj = visible;
            handler.sendMessage(msg);
        }
        /**
         * The handler ignores the text placed in msg.obj.
         */
        void showNoDevice(){
            Message msg = handler.obtainMessage();
            msg.what = WHAT_NO_DEV;
            msg.obj = "没设备了";
            handler.sendMessage(msg);
        }
    }
}
