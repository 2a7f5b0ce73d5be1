package app.ble.protocol;

/**
 * Process-wide BLE state held in public static fields. Each setter only stores its argument, and
 * the ignore methods store nothing.
 */
public class BleState {

    public static void setMaxPressureIndex(int index) {
        maxPressureIndex = index;
    }

    public static void setLedColors(int[] colors) {
        ledColors = colors;
    }

    public static void setMinPressureIndex(int index) {
        minPressureIndex = index;
    }

    public static void setSlot1(int value) {
        slot1 = value;
    }

    // Accepts a value and ignores it.
    public static void setTargetHeight1(int value) {

    }

    public static void setSlot2(int value) {
        slot2 = value;
    }

    // Accepts a value and ignores it.
    public static void setTargetHeight2(int value) {
    }

    public static void setSlot3(int value) {
        slot3 = value;
    }

    // Accepts a value and ignores it.
    public static void setTargetHeight3(int value) {

    }

    public static void setSlot4(int value) {
        slot4 = value;
    }

    // Accepts a value and ignores it.
    public static void setTargetHeight4(int value) {
    }

    public static void setSlot5(int value) {
        slot5 = value;
    }

    public static int slot5;
    public static int slot4;
    public static int slot3;
    /**
     * Selects the command byte used by BleCommands.buildSerialCommand.
     */
    public static boolean connected;
    public static int pendingMode;
    /**
     * Starts at -2, not 0.
     */
    public static int lastRssi = -2;
    public static int retryCount;
    public static int maxPressureIndex;
    /**
     * Stored by reference by setLedColors, not copied.
     */
    public static int[] ledColors;
    /**
     * Starts empty, not null.
     */
    public static String lastMessage = "";
    public static int minPressureIndex;
    public static int slot1;
    public static int slot2;
}
