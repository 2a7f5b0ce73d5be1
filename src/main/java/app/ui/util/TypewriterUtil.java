/*
 * Reveals a string one character at a time through the callback, then sends "Finish" and cancels
 * the timer. The total time is 1 s, or 2 s for strings longer than 10 characters, split evenly
 * between ticks. The callback runs on the Timer's thread, not the main thread.
 */
package app.ui.util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TypewriterUtil {

    public interface ChunkCallback {
        void onChunk(String chunk); // 每前进一个单位对应的文字
    }

    public static void typewrite(String str, ChunkCallback callback) {
        StringBuffer sb = new StringBuffer();
        ArrayList<StringBuffer> list = new ArrayList<>();
        list.clear();
        // The list gains one entry per character, so list.size() equals str.length().
        for(char e:str.toCharArray()) {
            list.add(sb);
            sb.append(e);
            LogUtil.logInfo("StringFunc",""+sb);
        }
        // For example, "hello" gives 1000 / 5 = 200 ms per tick, and a 20-character string gives
        // 2000 / 20 = 100 ms.
        int time = str.length() > 10 ? 2000 : 1000;
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            /**
             * Each typewrite call has its own, so a call made while another still runs does not
             * disturb it. It returns to 0 after "Finish" is sent.
             */
            private int charIndex;

            @Override
            public void run() {
                // charIndex runs from 0 up to the length inclusive, giving length + 1 prefixes,
                // e.g. "", "h", …, "hello"; the next tick sends "Finish".
                if (charIndex <= list.size()) {
                    callback.onChunk(str.substring(0, charIndex));
                    charIndex++;
                } else {
                    if (timer != null) {
                        callback.onChunk("Finish");
                        timer.cancel();
                        charIndex = 0;
                    }
                }
            }
        }, time / str.length(), time / str.length());
    }

}
