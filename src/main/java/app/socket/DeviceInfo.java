/*
 * Holds a device's serial and name plus a fixed push source, and renders all three as one
 * brace-wrapped, single-quoted text; unset fields print as null.
 */
package app.socket;

public class DeviceInfo {

    /**
     * 设备SN
     */
    private String bleSN;
    /**
     * 设备名称
     */
    private String bleName;
    /**
     * 推送来源
     */
    private String pushFrom = "Android";

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setBleSN(String bleSN) {
        this.bleSN = bleSN;
    }

    @Override
    public String toString() {
        return "{bleSN:'" + bleSN + "', bleName:'" + bleName + "', pushFrom:'" + pushFrom + "'}";
    }
}
