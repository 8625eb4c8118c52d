package quarevan.fillartist.cartoonarts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.facebook.ads.k;

import quarevan.fillartist.cartoonarts.ads.Start;

/**
 * Shows the splash layout for 2 seconds while an interstitial loads, then goes to Start. When the
 * ad is ready, Start opens only after the ad's e callback.
 */
public class SplashScreen extends Activity {
    SharedPreferences preferences;

    private com.facebook.ads.h interstitialAd;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


        interstitialAd = new com.facebook.ads.h(this, AppConfig.interstitialPlacementId);
        interstitialAd.a(new com.facebook.ads.k() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {

            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void e(com.facebook.ads.a_2 ad) {

            }
        });

        // The ad load is started before the timer, so it has the full 2000 ms to finish.
        interstitialAd.a();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked once after 2000 ms. An ad that arrives later is not shown here.
                if (interstitialAd.c()) {
                    interstitialAd.d();

                    // The listener is replaced after d() is called; only its e callback moves on,
                    // and it loads the next ad first.
                    interstitialAd.a(new k() {
                        @Override
                        public void a(com.facebook.ads.a_2 ad) {

                        }

                        @Override
                        public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {

                        }

                        @Override
                        public void b(com.facebook.ads.a_2 ad) {

                        }

                        @Override
                        public void c(com.facebook.ads.a_2 ad) {

                        }

                        @Override
                        public void d(com.facebook.ads.a_2 ad) {

                        }

                        @Override
                        public void e(com.facebook.ads.a_2 ad) {
                            interstitialAd.a();
                            Intent intent = new Intent(SplashScreen.this, Start.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                } else {
                    Intent i = new Intent(SplashScreen.this, Start.class);
                    startActivity(i);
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
            interstitialAd.b();
        }
        super.onDestroy();
    }
}
