// Stand-in for mixiaoxiao's SmoothCompoundButton (com.mixiaoxiao.smoothcompoundbutton): a button
// that holds a checked state, flips it on click and tells its OnCheckedChangeListener.
package com.mixiaoxiao.smoothcompoundbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * Keeps the checked state itself and flips it in performClick, as Android's CompoundButton does;
 * while checked, state_checked is added to the drawable state.
 */
public abstract class SmoothCompoundButton extends Button implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCompoundButton button, boolean isChecked);
    }

    public SmoothCompoundButton(Context context) {
        super(context);
    }

    public SmoothCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true, true);
    }

    /** Sets the state; animates the change when asked, tells the listener only when asked. */
    public void setChecked(boolean checked, boolean withAnimation, boolean notifyListener) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        onCheckedChanged(withAnimation);
        if (notifyListener && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    /** Lets the subclass redraw the new state. */
    protected abstract void onCheckedChanged(boolean withAnimation);
}
