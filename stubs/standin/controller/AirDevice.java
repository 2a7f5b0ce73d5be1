// Stands in for the air-suspension controller (its firmware): the device state and its answer to each
// frame the programs write (0x50, length, command bytes, 0x41). Every reply is built from the state.
// The Bluetooth side is AirController.
package standin.controller;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AirDevice {
    /** Raw height range of a corner sensor; 0 and 255 mean "no sensor signal". */
    public static final int LOWEST = 26, HIGHEST = 232, STEP = 8;
    /** Period of step(): the device moves, pumps and reports its status this often. */
    public static final int TICK_MS = 500;

    /** Raw corner heights, front-left, front-right, rear-left, rear-right (the frames' byte order 5..8). */
    public final int[] heights = {129, 129, 129, 129};
    /** Raw tank pressure (psi = (raw / 254.49 - 0.1) * 145 / 0.32). */
    public int pressure = 105;
    /** Stored heights of modes 1..5 (4 = up, 5 = down); null = not saved. */
    public final int[][] modeHeights = {
            {100, 100, 100, 100}, {129, 129, 129, 129}, {160, 160, 160, 160},
            {200, 200, 200, 200}, {60, 60, 60, 60}};
    public int mode;
    public boolean auto;
    /** Raw sensitivity value, as set by 33 61 v. */
    public int sensitivity = 0x32;
    public final int[] colour = {0, 255, 0};
    public final int[] colour2 = {0, 255, 0};
    /** LED colour mode 48..51 (33 83 33 mode ...). */
    public int chroma = 48;
    public boolean ledOn = true;
    /** Brightness level 0x31..0x35. */
    public int brightness = 0x35;
    public int pressureMax = 110, pressureMin = 98;
    /** Battery voltage and its protection threshold (0 = off), raw: 0xD1 = 12 V ... 0xFD = 14.5 V. */
    public int battery = 0xDB, voltageProtect = 0xD1;
    public boolean ignitionStart, ignitionEnd, semiAuto = true;
    public boolean pump;
    public int pumpTicks;
    public final byte[] serial = {0x20, 0x26, 0x12, 0x17};
    public String name;
    public int firmware = 0xA4;
    public final byte[] handleVersion = {0x11, 0x20};
    /** The activation accessory is present; it reports activation state 0 (not activated) unless a test sets it. */
    public boolean accessory = true;
    /** Byte 0 of the pairing characteristic: the controller accepts a new phone. */
    public boolean pairing;
    /** For tests only: takes every frame but answers none and acts on none (its status still flows). Default off. */
    public boolean mute;

    private final String factoryName;
    private int activation;
    private final int[] moving = new int[4];
    private int[] target;

    public AirDevice(String name) {
        this.name = name;
        this.factoryName = name;
    }

    /** For tests only: the activation state the accessory reports (0 = not activated, 1 = activated, 2, 3). */
    public synchronized void setActivated(int state) {
        activation = state;
    }

    public synchronized int getActivated() {
        return activation;
    }

    /**
     * Handles one received frame and returns the frames the device answers with. A frame it has no meaning for
     * is taken (the GATT write succeeds), changes nothing and gets no answer.
     */
    public synchronized List<byte[]> receive(byte[] f) {
        List<byte[]> out = new ArrayList<>();
        if (mute || f == null || f.length < 4 || f[0] != 0x50 || f[f.length - 1] != 0x41) {
            return out;
        }
        int cmd = f.length > 4 ? f[3] & 0xff : 0;
        int sub = f.length > 5 ? f[4] & 0xff : 0;
        switch (f[2]) {
            case 0x31:
                manual(cmd);
                break;
            case 0x32:
                group32(cmd, sub, f, out);
                break;
            case 0x33:
                group33(cmd, sub, f, out);
                break;
            case 0x35:
                group35(cmd, sub, f, out);
                break;
            case 0x36:
                if (cmd == 0x47) {
                    if (sub == 0x31 || sub == 0x32) semiAuto = sub == 0x31;
                    out.add(frame(0x36, 0x47, 0x34, semiAuto ? 0 : 1));
                } else {
                    // Test frames: reported back as a 36 40 test reply, nothing changes.
                    int[] echo = new int[f.length - 4];
                    for (int i = 0; i < echo.length; i++) echo[i] = f[3 + i];
                    out.add(frame(0x36, 0x40, echo));
                }
                break;
        }
        return out;
    }

    private void manual(int cmd) {
        mode = 0;
        target = null;
        Arrays.fill(moving, 0);
        int[][] corners = {{0, 1}, {0}, {1}, {2, 3}, {2}, {3}};
        if (cmd >= 0x61 && cmd <= 0x6C) {
            int action = cmd - 0x61;
            for (int i : corners[action / 2]) moving[i] = action % 2 == 0 ? 1 : -1;
        } else if (cmd == 0x6D || cmd == 0x6E) {
            Arrays.fill(moving, cmd == 0x6D ? 1 : -1);
        }
        move();
    }

    private void group32(int cmd, int sub, byte[] f, List<byte[]> out) {
        if (cmd == 0x31 || cmd == 0x32) {
            int n = sub - 0x30;
            if (n < 1 || n > 5) {
                out.add(ack(false));
            } else if (cmd == 0x31) {
                // Mode button: drive to the stored heights of mode n.
                if (modeHeights[n - 1] == null) {
                    out.add(ack(false));
                } else {
                    mode = n;
                    Arrays.fill(moving, 0);
                    target = modeHeights[n - 1].clone();
                    out.add(ack(true));
                }
            } else {
                // Save: store the current heights as mode n; refused while a sensor gives no signal.
                boolean ok = true;
                for (int h : heights) ok &= !missing(h);
                if (ok) modeHeights[n - 1] = heights.clone();
                out.add(ack(ok));
            }
        } else if (cmd == 0x37 && f.length > 6) {
            int n = (f[5] & 0xff) - 0x30;
            if (n < 1 || n > 5 || modeHeights[n - 1] == null) {
                out.add(ack(false));
            } else {
                int[] h = modeHeights[n - 1];
                out.add(frame(0x32, 0x37, 0x30 + n, h[0], h[1], h[2], h[3]));
            }
        } else if (cmd == 0x36) {
            out.add(status());
        }
    }

    private void group33(int cmd, int sub, byte[] f, List<byte[]> out) {
        switch (cmd) {
            case 0x61:
            case 0x63:
                if (cmd == 0x61 && f.length >= 6) sensitivity = sub;
                out.add(frame(0x33, 0x63, 0x32, sensitivity));
                return;
            case 0x62:
                if (sub == 0x31 && f.length >= 10) {
                    System.arraycopy(f, 5, serial, 0, 4);
                    out.add(ack(true));
                } else if (sub == 0x36 && accessory) {
                    out.add(accessoryReport());
                }
                // The other 33 62 frames (activation) change nothing: only a test sets activation.
                return;
            case 0x64:
                // Auto levelling holds the heights of the current mode.
                auto = sub == 0x31;
                if (auto && mode > 0 && modeHeights[mode - 1] != null) target = modeHeights[mode - 1].clone();
                out.add(status());
                return;
            case 0x65:
            case 0x66:
                // The two bytes of 33 65 are the ends of the range; the reply gives high, low.
                if (cmd == 0x65 && f.length >= 7) {
                    pressureMin = Math.min(sub, f[5] & 0xff);
                    pressureMax = Math.max(sub, f[5] & 0xff);
                }
                out.add(frame(0x33, 0x66, pressureMax, pressureMin));
                return;
            case 0x67:
                if (sub == 0x31 && f.length >= 7) voltageProtect = f[5] & 0xff;
                out.add(frame(0x33, 0x67, 0x33, voltageProtect));
                return;
            case 0x68:
            case 0x69:
                if (cmd == 0x68) ignitionStart = sub == 0x31;
                else ignitionEnd = sub == 0x31;
                out.add(ledReport());
                return;
            case 0x7A:
                if (f.length >= 8) {
                    for (int i = 0; i < 3; i++) colour[i] = f[4 + i] & 0xff;
                    chroma = 48;
                }
                out.add(colourReport());
                return;
            case 0x7B:
                if (sub == 0x31 || sub == 0x32) {
                    ledOn = sub == 0x31;
                    out.add(ledReport());
                } else {
                    out.add(colourReport());
                }
                return;
            case 0x7C:
                out.add(sub == 0x33 ? errorReport() : ledReport());
                return;
            case 0x7D:
                if (sub >= 0x31 && sub <= 0x35) brightness = sub;
                out.add(ledReport());
                return;
            case 0x7E:
                if (sub == 0x31 && pressure >= pressureMax) {
                    out.add(frame(0x33, 0x7E, 0x33));
                } else if (sub == 0x31 || sub == 0x32) {
                    pump = sub == 0x31;
                    pumpTicks = 0;
                    out.add(frame(0x35, 0x67, pump ? 0x31 : 0x32));
                }
                return;
            case 0x7F:
                if (sub == 0x31 && f.length >= 10) {
                    System.arraycopy(f, 5, serial, 0, 4);
                    out.add(ack(true));
                } else if (sub == 0x32) {
                    out.add(frame(0x33, 0x7F, 0x33, serial[0], serial[1], serial[2], serial[3]));
                }
                return;
            case 0x82:
            case 0x83:
                if (cmd == 0x83 && sub == 0x33 && f.length >= 13) {
                    chroma = f[5] & 0xff;
                    for (int i = 0; i < 3; i++) {
                        colour[i] = f[6 + i] & 0xff;
                        colour2[i] = f[9 + i] & 0xff;
                    }
                }
                out.add(frame(0x33, 0x83, 0x32, chroma - 47, colour[0], colour[1], colour[2],
                        colour2[0], colour2[1], colour2[2]));
        }
    }

    private void group35(int cmd, int sub, byte[] f, List<byte[]> out) {
        switch (cmd) {
            case 0x6F:
                // The phone reports itself paired: pairing mode ends.
                pairing = false;
                return;
            case 0x6B:
                out.add(frame(0x35, 0x6B, 0x32, firmware));
                return;
            case 0x71:
                out.add(frame(0x35, 0x71, 0x32, handleVersion[0], handleVersion[1]));
                return;
            case 0x6D:
                boolean low = voltageProtect != 0 && battery < voltageProtect;
                out.add(low ? frame(0x34, 0x65, 0x32, 1) : frame(0x35, 0x6C, 0x31));
                return;
            case 0x65:
                out.add(frame(0x35, 0x65, accessory ? 0x31 : 0x32));
                return;
            case 0x70:
                if (sub == 0x31 && f.length > 6) name = new String(f, 5, f.length - 6, StandardCharsets.UTF_8);
                else if (sub == 0x32) name = factoryName;
                out.add(ack(true));
        }
    }

    /** One period of the device's own work: moves the corners, runs the pump. Returns the frames it reports. */
    public synchronized List<byte[]> step() {
        List<byte[]> out = new ArrayList<>();
        move();
        if (!pump && pressure < pressureMin) {
            pump = true;
            out.add(frame(0x35, 0x67, 0x31));
        }
        if (pump) {
            pressure = Math.min(pressureMax, pressure + 3);
            pumpTicks++;
            if (pressure >= pressureMax) {
                pump = false;
                pumpTicks = 0;
                out.add(frame(0x35, 0x67, 0x32));
            }
        }
        out.add(status());
        return out;
    }

    private void move() {
        boolean reached = true;
        for (int i = 0; i < 4; i++) {
            int h = heights[i];
            if (missing(h)) continue;
            int d = moving[i] * STEP;
            if (target != null && moving[i] == 0) d = Math.max(-STEP, Math.min(STEP, target[i] - h));
            if (d > 0 && pressure <= 0) d = 0;
            if (d > 0) pressure--;
            heights[i] = Math.max(LOWEST, Math.min(HIGHEST, h + d));
            if (target != null && heights[i] != target[i]) reached = false;
        }
        // Auto levelling keeps holding the mode's heights; otherwise the drive ends at the target.
        if (target != null && reached && !auto) target = null;
    }

    private static boolean missing(int h) {
        return h == 0 || h == 255;
    }

    /** Status 32 36: pressure, heights FL, FR, RL, RR, mode, auto flag, sensitivity. */
    public synchronized byte[] status() {
        return frame(0x32, 0x36, pressure, heights[0], heights[1], heights[2], heights[3], mode, auto ? 1 : 0,
                sensitivity);
    }

    private byte[] accessoryReport() {
        return frame(0x33, 0x62, 0x37, serial[0], serial[1], serial[2], serial[3], activation);
    }

    /** 33 7C 32: ignition start/end, sensitivity, LED channel flags, LED on, brightness, modes 4/5 unsaved. */
    private byte[] ledReport() {
        return frame(0x33, 0x7C, 0x32, ignitionStart ? 1 : 0, ignitionEnd ? 1 : 0, sensitivity,
                colour[0] > 0 ? 1 : 0, colour[1] > 0 ? 1 : 0, colour[2] > 0 ? 1 : 0, ledOn ? 1 : 0, brightness,
                modeHeights[3] == null ? 1 : 0, modeHeights[4] == null ? 1 : 0);
    }

    private byte[] colourReport() {
        return frame(0x33, 0x7B, 0x34, colour[0], colour[1], colour[2], ledOn ? 1 : 0, brightness);
    }

    /** 33 7C 34: sensor errors FL, FR, RL, RR, pressure; modes 1..5 unsaved; pump running; pump over 15 min. */
    private byte[] errorReport() {
        int[] v = new int[13];
        v[0] = 0x34;
        for (int i = 0; i < 4; i++) v[1 + i] = missing(heights[i]) ? 1 : 0;
        v[5] = pressure == 0 ? 1 : 0;
        for (int i = 0; i < 5; i++) v[6 + i] = modeHeights[i] == null ? 1 : 0;
        v[11] = pump ? 1 : 0;
        v[12] = pump && pumpTicks * TICK_MS > 15 * 60 * 1000 ? 1 : 0;
        return frame(0x33, 0x7C, v);
    }

    private static byte[] ack(boolean ok) {
        return frame(0x35, 0x6A, ok ? 0x31 : 0x32);
    }

    /** 0x50, length, the bytes, 0x41. */
    static byte[] frame(int group, int cmd, int... data) {
        byte[] f = new byte[data.length + 5];
        f[0] = 0x50;
        f[1] = (byte) f.length;
        f[2] = (byte) group;
        f[3] = (byte) cmd;
        for (int i = 0; i < data.length; i++) f[4 + i] = (byte) data[i];
        f[f.length - 1] = 0x41;
        return f;
    }
}
