/*
 * Holds one string, set at construction and returned by getText.
 */
package app.geofence;

public class StringHolder {
    private String text;

    public StringHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
