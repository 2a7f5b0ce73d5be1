package app.ble.protocol;

/**
 * Process-wide BLE state held in public static fields. Each setter only stores its argument, and
 * the ignore methods store nothing.
 */
public class BleState {

    public static void setAckCode(int code) {
        ackCode = code;
    }

    public static void setFrameBuffer(int[] buffer) {
        frameBuffer = buffer;
    }

    public static void setSendIndex(int index) {
        sendIndex = index;
    }

    public static void setFirstValue(int value) {
        firstValue = value;
    }

    // Accepts a value and ignores it.
    public static void ignoreAfterFirstValue(int value) {

    }

    public static void setSecondValue(int value) {
        secondValue = value;
    }

    // Accepts a value and ignores it.
    public static void ignoreAfterSecondValue(int value) {
    }

    public static void setThirdValue(int value) {
        thirdValue = value;
    }

    // Accepts a value and ignores it.
    public static void ignoreAfterThirdValue(int value) {

    }

    public static void setFourthValue(int value) {
        fourthValue = value;
    }

    // Accepts a value and ignores it.
    public static void ignoreAfterFourthValue(int value) {
    }

    public static void setFifthValue(int value) {
        fifthValue = value;
    }

    public static int fifthValue;
    public static int fourthValue;
    public static int thirdValue;
    /**
     * Selects the command byte used by BleCommands.buildFourBytePacket.
     */
    public static boolean connected;
    public static int pendingMode;
    /**
     * Starts at -2, not 0.
     */
    public static int lastRssi = -2;
    public static int retryCount;
    public static int ackCode;
    /**
     * Stored by reference by setFrameBuffer, not copied.
     */
    public static int[] frameBuffer;
    /**
     * Starts empty, not null.
     */
    public static String lastMessage = "";
    public static int sendIndex;
    public static int firstValue;
    public static int secondValue;
}
