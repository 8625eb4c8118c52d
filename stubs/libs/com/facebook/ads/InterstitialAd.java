// Stand-in for the ad SDK (com.facebook.ads): the interstitial ad. There is no ad network here, so
// every load succeeds with an empty ad, and showing it reports displayed and dismissed at once. All
// callbacks arrive through the main looper, as the SDK's do.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Context and placement id are ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad and reports it to the listener set now. */
    public void loadAd() {
        final InterstitialAdListener current = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (current != null) {
                    current.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    /** Destroys the ad. */
    public void destroy() {
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: the listener set when the report arrives is told displayed, then dismissed. */
    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
