// Stand-in for the ad SDK (com.facebook.ads): the native ad. There is no ad network here, so every
// load succeeds, through the main looper, with an empty ad: its texts are empty and it has no call
// to action. A click on a registered view reports the click, as the SDK does.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;
    private final List<View> registered = new ArrayList<>();

    /**
     * Context and placement id are ignored.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad and reports it to the listener set now. */
    public void loadAd() {
        final NativeAdListener current = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    /** Destroys the ad. */
    public void destroy() {
        listener = null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getSponsoredTranslation() {
        return "";
    }

    /** Registers the ad view: a click on any of the clickable views reports the click. */
    public void registerViewForInteraction(View adView, MediaView media, AdIconView icon, List<View> clickableViews) {
        // adView, media and icon are left untouched, unlike the SDK; only the listed views get
        // clicks.
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registered.add(view);
        }
    }

    /** The touch listener only watches touches; the empty ad has nothing to do with them. */
    public void setOnTouchListener(View.OnTouchListener touchListener) {
    }

    /** Unregisters the views registered for clicks. */
    public void unregisterView() {
        for (View view : registered) {
            view.setOnClickListener(null);
        }
        registered.clear();
    }
}
