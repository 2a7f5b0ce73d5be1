/*
 * Holds a byte array; getData returns the stored reference, not a copy.
 */
package app.geofence;

public class BytesHolder {
    private byte[] data;

    public BytesHolder(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
