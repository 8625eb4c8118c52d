/*
 * A plain holder for one string key and its string value; both fields start null.
 */
package quarevan.fillartist.cartoonarts.model;

public class KeyValue {
    public String key;
    public String value;
}
