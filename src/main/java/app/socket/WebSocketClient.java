/*
 * Keeps one shared client that opens a WebSocket session, with the session ID as the last path
 * segment, and passes its events to a new WebSocketMessageListener. The session can later be
 * closed with the standard normal-closure code 1000.
 */
package app.socket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * Title: WebSocketClient <br>
 * Description: WebSocket客户端 <br>
 */
public class WebSocketClient {

    private static final WebSocketClient instance = new WebSocketClient();

    private WebSocketClient() {

    }

    /**
     * Each call installs a fresh OkHttpClient on the singleton before returning it, and connect
     * uses whichever client was installed last.
     */
    public static WebSocketClient getInstance() {
        instance.client = new OkHttpClient();
        return instance;
    }

    private WebSocket webSocket;
    private OkHttpClient client;

    /**
     * Does nothing until connect has stored a socket.
     */
    public void close() {
        if (webSocket != null) {
            webSocket.close(1000, "android-close");
        }
    }

    /**
     * @param sessionID
     * @category 连接服务器的具体业务
     */
    public void connect(String sessionID) {
        try {
            Request request = new Request.Builder().url("wss://203.0.113.10:8070/websocket/" + sessionID).build();
            WebSocketMessageListener listener = new WebSocketMessageListener();
            webSocket = client.newWebSocket(request, listener);
            client.dispatcher().executorService().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
