/*
 * Declares the callbacks a view uses to report a command to send, a chosen button or its index,
 * close and clear actions, and a vibration pattern.
 */
package com.teldevio.magicairwear.Interface;

import com.teldevio.magicairwear.irregularbtn.IrregularButton;

public interface OnChange {
    public void onSend(String command);

    public void onSelect(IrregularButton button);

    public void onClose();

    public void onClear();

    public void onWhichBtn(int intBtn);

    public void onDoVibrate(long[] pattern);

}
