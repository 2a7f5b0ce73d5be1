/*
 * Holds the byte packets this app sends over BLE, plus helpers that build or send them. Fixed
 * commands are static arrays. Builder methods return a new array with caller bytes placed before
 * the closing 65. Send methods read the shared BtnMainActivity.bleConnection, do nothing when it
 * is null, and otherwise pass one or two packets to BleCommandSender.send in a fixed order.
 * buildSerialCommand also reads BleState.connected, so its output changes with that shared flag,
 * and buildFramedPacket computes its length byte instead of hard-coding it.
 */
package app.ble.protocol;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.ble.BleCommandSender;

import java.util.Arrays;

// Packets are framed as 80 ('P'), total length, command bytes, 65 ('A').
public class BleCommands {
    /**
     * Reads the shared connection into a local once, so the null check and both sends use the same
     * object even if the static field is reassigned meanwhile.
     */
    public static void applyActivationStateOne() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            // The state packet always precedes PACKET_336235, which is the second send in each of
            // the three applyActivationState methods.
            bleConn.send(PACKET_336232);
            bleConn.send(PACKET_336235);
        }
    }

    /**
     * Ten-byte frames, so byte 1 is 10. The four differ only from index 4 on, and being private
     * they are sent only by this class's methods.
     */
    private static final byte[] PACKET_336232 = {80, 10, 51, 98, 50, 1, 1, 1, 1, 65};
    /**
     * Sent first by applyActivationStateZero.
     */
    private static final byte[] PACKET_336233 = {80, 10, 51, 98, 51, 0, 0, 0, 0, 65};
    /**
     * Sent first by applyActivationStateTwo.
     */
    private static final byte[] PACKET_336234 = {80, 10, 51, 98, 52, 1, 0, 1, 0, 65};
    /**
     * The common second packet of every applyActivationState method.
     */
    private static final byte[] PACKET_336235 = {80, 10, 51, 98, 53, 1, 0, 0, 0, 65};


    /**
     * Byte 1 of every constant must equal its array length (5, 6 or 7 here). Adding or removing a
     * byte means updating it too.
     */
    // Corners: 1 front left, 2 rear left, 3 front right, 4 rear right (the bar order 1..4).
    public static final byte[] BASE_UP_1 = {80, 5, 49, 99, 65};
    /**
     * Each down packet's last command byte is one above its up packet's, as 100 here against 99
     * for BASE_UP_1; STOP alone uses 111.
     */
    public static final byte[] BASE_DOWN_1 = {80, 5, 49, 100, 65};
    public static final byte[] FRONT_ALL_UP = {80, 5, 49, 97, 65};
    public static final byte[] FRONT_ALL_DOWN = {80, 5, 49, 98, 65};
    public static final byte[] BASE_UP_3 = {80, 5, 49, 101, 65};
    public static final byte[] BASE_DOWN_3 = {80, 5, 49, 102, 65};
    /**
     * Corner 2 uses 105 and 106 while corner 3 uses 101 and 102, so the corner numbers do not
     * follow the byte order.
     */
    public static final byte[] BASE_UP_2 = {80, 5, 49, 105, 65};
    public static final byte[] BASE_DOWN_2 = {80, 5, 49, 106, 65};
    public static final byte[] REAR_ALL_UP = {80, 5, 49, 103, 65};
    public static final byte[] REAR_ALL_DOWN = {80, 5, 49, 104, 65};
    public static final byte[] BASE_UP_4 = {80, 5, 49, 107, 65};
    public static final byte[] BASE_DOWN_4 = {80, 5, 49, 108, 65};
    public static final byte[] STOP = {80, 5, 49, 111, 65};
    /**
     * The five modes differ only in the last command byte, 49 to 53 in step with the mode number;
     * MODE_CONFIRM and SAVE_MODE below follow the same run.
     */
    public static final byte[] PACKET_MODE_1 = {80, 6, 50, 49, 49, 65};
    public static final byte[] PACKET_MODE_2 = {80, 6, 50, 49, 50, 65};
    public static final byte[] PACKET_MODE_3 = {80, 6, 50, 49, 51, 65};
    public static final byte[] PACKET_MODE_4 = {80, 6, 50, 49, 52, 65};
    public static final byte[] PACKET_MODE_5 = {80, 6, 50, 49, 53, 65};
    /**
     * One extra command byte makes these seven bytes long, so byte 1 is 7 rather than 6.
     */
    public static final byte[] MODE_CONFIRM_1 = {80, 7, 50, 55, 49, 49, 65};
    public static final byte[] MODE_CONFIRM_2 = {80, 7, 50, 55, 49, 50, 65};
    public static final byte[] MODE_CONFIRM_3 = {80, 7, 50, 55, 49, 51, 65};
    public static final byte[] MODE_CONFIRM_4 = {80, 7, 50, 55, 49, 52, 65};
    public static final byte[] MODE_CONFIRM_5 = {80, 7, 50, 55, 49, 53, 65};
    /**
     * On and off pairs here and below end in 49 for on and 50 for off, as do RUN_MODEL, STOP_CARD,
     * LED, SEMI_AUTO and PUMP.
     */
    public static final byte[] AUTO_ON = {80, 6, 51, 100, 49, 65};
    public static final byte[] AUTO_OFF = {80, 6, 51, 100, 50, 65};
    public static final byte[] SAVE_MODE_1 = {80, 6, 50, 50, 49, 65};
    public static final byte[] SAVE_MODE_2 = {80, 6, 50, 50, 50, 65};
    public static final byte[] SAVE_MODE_3 = {80, 6, 50, 50, 51, 65};
    public static final byte[] SAVE_MODE_4 = {80, 6, 50, 50, 52, 65};
    public static final byte[] SAVE_MODE_5 = {80, 6, 50, 50, 53, 65};
    /**
     * -127 is the signed Java form of the unsigned byte 129. The four corners differ only in the
     * last command byte, 49 to 52.
     */
    public static final byte[] FRONT_LEFT = {80, 6, 51, -127, 49, 65};
    public static final byte[] FRONT_RIGHT = {80, 6, 51, -127, 50, 65};
    public static final byte[] REAR_LEFT = {80, 6, 51, -127, 51, 65};
    public static final byte[] REAR_RIGHT = {80, 6, 51, -127, 52, 65};
    /**
     * REFRESH_STATUS and QUERY_SERIAL differ only in the last command byte, 52 and 50.
     */
    public static final byte[] REFRESH_STATUS = {80, 6, 51, 127, 52, 65};
    public static final byte[] QUERY_SERIAL = {80, 6, 51, 127, 50, 65};
    public static final byte[] HANDSHAKE_GENERIC = {80, 6, 51, 98, 54, 65};
    /**
     * Within this class only queryVoltageProtection sends it, just as only sendAccessoryInit sends
     * ACCESSORY_INIT below.
     */
    private static final byte[] QUERY_VOLTAGE_PROTECTION = {80, 6, 51, 103, 50, 65};
    private static final byte[] ACCESSORY_INIT = {80, 6, 53, 101, 51, 65};
    public static final byte[] FIRST_REQUEST = {80, 6, 53, 111, 49, 65};
    public static final byte[] QUERY_SENSITIVITY = {80, 6, 51, 99, 49, 65};
    /**
     * The fixed packets of this 54 family come in pairs ending 49 and 50. The variant ending 51
     * carries a caller value and is built by methods such as buildPacket363433.
     * sendAccessoryPulseStart and sendAccessoryPulseEnd send this first pair.
     */
    public static final byte[] PACKET_363431 = {80, 6, 54, 52, 49, 65};
    public static final byte[] PACKET_363432 = {80, 6, 54, 52, 50, 65};
    public static final byte[] PACKET_363531 = {80, 6, 54, 53, 49, 65};
    public static final byte[] PACKET_363532 = {80, 6, 54, 53, 50, 65};
    public static final byte[] PACKET_363631 = {80, 6, 54, 54, 49, 65};
    public static final byte[] PACKET_363632 = {80, 6, 54, 54, 50, 65};
    public static final byte[] PACKET_363731 = {80, 6, 54, 55, 49, 65};

    public static final byte[] PACKET_363732 = {80, 6, 54, 55, 50, 65};
    public static final byte[] PACKET_363831 = {80, 6, 54, 56, 49, 65};
    public static final byte[] PACKET_363832 = {80, 6, 54, 56, 50, 65};
    public static final byte[] PACKET_363931 = {80, 6, 54, 57, 49, 65};
    public static final byte[] PACKET_363932 = {80, 6, 54, 57, 50, 65};
    public static final byte[] PACKET_364231 = {80, 6, 54, 66, 49, 65};
    public static final byte[] PACKET_364232 = {80, 6, 54, 66, 50, 65};
    public static final byte[] PACKET_364331 = {80, 6, 54, 67, 49, 65};
    public static final byte[] PACKET_364332 = {80, 6, 54, 67, 50, 65};
    /**
     * Only byte 4 differs among the SENS packets. Values above 127 are written as negative Java
     * bytes and go out as their unsigned value, e.g. -56 in SENS_LV1 is 200 and -7 in SENS_LV2_A3
     * is 249.
     */
    public static final byte[] SENS_LV5 = {80, 6, 51, 97, 5, 65};
    public static final byte[] SENS_LV4 = {80, 6, 51, 97, 20, 65};
    public static final byte[] SENS_LV4_A4 = {80, 6, 51, 97, 40, 65};
    public static final byte[] SENS_LV3 = {80, 6, 51, 97, 50, 65};
    public static final byte[] SENS_LV3_A4 = {80, 6, 51, 97, 85, 65};
    public static final byte[] SENS_LV3_A3 = {80, 6, 51, 97, -106, 65};
    public static final byte[] SENS_LV2 = {80, 6, 51, 97, 100, 65};
    public static final byte[] SENS_LV2_A4 = {80, 6, 51, 97, -51, 65};
    public static final byte[] SENS_LV2_A3 = {80, 6, 51, 97, -7, 65};
    public static final byte[] SENS_LV1 = {80, 6, 51, 97, -56, 65};
    public static final byte[] SENS_LV1_A4 = {80, 6, 51, 97, -12, 65};
    public static final byte[] SENS_LV1_A3 = {80, 6, 51, 97, -48, 65};
    public static final byte[] QUERY_SETTINGS = {80, 6, 54, 68, 52, 65};
    public static final byte[] ENTER_SETTINGS_PACKET = {80, 6, 54, 69, 50, 65};
    /**
     * RESTORE_BEGIN and RESTORE_END share 54, 69 with ENTER_SETTINGS_PACKET and differ only in the
     * last byte, 52 and 53.
     */
    public static final byte[] RESTORE_BEGIN = {80, 6, 54, 69, 52, 65};
    public static final byte[] RESTORE_END = {80, 6, 54, 69, 53, 65};
    /**
     * Shares 54, 71 with the SEMI_AUTO pair but ends in 51.
     */
    public static final byte[] QUERY_ADJUST_STATE = {80, 6, 54, 71, 51, 65};
    public static final byte[] SEMI_AUTO_OFF = {80, 6, 54, 71, 50, 65};
    public static final byte[] SEMI_AUTO_ON = {80, 6, 54, 71, 49, 65};
    public static final byte[] READ_SETTINGS_PACKET = {80, 6, 54, 70, 50, 65};
    /**
     * These pair with buildPacket364931 and buildPacket364A31, which share their first two command
     * bytes but end in 49 plus a value.
     */
    public static final byte[] PACKET_364932 = {80, 6, 54, 73, 50, 65};
    public static final byte[] PACKET_364A32 = {80, 6, 54, 74, 50, 65};
    /**
     * Five bytes with no trailing parameter byte, like QUERY_PRESSURE; -126 goes out as 130.
     */
    public static final byte[] QUERY_CHROMA = {80, 5, 51, -126, 65};
    /**
     * Same bytes as QUERY_SERIAL but a separate array, so == tells them apart while Arrays.equals
     * does not.
     */
    public static final byte[] PACKET_337F32_ALT = {80, 6, 51, 127, 50, 65};
    public static final byte[] QUERY_PRESSURE = {80, 5, 51, 102, 65};
    public static final byte[] RUN_MODEL_ON = {80, 6, 51, 104, 49, 65};
    public static final byte[] RUN_MODEL_OFF = {80, 6, 51, 104, 50, 65};
    public static final byte[] STOP_CARD_ON = {80, 6, 51, 105, 49, 65};
    public static final byte[] STOP_CARD_OFF = {80, 6, 51, 105, 50, 65};
    public static final byte[] RESET_ALIAS_PACKET = {80, 6, 53, 112, 50, 65};
    public static final byte[] CMD_HANDLE_VERSION_QUERY = {80, 6, 53, 113, 49, 65};
    public static final byte[] LED_ON = {80, 6, 51, 123, 49, 65};
    public static final byte[] LED_OFF = {80, 6, 51, 123, 50, 65};
    public static final byte[] QUERY_DEVICE_STATE = {80, 6, 51, 124, 49, 65};
    public static final byte[] QUERY_RGB = {80, 6, 51, 123, 51, 65};
    /**
     * Same bytes as QUERY_DEVICE_STATE, held in a distinct array.
     */
    public static final byte[] PACKET_337C31_ALT = {80, 6, 51, 124, 49, 65};
    public static final byte[] QUERY_ERRORS = {80, 6, 51, 124, 51, 65};
    /**
     * The four brightness levels differ only in the last command byte, 50 to 53.
     */
    public static final byte[] BRIGHTNESS_LOW = {80, 6, 51, 125, 50, 65};
    public static final byte[] BRIGHTNESS_MEDIUM = {80, 6, 51, 125, 51, 65};
    public static final byte[] BRIGHTNESS_HIGH = {80, 6, 51, 125, 52, 65};
    public static final byte[] BRIGHTNESS_MAX = {80, 6, 51, 125, 53, 65};
    public static final byte[] PUMP_START = {80, 6, 51, 126, 49, 65};
    public static final byte[] PUMP_STOP = {80, 6, 51, 126, 50, 65};
    /**
     * Shares 51, 126 with PUMP_START and PUMP_STOP, ending in 51.
     */
    public static final byte[] PRESSURE_MAX_REPLY = {80, 6, 51, 126, 51, 65};
    public static final byte[] HEARTBEAT = {80, 6, 53, 109, 49, 65};
    public static final byte[] QUERY_VERSION = {80, 6, 53, 107, 49, 65};

    /**
     * Returns a new 7-byte array on each call, so changing it affects no other packet. The value
     * sits at index 5, between the fixed command bytes and 65.
     */
    public static byte[] buildPacket364A31(byte value) {
        return new byte[]{80, 7, 54, 74, 49, value, 65};
    }

    /**
     * max goes to index 4 and min to index 5. Swapped arguments come out swapped, since nothing
     * here compares them.
     */
    public static byte[] buildPressureRangeCommand(byte max, byte min) {
        return new byte[]{80, 7, 51, 101, max, min, 65};
    }

    /**
     * An 8-byte frame with red, green and blue at indices 4 to 6. A channel above 127 must be
     * passed as a negative byte, e.g. (byte) 255 is -1.
     */
    public static byte[] buildColorCommand(byte red, byte green, byte blue) {
        return new byte[]{80, 8, 51, 122, red, green, blue, 65};
    }

    // The command bytes depend on BleState.connected.
    public static byte[] buildSerialCommand(byte first, byte second, byte third, byte fourth) {
        // Both branches give 10-byte frames with the four arguments at indices 5 to 8; only index
        // 3 changes. With arguments 1, 2, 3, 4 and connected true, the result is 80, 10, 51, 98,
        // 49, 1, 2, 3, 4, 65.
        if (BleState.connected) {
            return new byte[]{80, 10, 51, 98, 49, first, second, third, fourth, 65};
        } else {
            return new byte[]{80, 10, 51, 127, 49, first, second, third, fourth, 65};
        }
    }

    // Wraps the data between a fixed header and the 65 terminator; byte 1 is set to the total length.
    public static byte[] buildFramedPacket(byte[] dataBytes) {
        // The 8 at index 1 is a placeholder that is overwritten with the real length once the
        // packet is assembled.
        Byte[] header = {
                (byte) 80,
                (byte) 8,
                (byte) 53,
                (byte) 112,
                (byte) 49
        };

        // Each byte is boxed into Byte because concatArrays is generic, and Java generics cannot
        // take a primitive byte[]. A null dataBytes throws NullPointerException here.
        Byte[] dataPart = new Byte[dataBytes.length];
        for (int i = 0; i < dataBytes.length; i++) {
            dataPart[i] = dataBytes[i];
        }

        // Header, then data, then the 65 terminator: for 3 data bytes the array grows from 5 to 8
        // to 9 entries.
        Byte[] byteArray = concatArrays(header, dataPart);
        byteArray = concatArrays(byteArray, new Byte[]{65});
        // Sets the length byte from the final size: 3 data bytes give 9 and an empty array gives
        // 6. The cast keeps only the low 8 bits, so a total above 127 is stored as a negative
        // byte.
        byteArray[1] = (byte) byteArray.length;

        // Unboxes to byte[], the type every other packet here uses.
        byte[] result = new byte[byteArray.length];
        for (int i = 0; i < byteArray.length; i++) {
            result[i] = byteArray[i];
            // Prints each byte to standard output as a signed decimal while copying.
            System.out.println(result[i]);
        }

        return result;
    }

    private static <T> T[] concatArrays(T[] firstArray, T[] secondArray) {
        // Arrays.copyOf keeps firstArray's runtime type, so the result is a Byte[] of the combined
        // length. Its tail holds nulls until arraycopy fills it.
        T[] result = Arrays.copyOf(firstArray, firstArray.length + secondArray.length);
        System.arraycopy(secondArray, 0, result, firstArray.length, secondArray.length);
        return result;
    }

    /**
     * Same pattern as applyActivationStateOne, but the first packet is PACKET_336233, still followed by
     * PACKET_336235.
     */
    public static void applyActivationStateZero() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_336233);
            bleConn.send(PACKET_336235);
        }
    }

    /**
     * Same shape as buildPacket364A31, with 73 instead of 74 at index 3.
     */
    public static byte[] buildPacket364931(byte value) {
        return new byte[]{80, 7, 54, 73, 49, value, 65};
    }

    /**
     * Two caller bytes at indices 5 and 6 make this an 8-byte frame.
     */
    public static byte[] buildPacket364436(byte first, byte second) {
        return new byte[]{80, 8, 54, 68, 54, first, second, 65};
    }

    /**
     * Sends only ACCESSORY_INIT, with no follow-up packet. It does nothing when there is no
     * connection.
     */
    public static void sendAccessoryInit() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(ACCESSORY_INIT);
        }
    }

    // Accessory pulse, sent 6 s apart while the accessory is on and the device is not activated.
    public static void sendAccessoryPulseStart() {
        // Sends one packet per call and schedules nothing, so any repetition has to come from the
        // caller.
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_363431);
        }
    }

    /**
     * Counterpart of sendAccessoryPulseStart that sends PACKET_363432 instead; it also does
     * nothing without a connection.
     */
    public static void sendAccessoryPulseEnd() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_363432);
        }
    }

    /**
     * The value-carrying member of the 54, 69 group that holds ENTER_SETTINGS_PACKET and the
     * RESTORE packets.
     */
    public static byte[] buildPacket364531(byte value) {
        return new byte[]{80, 7, 54, 69, 49, value, 65};
    }

    /**
     * Single send of HANDSHAKE_GENERIC, skipped while bleConnection is null.
     */
    public static void afterActivated() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(HANDSHAKE_GENERIC);
        }
    }

    /**
     * The value-carrying sibling of READ_SETTINGS_PACKET, which shares 54, 70.
     */
    public static byte[] buildPacket364631(byte value) {
        return new byte[]{80, 7, 54, 70, 49, value, 65};
    }

    /**
     * Single send of QUERY_VOLTAGE_PROTECTION, skipped while bleConnection is null.
     */
    public static void queryVoltageProtection() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(QUERY_VOLTAGE_PROTECTION);
        }
    }

    /**
     * Unlike the buildPacket methods, this builds and sends in one step, and builds nothing when
     * there is no connection. It shares 51, 103 with QUERY_VOLTAGE_PROTECTION but ends in 49 plus
     * the value.
     */
    public static void setVoltageProtection(byte value) {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            byte[] cmd = new byte[]{80, 7, 51, 103, 49, value, 65};
            bleConn.send(cmd);
        }
    }

    /**
     * Same pattern as applyActivationStateOne, but it starts with PACKET_336234 and then sends
     * PACKET_336235.
     */
    public static void applyActivationStateTwo() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_336234);
            bleConn.send(PACKET_336235);
        }
    }

    /**
     * These eight builders differ only at index 3. Each returns a new 7-byte array with 51 at
     * index 4 and the value at index 5.
     */
    public static byte[] buildPacket364333(byte value) {
        return new byte[]{80, 7, 54, 67, 51, value, 65};
    }

    public static byte[] buildPacket364233(byte value) {
        return new byte[]{80, 7, 54, 66, 51, value, 65};
    }

    public static byte[] buildPacket363933(byte value) {
        return new byte[]{80, 7, 54, 57, 51, value, 65};
    }

    public static byte[] buildPacket363833(byte value) {
        return new byte[]{80, 7, 54, 56, 51, value, 65};
    }

    public static byte[] buildPacket363733(byte value) {
        return new byte[]{80, 7, 54, 55, 51, value, 65};
    }

    public static byte[] buildPacket363633(byte value) {
        return new byte[]{80, 7, 54, 54, 51, value, 65};
    }

    public static byte[] buildPacket363433(byte value) {
        return new byte[]{80, 7, 54, 52, 51, value, 65};
    }

    /**
     * The value-carrying partner of the fixed PACKET_363531 and PACKET_363532.
     */
    public static byte[] buildPacket363533(byte value) {
        return new byte[]{80, 7, 54, 53, 51, value, 65};
    }
}
