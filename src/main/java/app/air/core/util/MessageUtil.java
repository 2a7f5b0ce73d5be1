package app.air.core.util;

import android.os.Handler;

public class MessageUtil {

    /** Sends obj to the handler as a message with the code what. */
    public static void sendMessage(Handler handler, Object obj, int what) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
