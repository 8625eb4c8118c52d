/*
 * Mutable holder for a single String, null until setValue is called.
 */
package quarevan.fillartist.cartoonarts;

public class TextHolder
{
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
