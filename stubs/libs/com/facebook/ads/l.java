// Stand-in for the ad SDK (com.facebook.ads): the media view listener. The empty ad plays no media,
// so nothing calls it.
package com.facebook.ads;

public interface l {
    void a(MediaView mediaView);

    void a(MediaView mediaView, float volume);

    void b(MediaView mediaView);

    void c(MediaView mediaView);

    void d(MediaView mediaView);

    void e(MediaView mediaView);

    void f(MediaView mediaView);

    void g(MediaView mediaView);
}
