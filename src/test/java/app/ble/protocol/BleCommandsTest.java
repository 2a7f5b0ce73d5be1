/*
 * Checks the frames in BleCommands. Every static byte-array field, found by reflection, must start
 * with 0x50, hold its own total length in byte 1 and end with 0x41. Each builder method must place
 * its arguments just before that end byte.
 */
package app.ble.protocol;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The frame rules the controller relies on: 'P', length, command, 'A'. */
public class BleCommandsTest {

    @Test
    public void everyFrameStartsWithPEndsWithAAndCarriesItsLength() throws IllegalAccessException {
        for (Field f : BleCommands.class.getDeclaredFields()) {
            if (f.getType() == byte[].class && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                byte[] frame = (byte[]) f.get(null);
                assertEquals(f.getName(), 0x50, frame[0]);
                // Byte 1 counts the whole frame, both end marks included, so a 7-byte frame holds
                // 7 there.
                assertEquals(f.getName(), frame.length, frame[1]);
                assertEquals(f.getName(), 0x41, frame[frame.length - 1]);
            }
        }
    }

    @Test
    public void buildersPutTheirValuesBeforeTheEndAndCountThem() {
        assertArrayEquals(new byte[]{0x50, 7, 0x33, 0x65, 110, 98, 0x41}, BleCommands.buildPressureRangeCommand((byte) 110, (byte) 98));
        assertArrayEquals(new byte[]{0x50, 8, 0x33, 0x7A, 1, 0, (byte) 255, 0x41},
                BleCommands.buildColorCommand((byte) 1, (byte) 0, (byte) 255));
        // The serial builder's bytes depend on BleState.connected: with false the frame carries
        // 0x7F then 0x31, and with true index 3 is 0x62. The flag is therefore set before each
        // call and set back to false afterwards.
        BleState.connected = false;
        assertArrayEquals(new byte[]{0x50, 10, 0x33, 0x7F, 0x31, 0x20, 0x26, 0x12, 0x17, 0x41},
                BleCommands.buildSerialCommand((byte) 0x20, (byte) 0x26, (byte) 0x12, (byte) 0x17));
        BleState.connected = true;
        assertEquals(0x62, BleCommands.buildSerialCommand((byte) 0, (byte) 0, (byte) 0, (byte) 0)[3]);
        BleState.connected = false;
        byte[] alias = BleCommands.buildFramedPacket("Car".getBytes());
        assertArrayEquals(new byte[]{0x50, 9, 0x35, 0x70, 0x31, 'C', 'a', 'r', 0x41}, alias);
    }
}
