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

public class n implements a_2 {
    private p listener;
    private final List<View> registered = new ArrayList<>();

    public n(Context context, String placementId) {
    }

    public void a(p listener) {
        this.listener = listener;
    }

    /** Loads an ad and reports it to the listener set now. */
    public void i() {
        final p current = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.a(n.this);
                }
            }
        });
    }

    /** Destroys the ad. */
    public void j() {
        listener = null;
    }

    public boolean l() {
        return false;
    }

    public String n() {
        return "";
    }

    public String o() {
        return "";
    }

    public String p() {
        return "";
    }

    public String q() {
        return "";
    }

    public String r() {
        return "";
    }

    /** Registers the ad view: a click on any of the clickable views reports the click. */
    public void a(View adView, MediaView media, AdIconView icon, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.b(n.this);
                    }
                }
            });
            registered.add(view);
        }
    }

    /** The touch listener only watches touches; the empty ad has nothing to do with them. */
    public void a(View.OnTouchListener touchListener) {
    }

    /** Unregisters the views registered for clicks. */
    public void w() {
        for (View view : registered) {
            view.setOnClickListener(null);
        }
        registered.clear();
    }
}
