/*
 * Groups the Tier enum, whose four constants override toString to print short codes, so string
 * concatenation gives "pthd" for PRINT_HD instead of the constant name, while name() still returns
 * the full name.
 */
package quarevan.fillartist.cartoonarts.model;

import java.io.Serializable;

public class Tiers implements Serializable {
    public enum Tier {
        NORMAL {
            @Override
            public String toString() {
                return "n";
            }
        },
        PREMIUM {
            @Override
            public String toString() {
                return "p";
            }
        },
        PRINT {
            @Override
            public String toString() {
                return "pt";
            }
        },
        PRINT_HD {
            @Override
            public String toString() {
                return "pthd";
            }
        };
    }
}
