// Stand-in for the ad SDK (com.facebook.ads): the native ad listener.
package com.facebook.ads;

public interface p {
    /** Loaded. */
    void a(a_2 ad);

    /** Failed to load. */
    void a(a_2 ad, c error);

    /** Clicked. */
    void b(a_2 ad);

    /** Impression logged. */
    void c(a_2 ad);

    /** Media downloaded. */
    void d(a_2 ad);
}
