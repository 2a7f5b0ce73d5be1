package com.teldevio.magicairwear.utils;

import android.os.Handler;

/**
 * Hands an object to a handler under a message code.
 */
public class SendMessage {

    public static void sendMessage(Handler handler, Object obj, int what) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
