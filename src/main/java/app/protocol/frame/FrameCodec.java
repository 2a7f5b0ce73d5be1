package app.protocol.frame;

import android.graphics.Color;

import app.ble.protocol.BleCommands;

public class FrameCodec {
    public static final int[] palette = new int[]{
            Color.rgb(255, 0, 165),
            Color.rgb(255, 0, 55),
            Color.rgb(240, 137, 56),
            Color.rgb(192, 210, 68),
            Color.rgb(6, 255, 129),
            Color.rgb(0, 255, 151),
            Color.rgb(0, 248, 207),
            Color.rgb(0, 187, 248),
            Color.rgb(0, 73, 255),
            Color.rgb(0, 0, 167),
            Color.rgb(182, 0, 255),
            Color.rgb(220, 0, 25),
            Color.rgb(250, 250, 250)
    };
    /**
     * Starting mode before any mode has been chosen; buildFrame treats -1 the same as 48.
     */
    public static int defaultMode = -1; //初始功能码为-1

	/**
	 * Returns a new array on each call, so callers may change the bytes without affecting other
	 * callers.
	 */
	public static byte[] getHeader(){
		return new byte[]{0x50,0x07,0x33,(byte)0x83,0x31,0x3F,0x41};
    }

    /**
     * Only modes -1, 48, 49, 50 and 51 produce bytes; any other mode returns an empty array, not
     * null. A null secondColor falls back to frame, so both colour groups become the same.
     */
    public static byte[] buildFrame(int mode, byte[] frame, byte[] secondColor) {
        byte[] header = new byte[]{0x50, 0x0D, 0x33, (byte) 0x83, 0x33, (byte) mode};
        byte[] tail = new byte[]{0x41};
        if (secondColor == null) {
            secondColor = frame;
        }
        byte[] data = new byte[0];
        switch (mode) {
            case -1:
            case 48:
                // Only the first three bytes of frame are read, so frame must hold at least 3
                // bytes here.
                data = BleCommands.buildColorCommand(frame[0], frame[1], frame[2]);
                break;
            case 49:
            case 50:
            case 51:
                if (mode == 51) {
                    //模式51时两组颜色都置零
                    frame = new byte[]{0x00, 0x00, 0x00};
                    secondColor = new byte[]{0x00, 0x00, 0x00};
                }
                //模式49时第二组颜色固定为白色,其他情况下为传入颜色
                if (mode == 49) {
                    secondColor = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                }

                // Layout is the 6-byte header, frame, secondColor, then the 0x41 tail. With two 3-byte
                // colours that is 6 + 3 + 3 + 1 = 13 bytes.
                data = new byte[header.length + frame.length + secondColor.length + tail.length];
                System.arraycopy(header, 0, data, 0, header.length);
                System.arraycopy(frame, 0, data, header.length, frame.length);
                System.arraycopy(secondColor, 0, data, header.length + frame.length, secondColor.length);
                System.arraycopy(tail, 0, data, header.length + frame.length + secondColor.length, tail.length);
                break;
			// Unknown modes keep the empty data array.
			default:
				break;
        }
        return data;
    }

}
