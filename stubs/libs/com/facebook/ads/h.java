// Stand-in for the ad SDK (com.facebook.ads): the interstitial ad. There is no ad network here, so
// every load succeeds with an empty ad, and showing it reports displayed and dismissed at once. All
// callbacks arrive through the main looper, as the SDK's do.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private k listener;
    private boolean loaded;

    public h(Context context, String placementId) {
    }

    public void a(k listener) {
        this.listener = listener;
    }

    /** Loads an ad and reports it to the listener set now. */
    public void a() {
        final k current = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (current != null) {
                    current.a(h.this);
                }
            }
        });
    }

    /** Destroys the ad. */
    public void b() {
        loaded = false;
    }

    public boolean c() {
        return loaded;
    }

    /** Shows the loaded ad: the listener set when the report arrives is told displayed, then dismissed. */
    public void d() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.d(h.this);
                    listener.e(h.this);
                }
            }
        });
    }
}
