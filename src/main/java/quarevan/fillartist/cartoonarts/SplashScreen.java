/*
 * Keeps one interstitial and one Handler for the activity's lifetime. onCreate starts the ad load
 * and posts a single delayed step, which either shows the ad or opens Start, and onDestroy cancels
 * that step and frees the ad.
 */
package quarevan.fillartist.cartoonarts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.facebook.ads.InterstitialAdListener;

import quarevan.fillartist.cartoonarts.ads.Start;

/**
 * Shows the splash layout for 2 seconds while an interstitial loads, then goes to Start. When the
 * ad is ready, Start opens only after the ad's onInterstitialDismissed.
 */
public class SplashScreen extends Activity {
    SharedPreferences preferences;

    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * A single final Handler, so onDestroy cancels exactly the delayed step posted in onCreate.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


        // The load starts at once and has 2000 ms to finish before the check below.
        interstitialAd = new com.facebook.ads.InterstitialAd(this, AppConfig.interstitialPlacementId);
        // This no-op listener only covers loading; moving on is driven by the fixed delay, not by
        // onAdLoaded.
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }
        });

        interstitialAd.loadAd();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked once at 2000 ms: an ad that finishes loading later is not shown here,
                // and the splash goes straight to Start.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();

                    // The listener is replaced after show() is called; only its onInterstitialDismissed moves on,
                    // and it loads the next ad first.
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                            interstitialAd.loadAd();
                            Intent intent = new Intent(SplashScreen.this, Start.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                } else {
                    Intent i = new Intent(SplashScreen.this, Start.class);
                    startActivity(i);
                    // finish() removes the splash from the back stack, so Back from Start does not
                    // return to it.
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        // Leaving before the 2000 ms are up drops the delayed step, so Start does not open.
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
