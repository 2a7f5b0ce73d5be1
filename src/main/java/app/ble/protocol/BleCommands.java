package app.ble.protocol;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.ble.BleCommandSender;

import java.util.Arrays;

// Packets are framed as 80 ('P'), total length, command bytes, 65 ('A').
public class BleCommands {
    /**
     * Sends PACKET_336232 and then PACKET_336235. Nothing is sent while
     * BtnMainActivity.bleConnection is null.
     */
    public static void sendPacket336232() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_336232);
            BtnMainActivity.bleConnection.send(PACKET_336235);
        }
    }

    /**
     * Ten-byte packets with four data bytes after the command bytes. Each send method sends
     * PACKET_336235 after the other three.
     */
    private static final byte[] PACKET_336232 = {80, 10, 51, 98, 50, 1, 1, 1, 1, 65};
    private static final byte[] PACKET_336233 = {80, 10, 51, 98, 51, 0, 0, 0, 0, 65};
    private static final byte[] PACKET_336234 = {80, 10, 51, 98, 52, 1, 0, 1, 0, 65};
    private static final byte[] PACKET_336235 = {80, 10, 51, 98, 53, 1, 0, 0, 0, 65};


    /**
     * Byte 1 of every constant must equal its array length (5, 6 or 7 here). Adding or removing a
     * byte means updating it too.
     */
    public static final byte[] PACKET_3163 = {80, 5, 49, 99, 65};
    public static final byte[] PACKET_3164 = {80, 5, 49, 100, 65};
    public static final byte[] PACKET_3161 = {80, 5, 49, 97, 65};
    public static final byte[] PACKET_3162 = {80, 5, 49, 98, 65};
    public static final byte[] PACKET_3165 = {80, 5, 49, 101, 65};
    public static final byte[] PACKET_3166 = {80, 5, 49, 102, 65};
    public static final byte[] PACKET_3169 = {80, 5, 49, 105, 65};
    public static final byte[] PACKET_316A = {80, 5, 49, 106, 65};
    public static final byte[] PACKET_3167 = {80, 5, 49, 103, 65};
    public static final byte[] PACKET_3168 = {80, 5, 49, 104, 65};
    public static final byte[] PACKET_316B = {80, 5, 49, 107, 65};
    public static final byte[] PACKET_316C = {80, 5, 49, 108, 65};
    public static final byte[] PACKET_316F = {80, 5, 49, 111, 65};
    public static final byte[] PACKET_323131 = {80, 6, 50, 49, 49, 65};
    public static final byte[] PACKET_323132 = {80, 6, 50, 49, 50, 65};
    public static final byte[] PACKET_323133 = {80, 6, 50, 49, 51, 65};
    public static final byte[] PACKET_323134 = {80, 6, 50, 49, 52, 65};
    public static final byte[] PACKET_323135 = {80, 6, 50, 49, 53, 65};
    public static final byte[] PACKET_32373131 = {80, 7, 50, 55, 49, 49, 65};
    public static final byte[] PACKET_32373132 = {80, 7, 50, 55, 49, 50, 65};
    public static final byte[] PACKET_32373133 = {80, 7, 50, 55, 49, 51, 65};
    public static final byte[] PACKET_32373134 = {80, 7, 50, 55, 49, 52, 65};
    public static final byte[] PACKET_32373135 = {80, 7, 50, 55, 49, 53, 65};
    public static final byte[] PACKET_336431 = {80, 6, 51, 100, 49, 65};
    public static final byte[] PACKET_336432 = {80, 6, 51, 100, 50, 65};
    public static final byte[] PACKET_323231 = {80, 6, 50, 50, 49, 65};
    public static final byte[] PACKET_323232 = {80, 6, 50, 50, 50, 65};
    public static final byte[] PACKET_323233 = {80, 6, 50, 50, 51, 65};
    public static final byte[] PACKET_323234 = {80, 6, 50, 50, 52, 65};
    public static final byte[] PACKET_323235 = {80, 6, 50, 50, 53, 65};
    /**
     * Java bytes are signed, so wire values above 127 are written here as negative literals.
     */
    public static final byte[] PACKET_338131 = {80, 6, 51, -127, 49, 65};
    public static final byte[] PACKET_338132 = {80, 6, 51, -127, 50, 65};
    public static final byte[] PACKET_338133 = {80, 6, 51, -127, 51, 65};
    public static final byte[] PACKET_338134 = {80, 6, 51, -127, 52, 65};
    public static final byte[] PACKET_337F34 = {80, 6, 51, 127, 52, 65};
    public static final byte[] PACKET_337F32 = {80, 6, 51, 127, 50, 65};
    public static final byte[] PACKET_336236 = {80, 6, 51, 98, 54, 65};
    private static final byte[] PACKET_336732 = {80, 6, 51, 103, 50, 65};
    private static final byte[] PACKET_356533 = {80, 6, 53, 101, 51, 65};
    public static final byte[] PACKET_356F31 = {80, 6, 53, 111, 49, 65};
    public static final byte[] PACKET_336331 = {80, 6, 51, 99, 49, 65};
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
    public static final byte[] PACKET_336105 = {80, 6, 51, 97, 5, 65};
    public static final byte[] PACKET_336114 = {80, 6, 51, 97, 20, 65};
    public static final byte[] PACKET_336128 = {80, 6, 51, 97, 40, 65};
    public static final byte[] PACKET_336132 = {80, 6, 51, 97, 50, 65};
    public static final byte[] PACKET_336155 = {80, 6, 51, 97, 85, 65};
    public static final byte[] PACKET_336196 = {80, 6, 51, 97, -106, 65};
    public static final byte[] PACKET_336164 = {80, 6, 51, 97, 100, 65};
    public static final byte[] PACKET_3361CD = {80, 6, 51, 97, -51, 65};
    public static final byte[] PACKET_3361F9 = {80, 6, 51, 97, -7, 65};
    public static final byte[] PACKET_3361C8 = {80, 6, 51, 97, -56, 65};
    public static final byte[] PACKET_3361F4 = {80, 6, 51, 97, -12, 65};
    public static final byte[] PACKET_3361D0 = {80, 6, 51, 97, -48, 65};
    public static final byte[] PACKET_364434 = {80, 6, 54, 68, 52, 65};
    public static final byte[] PACKET_364532 = {80, 6, 54, 69, 50, 65};
    public static final byte[] PACKET_364534 = {80, 6, 54, 69, 52, 65};
    public static final byte[] PACKET_364535 = {80, 6, 54, 69, 53, 65};
    public static final byte[] PACKET_364733 = {80, 6, 54, 71, 51, 65};
    public static final byte[] PACKET_364732 = {80, 6, 54, 71, 50, 65};
    public static final byte[] PACKET_364731 = {80, 6, 54, 71, 49, 65};
    public static final byte[] PACKET_364632 = {80, 6, 54, 70, 50, 65};
    public static final byte[] PACKET_364932 = {80, 6, 54, 73, 50, 65};
    public static final byte[] PACKET_364A32 = {80, 6, 54, 74, 50, 65};
    public static final byte[] PACKET_3382 = {80, 5, 51, -126, 65};
    public static final byte[] PACKET_337F32_ALT = {80, 6, 51, 127, 50, 65};
    public static final byte[] PACKET_3366 = {80, 5, 51, 102, 65};
    public static final byte[] PACKET_336831 = {80, 6, 51, 104, 49, 65};
    public static final byte[] PACKET_336832 = {80, 6, 51, 104, 50, 65};
    public static final byte[] PACKET_336931 = {80, 6, 51, 105, 49, 65};
    public static final byte[] PACKET_336932 = {80, 6, 51, 105, 50, 65};
    public static final byte[] PACKET_357032 = {80, 6, 53, 112, 50, 65};
    public static final byte[] PACKET_357131 = {80, 6, 53, 113, 49, 65};
    public static final byte[] PACKET_337B31 = {80, 6, 51, 123, 49, 65};
    public static final byte[] PACKET_337B32 = {80, 6, 51, 123, 50, 65};
    public static final byte[] PACKET_337C31 = {80, 6, 51, 124, 49, 65};
    public static final byte[] PACKET_337B33 = {80, 6, 51, 123, 51, 65};
    public static final byte[] PACKET_337C31_ALT = {80, 6, 51, 124, 49, 65};
    public static final byte[] PACKET_337C33 = {80, 6, 51, 124, 51, 65};
    public static final byte[] PACKET_337D32 = {80, 6, 51, 125, 50, 65};
    public static final byte[] PACKET_337D33 = {80, 6, 51, 125, 51, 65};
    public static final byte[] PACKET_337D34 = {80, 6, 51, 125, 52, 65};
    public static final byte[] PACKET_337D35 = {80, 6, 51, 125, 53, 65};
    public static final byte[] PACKET_337E31 = {80, 6, 51, 126, 49, 65};
    public static final byte[] PACKET_337E32 = {80, 6, 51, 126, 50, 65};
    public static final byte[] PACKET_337E33 = {80, 6, 51, 126, 51, 65};
    public static final byte[] PACKET_356D31 = {80, 6, 53, 109, 49, 65};
    public static final byte[] PACKET_356B31 = {80, 6, 53, 107, 49, 65};

    /**
     * Always seven bytes: 80, 7, three command bytes, value, 65. Byte 1 is fixed at 7, so exactly
     * one value byte fits.
     */
    public static byte[] buildPacket364A31(byte value) {
        return new byte[]{80, 7, 54, 74, 49, value, 65};
    }

    /**
     * Both values go just before the terminator, giving seven bytes in total.
     */
    public static byte[] buildPacket3365(byte first, byte second) {
        return new byte[]{80, 7, 51, 101, first, second, 65};
    }

    /**
     * Three values make eight bytes, so byte 1 is 8.
     */
    public static byte[] buildPacket337A(byte first, byte second, byte third) {
        return new byte[]{80, 8, 51, 122, first, second, third, 65};
    }

    // The command bytes depend on BleState.connected.
    public static byte[] buildFourBytePacket(byte first, byte second, byte third, byte fourth) {
        // Both branches give ten bytes. Only the command byte after 51 differs: 98 when
        // BleState.connected is true, 127 otherwise.
        if (BleState.connected) {
            return new byte[]{80, 10, 51, 98, 49, first, second, third, fourth, 65};
        } else {
            return new byte[]{80, 10, 51, 127, 49, first, second, third, fourth, 65};
        }
    }

    // Wraps the data between a fixed header and the 65 terminator; byte 1 is set to the total length.
    public static byte[] buildFramedPacket(byte[] dataBytes) {
        // The 8 in the header is replaced once the total length is known.
        Byte[] header = {
                (byte) 80,
                (byte) 8,
                (byte) 53,
                (byte) 112,
                (byte) 49
        };

        // The data is boxed to Byte[] so the generic concatArrays can take it, since a primitive
        // byte[] cannot bind to T[]. A null dataBytes throws NullPointerException here.
        Byte[] dataPart = new Byte[dataBytes.length];
        for (int i = 0; i < dataBytes.length; i++) {
            dataPart[i] = dataBytes[i];
        }

        Byte[] byteArray = concatArrays(header, dataPart);
        byteArray = concatArrays(byteArray, new Byte[]{65});
        // Length is header plus data plus terminator. For example, 3 data bytes give 5 + 3 + 1 =
        // 9. The (byte) cast wraps totals above 127 to negative values.
        byteArray[1] = (byte) byteArray.length;

        byte[] result = new byte[byteArray.length];
        for (int i = 0; i < byteArray.length; i++) {
            result[i] = byteArray[i];
            // Every byte is also printed to standard output, one per line.
            System.out.println(result[i]);
        }

        return result;
    }

    /**
     * Returns a new array holding firstArray followed by secondArray, and leaves both inputs
     * unchanged. Arrays.copyOf gives the result the runtime component type of firstArray.
     */
    private static <T> T[] concatArrays(T[] firstArray, T[] secondArray) {
        T[] result = Arrays.copyOf(firstArray, firstArray.length + secondArray.length);
        System.arraycopy(secondArray, 0, result, firstArray.length, secondArray.length);
        return result;
    }

    /**
     * Same pattern as sendPacket336232, but the first packet is PACKET_336233, still followed by
     * PACKET_336235.
     */
    public static void sendPacket336233() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_336233);
            BtnMainActivity.bleConnection.send(PACKET_336235);
        }
    }

    /**
     * Seven bytes, with the value just before the 65 terminator.
     */
    public static byte[] buildPacket364931(byte value) {
        return new byte[]{80, 7, 54, 73, 49, value, 65};
    }

    /**
     * Two values make eight bytes, so byte 1 is 8.
     */
    public static byte[] buildPacket364436(byte first, byte second) {
        return new byte[]{80, 8, 54, 68, 54, first, second, 65};
    }

    /**
     * Sends only PACKET_356533, with no follow-up packet. It does nothing when there is no
     * connection.
     */
    public static void sendPacket356533() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_356533);
        }
    }

    public static byte[] buildPacket364531(byte value) {
        return new byte[]{80, 7, 54, 69, 49, value, 65};
    }

    /**
     * Single send of PACKET_336236, skipped while bleConnection is null.
     */
    public static void sendPacket336236() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_336236);
        }
    }

    public static byte[] buildPacket364631(byte value) {
        return new byte[]{80, 7, 54, 70, 49, value, 65};
    }

    /**
     * Single send of PACKET_336732, skipped while bleConnection is null.
     */
    public static void sendPacket336732() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_336732);
        }
    }

    /**
     * A new seven-byte array is built on each call, with the value before the terminator. It is
     * never built when there is no connection.
     */
    public static void sendPacket336731(byte value) {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            byte[] cmd = new byte[]{80, 7, 51, 103, 49, value, 65};
            bleConn.send(cmd);
        }
    }

    /**
     * Same pattern as sendPacket336232, but it starts with PACKET_336234 and then sends
     * PACKET_336235.
     */
    public static void sendPacket336234() {
        BleCommandSender bleConn = BtnMainActivity.bleConnection;
        if (bleConn != null) {
            bleConn.send(PACKET_336234);
            BtnMainActivity.bleConnection.send(PACKET_336235);
        }
    }

    /**
     * This and the builders below share the seven-byte layout of buildPacket364A31 and differ only
     * in the command bytes.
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

    public static byte[] buildPacket363533(byte value) {
        return new byte[]{80, 7, 54, 53, 51, value, 65};
    }
}
