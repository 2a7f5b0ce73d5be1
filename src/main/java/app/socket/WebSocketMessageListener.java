/*
 * Receives the events of the socket opened by WebSocketClient and logs each one, acting further
 * only on two kinds of text message. Each such message goes to the Bluetooth connection held by
 * BtnMainActivity. A text message is split on '#': the first field picks the type and the second
 * carries its value. A device-code value of 8 hex characters is written to the device as four
 * bytes, followed by a serial query. An activation-state value of 0, 1 or 2 triggers the matching
 * BleCommands call. Other text and all binary messages are only logged.
 */
package app.socket;

import app.ble.protocol.BleCommands;
import app.ui.util.LogUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Title: WebSocketMessageListener<br>
 * Description: WebSocket消息监听器<br>
 */
class WebSocketMessageListener extends WebSocketListener {

    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        LogUtil.logWarn("MagicWebSocketListener-onClosed", reason);
    }

    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        LogUtil.logWarn("MagicWebSocketListener-onClosing", reason);
    }

    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        LogUtil.logWarn("MagicWebSocketListener-onFailure", t.getMessage());
    }

    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // 打印ws发送的数据
        LogUtil.logWarn("MagicWebSocketListener-onMessage-String", text);
        // 分类处理
        if (text.split("#").length > 1) {
            String[] message = text.split("#");
            switch (message[0]) {
                case "设备码":
                    // Only an exact 8-character value is handled; e.g. '0A1B2C3D' becomes bytes
                    // 0x0A, 0x1B, 0x2C, 0x3D in that order, and a non-hex character makes parseInt
                    // throw.
                    if (message[1].length() == 8) {
                        LogUtil.logWarn("MagicWebSocketListener--设备码", message[1]);
                        // 8位十六进制设备码拆成4个字节写入
                        if (BtnMainActivity.bleConnection != null) {
                            byte b0 = (byte) Integer.parseInt(message[1].substring(0, 2), 16);
                            byte b1 = (byte) Integer.parseInt(message[1].substring(2, 4), 16);
                            byte b2 = (byte) Integer.parseInt(message[1].substring(4, 6), 16);
                            byte b3 = (byte) Integer.parseInt(message[1].substring(6, 8), 16);
                            BtnMainActivity.bleConnection.send(BleCommands.buildSerialCommand(b0, b1, b2, b3));

                            // The serial query follows the write, and then the flag is raised to
                            // mark that a code write is in progress.
                            BtnMainActivity.bleConnection.send(BleCommands.QUERY_SERIAL);

                            BtnMainActivity.isWritingCode = true;
                        }
                    }
                    break;
                case "激活状态":
                    // Values other than 0, 1 or 2 are ignored, and each case acts only while a
                    // Bluetooth connection exists.
                    switch (message[1]) {
                        case "0":
                            if (BtnMainActivity.bleConnection != null) {
                                BleCommands.applyActivationStateZero();
                            }
                            break;
                        case "1":
                            if (BtnMainActivity.bleConnection != null) {
                                BleCommands.applyActivationStateOne();
                            }
                            break;
                        case "2":
                            if (BtnMainActivity.bleConnection != null) {
                                BleCommands.applyActivationStateTwo();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        LogUtil.logWarn("MagicWebSocketListener-onMessage-ByteString", bytes.toString());
    }

    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        LogUtil.logWarn("MagicWebSocketListener-onOpen", response.message());
    }

}
