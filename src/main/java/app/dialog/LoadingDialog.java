/*
 * A self-owned loading dialog: the constructor inflates the layout, sets the message and starts
 * the spinner's animation, updateMessage swaps the text while it shows, and dismissAfterDelay
 * closes it after a fixed pause.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.selrilia.teldevio428.R;

/**
 * A spinner with a message. Unlike app.ui.util.LoadingDialog, each screen makes its own.
 */
public class LoadingDialog extends Dialog {
    /**
     * Milliseconds before dismissAfterDelay closes the dialog.
     */
    private static final long DELAY = 1500;
    private final TextView textView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.loading_dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        textView = v.findViewById(R.id.tipTextView);
        textView.setText(message);
        v.findViewById(R.id.img).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        setContentView(v);
        // Back and outside taps cannot close it; only dismiss, direct or delayed, does.
        setCancelable(false);
    }

    public void updateMessage(String message) {
        textView.setText(message);
    }

    /** Closes the dialog by itself after a short while. */
    public void dismissAfterDelay() {
        // Posted on the text view so dismiss runs on the UI thread 1.5 s later; a message set in
        // between is still shown until then.
        textView.postDelayed(this::dismiss, DELAY);
    }
}
