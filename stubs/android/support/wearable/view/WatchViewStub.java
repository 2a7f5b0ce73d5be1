// Stands in for android.support.wearable.view.WatchViewStub of the Android Wear support library
// (com.google.android.support:wearable), which no registry serves any more.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Inflates its app:roundLayout on a round screen, else its app:rectLayout, into itself, then tells
 * the listener. Inflation happens when the listener is set, so the views exist from then on.
 */
public class WatchViewStub extends FrameLayout {
    private int rectLayout;
    private int roundLayout;
    private boolean inflated;

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("rectLayout".equals(attrs.getAttributeName(i))) {
                rectLayout = attrs.getAttributeResourceValue(i, 0);
            } else if ("roundLayout".equals(attrs.getAttributeName(i))) {
                roundLayout = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        if (!inflated) {
            boolean round = getResources().getConfiguration().isScreenRound();
            LayoutInflater.from(getContext()).inflate(round && roundLayout != 0 ? roundLayout : rectLayout, this, true);
            inflated = true;
        }
        if (listener != null) {
            listener.onLayoutInflated(this);
        }
    }
}
