/*
 * Keeps the typed code in a StringBuilder fed by two paths, the soft keyboard's InputConnection
 * and hardware key events, both going through type and deleteLast, which enforce the length and
 * character rules and redraw. A tap focuses the view and opens the keyboard; onDraw splits the
 * width into LENGTH equal cells, each with a line and, once typed, its character.
 */
package com.selrilia.air.ActiveCheck.irvingryan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * Entry for the 4-character activation code: takes letters and digits from the keyboard, draws
 * each character over its own line and hands the typed text back through getText().
 */
public class VerifyCodeView extends View {
    /**
     * Sets both the maximum code length and the number of cells drawn.
     */
    private static final int LENGTH = 4;
    private final StringBuilder code = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public String getText() {
        return code.toString();
    }

    private boolean type(char c) {
        // Refuses a fifth character and anything outside ASCII digits and letters: committing
        // "a1-B" keeps "a1B".
        if (code.length() >= LENGTH || !((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
            return false;
        }
        code.append(c);
        invalidate();
        return true;
    }

    private void deleteLast() {
        if (code.length() > 0) {
            code.deleteCharAt(code.length() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
        }
        // Every touch is consumed so the view receives the ACTION_UP that opens the keyboard.
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Tells the input method this view takes text, so it will connect and show the keyboard.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        // false gives a connection with no editable buffer behind it, so all typed text reaches
        // the view only through the two overrides below.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    // Each character is filtered on its own; a paste of "12345" keeps "1234".
                    type(text.charAt(i));
                }
                // Reports success even when characters were dropped.
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // One character is removed per character before the cursor; afterLength is ignored
                // because the cursor always sits at the end.
                for (int i = 0; i < beforeLength; i++) {
                    deleteLast();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteLast();
            return true;
        }
        // Non-printing keys give getUnicodeChar 0, which type rejects, so they fall through to the
        // default handling.
        return type((char) event.getUnicodeChar()) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a 400 px width each cell is 100 px, and the first line runs from x = 15 to x = 85,
        // inset 15 % on each side.
        float cell = getWidth() / (float) LENGTH;
        // 4 px above the bottom edge, matching the 4 px stroke.
        float bottom = getHeight() - 4;
        paint.setTextSize(getHeight() * 0.6f);
        paint.setStrokeWidth(4);
        for (int i = 0; i < LENGTH; i++) {
            canvas.drawLine(i * cell + cell * 0.15f, bottom, (i + 1) * cell - cell * 0.15f, bottom, paint);
            if (i < code.length()) {
                // Centred in its cell with the baseline at 70 % of the height, above the line.
                canvas.drawText(String.valueOf(code.charAt(i)), i * cell + cell / 2, getHeight() * 0.7f, paint);
            }
        }
    }
}
