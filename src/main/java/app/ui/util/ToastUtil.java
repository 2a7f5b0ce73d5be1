/*
 * Shows toasts through one static Toast that every method shares. Each call cancels the previous
 * toast before showing a new one, so rapid messages replace each other instead of queueing. Two
 * methods inflate custom_toast and put the text in textView1, one long and one short; the third
 * uses the standard toast layout, centered.
 */
package app.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrilia.teldevio428.R;

public final class ToastUtil {
    /**
     * Holds the last Toast, and through it the Context it was built with, until the next call
     * replaces it.
     */
    private static Toast toast;
    public static void showCustomToastLong(Context context, String s) {
        if(toast!=null) {
            // 如果toast不为null，说明之前已经展示过Toast，现在要取消
            toast.cancel();
        }
        // A Toast built with its constructor has no view, so setView below is required before
        // show.
        toast=new Toast(context);
        LayoutInflater inflate=(LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflate.inflate(R.layout.custom_toast,null);
        TextView tv=(TextView)v.findViewById(R.id.textView1);
        tv.setText(s);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    public static void showToastCentered(Context context, String s) {
        if(toast!=null) {
            // 如果toast不为null，说明之前已经展示过Toast，现在要取消
            toast.cancel();
        }
        // makeText supplies the standard layout; the gravity is centered with zero offsets, and
        // the duration is long.
        toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static void showCustomToastShort(Context context, String s) {
        if(toast!=null) {
            // 如果toast不为null，说明之前已经展示过Toast，现在要取消
            toast.cancel();
        }
        // Same flow as the long variant, differing only in LENGTH_SHORT.
        toast=new Toast(context);
        LayoutInflater inflate=(LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflate.inflate(R.layout.custom_toast,null);
        TextView tv=(TextView)v.findViewById(R.id.textView1);
        tv.setText(s);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
