/*
 * Runs the app's start screen. It shows a native ad on the screen, keeps an interstitial ad loaded
 * for the album button, and opens the gallery picker, the store page, the album screen or an exit
 * dialog from its buttons. A picked image's URI goes to PhotoUploadActivity from onActivityResult.
 * A connectivity receiver registered in onCreate calls loadEarnItemsDelayed, which after a delay
 * runs EarnMoneyTask to fill the static items list from a JSON endpoint. The receiver, the delayed
 * check and the task coordinate through the flags dataLoaded, fetching and reconnected, and all of
 * them run on the main thread except the task's fetch.
 */
package quarevan.fillartist.cartoonarts.ads;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quarevan.fillartist.cartoonarts.AppConfig;
import quarevan.fillartist.cartoonarts.JsonFetcher;
import quarevan.fillartist.cartoonarts.MyCreationActivity;
import quarevan.fillartist.cartoonarts.PhotoUploadActivity;
import quarevan.fillartist.cartoonarts.R;
import quarevan.fillartist.cartoonarts.TextHolder;

public class Start extends AppCompatActivity {

    /**
     * Holds the last image picked from the gallery and is kept between results, so a later OK
     * result with no data reuses the previous URI.
     */
    Uri selectedImageUri;
    /**
     * Loaded in onCreate; the album flow reloads it after each dismissal, and the album button
     * replaces its listener the first time it shows the ad.
     */
    private InterstitialAd interstitialAd;
    private LinearLayout adView;
    /**
     * Compared by identity in onAdLoaded, so only the ad requested here is bound into the start
     * screen.
     */
    private NativeAd startAd;
    /**
     * Replaced on every back press, so a load callback from an earlier dialog's ad fails the
     * identity check and is ignored.
     */
    private NativeAd exitAd;
    private LinearLayout adContainer;
    private LinearLayout exitAdContainer;
    private LinearLayout exitAdView;
    RelativeLayout rateLayout, yesLayout, noLayout;
    BroadcastReceiver networkReceiver;

    /**
     * Static, so its contents stay after this activity ends; EarnMoneyTask empties it when it
     * starts and refills it from the response, and a non-empty list stops the delayed check from
     * fetching again.
     */
    public static ArrayList<TextHolder> items = new ArrayList<>();
    /**
     * Set true on the receiver's first broadcast and cleared whenever a connected broadcast
     * schedules a load.
     */
    boolean reconnected = false;
    /**
     * Set by handleResult on any non-null response and reset by every connected broadcast, so each
     * network change lets the delayed check run again.
     */
    boolean dataLoaded = false;
    /** Set while a fetch is in flight, so broadcasts in the same window start no second one. */
    boolean fetching = false;
    Context activity;

    /**
     * Starts a new native ad request for the given exit dialog; the ad is bound into that dialog
     * only when it loads, and an error adds nothing to the dialog.
     */
    private void loadExitAd(Dialog dialog) {
        exitAd = new NativeAd(this, AppConfig.nativeAdPlacementId);
        exitAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Skips callbacks for any ad other than the current exitAd, such as one requested
                // by an earlier back press.
                if (exitAd == null || exitAd != ad) {
                    return;
                }
                bindExitNativeAd(exitAd, dialog);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        exitAd.loadAd();
    }

    /**
     * Inflates the ad layout into the start screen's container, fills the text views from the
     * loaded ad, and registers the title and call-to-action button as the clickable views, with
     * the media and icon views handed to the SDK.
     */
    private void bindNativeAd(NativeAd nativeAd) {
        // Detaches the ad from any views it was registered with before it is bound again.
        nativeAd.unregisterView();
        adContainer = findViewById(R.id.native_ad_container);
        // Inflate Native Ad into Container
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false and added on the next line, so each call appends one
        // more ad view to the container.
        adView = (LinearLayout) inflater.inflate(R.layout.native_back, adContainer, false);
        adContainer.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(this, nativeAd, true);
        // Index 0 puts the AdChoices icon first in its container.
        adChoicesContainer.addView(adChoicesView,0);
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        // Setting the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Does the same binding as bindNativeAd, but looks up the container in the exit dialog's own
     * view tree, because the dialog's layout is separate from the activity's.
     */
    private void bindExitNativeAd(NativeAd nativeAd, Dialog dialog) {
        nativeAd.unregisterView();
        // dialog.findViewById searches only the dialog's content, which has its own
        // native_ad_container.
        exitAdContainer = dialog.findViewById(R.id.native_ad_container);
        // Inflate Native Ad into Container
        LayoutInflater inflater = LayoutInflater.from(this);
        exitAdView = (LinearLayout) inflater.inflate(R.layout.native_back, exitAdContainer, false);
        exitAdContainer.addView(exitAdView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) exitAdView.findViewById(R.id.ad_choices_container);
        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) exitAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) exitAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) exitAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) exitAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) exitAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) exitAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) exitAdView.findViewById(R.id.native_ad_call_to_action);
        // Setting the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(exitAdView, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        activity = this;
        // The receiver is registered here and unregistered in onDestroy.
        this.networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // Both actions reach the same receiver, so one network change can cause several onReceive
        // calls and several delayed checks.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.networkReceiver, filter);
        // Loaded here so that it can be ready when the album button checks isAdLoaded; if it is
        // not ready, the album opens without an ad.
        interstitialAd = new InterstitialAd(Start.this, AppConfig.interstitialPlacementId);
        // Every callback of this first listener is empty; the album button replaces the listener
        // before it shows the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

        });
        // Load ads into Interstitial Ads
        interstitialAd.loadAd();
        loadStartAd();
        // Requests all four permissions when any is missing; the answer comes back in
        // onRequestPermissionsResult under request code 101.
        if (!this.hasPermissions()) {
            this.askPermissions();
        }

        this.setClickListeners();

        if (!this.hasPermissions()) {
            this.askPermissions();
        }
    }

    /**
     * Wires the start screen's gallery, rate and album buttons; the album button goes through the
     * interstitial when one has loaded.
     */
    private void setClickListeners() {
        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while online; an offline tap shows only a toast.
                if (isNetworkAvailable(Start.this)) {
                    Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                    pickImageIntent.setType("image/*");
                    // resolveActivity returns null when no app handles an image ACTION_PICK, and
                    // then the tap does nothing instead of throwing ActivityNotFoundException.
                    if (pickImageIntent.resolveActivity(getPackageManager()) != null) {
                        // Request code 1 is matched in onActivityResult.
                        startActivityForResult(pickImageIntent, 1);
                    }
                } else {
                    Toast.makeText(Start.this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });


        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.println(Log.ASSERT, "aaa", "https://play.google.com/store/apps/details?id=" + getPackageName());
                // Opens the store listing for this app's own package name through a generic VIEW
                // intent.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });


        findViewById(R.id.ll_Album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a loaded interstitial, the album opens at once and this activity
                // finishes.
                if (interstitialAd.isAdLoaded()) {
                    final Dialog dialog = new Dialog(Start.this);
                    dialog.setContentView(R.layout.ad_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Non-cancelable, so Back cannot close the dialog during the 1500 ms wait
                    // before the ad.
                    dialog.setCancelable(false);
                    Handler handler = new Handler();
                    // After 1500 ms the runnable closes the dialog and shows the ad; opening the
                    // album waits for the new listener's dismissal callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            interstitialAd.show();
                            // Replaces the listener set in onCreate; the album opens and this
                            // activity finishes only from onInterstitialDismissed(), after the ad has been shown.
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onAdLoaded(Ad ad) {

                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Starts the next interstitial load, then opens the album and
                                    // finishes, so Back from the album does not come back to this
                                    // screen.
                                    interstitialAd.loadAd();
                                    startActivity(new Intent(Start.this, MyCreationActivity.class));
                                    finish();
                                }
                            });
                        }
                    }, 1500);
                    dialog.show();

                } else {
                    startActivity(new Intent(Start.this, MyCreationActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * Requests the start screen's native ad; on success bindNativeAd puts it into
     * native_ad_container, and on error nothing is shown.
     */
    private void loadStartAd() {
        startAd = new NativeAd(this, AppConfig.nativeAdPlacementId);
        startAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // startAd is assigned once per onCreate, so this check only rejects callbacks
                // carrying a different ad object.
                if (startAd == null || startAd != ad) {
                    return;
                }
                bindNativeAd(startAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        startAd.loadAd();
    }

    /**
     * Looks only at the active network and counts a connecting network as available; it returns
     * false when there is no active network.
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Inner non-static class, so it can set the activity's flags and call loadEarnItemsDelayed;
     * onCreate registers one instance and onDestroy unregisters it.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * True only until this instance receives its first broadcast.
         */
        boolean firstReceive = true;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("Network Available ", "Flag No 11");

            if (firstReceive) {
                firstReceive = false;
                reconnected = true;
                Log.d("Network Available ", "Flag No 22");
            }

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Devices without a given radio report no info for that network type
            if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {
                Log.d("Network Available ", "Flag No 1");

                // An available radio is not enough: the active network must also be connected or
                // connecting before a load is scheduled.
                if (isNetworkAvailable(context)) {
                    Log.d("Network Available ", "Flag No 2");
                    // Only schedules the check; dataLoaded is reset right after this, before the
                    // 4000 ms delay ends, so the check sees false unless a response arrives in
                    // between.
                    loadEarnItemsDelayed(context);
                    reconnected = false;
                    dataLoaded = false;
                }

            }
        }
    }

    /**
     * Waits 4000 ms, then fetches only if nothing is loaded, the device is online and items is
     * empty with no fetch in flight; later broadcasts in that window schedule more checks.
     */
    public void loadEarnItemsDelayed(final Context context) {
        // Example: broadcasts at 0 s and 1 s schedule checks at 4 s and 5 s. The first check sets
        // fetching and starts a task. The second finds fetching still true or items filled and
        // does nothing, unless the first fetch has already returned null, which leaves items empty
        // and fetching false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dataLoaded) {

                    if (isNetworkAvailable(context)) {
                        try {
                            if (items.size() == 0 && !fetching) {
                                fetching = true;
                                // The empty String array goes in as params, but fetchJson ignores
                                // it and uses the endpoint passed to the constructor.
                                new EarnMoneyTask(AppConfig.dashboardUrl, Start.this).execute(new String[0]);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }, 4000);
    }

    /**
     * onPreExecute empties items on the main thread, doInBackground fetches the JSON on a worker
     * thread, and onPostExecute parses it back on the main thread, so in this class items is
     * changed only on the main thread.
     */
    private class EarnMoneyTask extends AsyncTask {

        /**
         * Starts empty and is replaced in handleResult by the response's array.
         */
        JSONArray earnMoney = new JSONArray();

        String endpoint;
        Context context;

        EarnMoneyTask(String endpoint, Context context) {
            this.endpoint = endpoint;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Because items is cleared here, a failed fetch leaves it empty, and the next delayed
            // check (items empty, fetching false) can fetch again.
            items.clear();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The String array given to execute arrives as params itself, so the cast holds.
            return fetchJson((String[]) params);
        }

        @Override
        protected void onPostExecute(Object jsonObject) {
            // A null from JsonFetcher passes through the cast and is handled in handleResult.
            handleResult((JSONObject) jsonObject);
        }

        protected JSONObject fetchJson(String... params) {
            return new JsonFetcher().fetch(endpoint);
        }

        protected void handleResult(JSONObject result) {
            // Cleared before the null check, so a failed fetch does not block later attempts.
            fetching = false;
            // A null result leaves dataLoaded false and items empty, so a later broadcast can
            // retry.
            if (result == null) return;

            // Set before parsing, so a response with no earnmoney array leaves items empty but
            // still counts as loaded until the next broadcast resets the flag.
            dataLoaded = true;
            try {
                earnMoney = result.getJSONArray("earnmoney");
                Log.println(Log.ASSERT, "app_JSONArray1", earnMoney + "");
                // Each entry needs a string url; a missing one throws JSONException, which ends
                // the loop and keeps the entries already added.
                for (int i = 0; i < earnMoney.length(); i++) {
                    JSONObject jsonObject = earnMoney.getJSONObject(i);
                    TextHolder texthold = new TextHolder();
                    String str = jsonObject.getString("url");
                    Log.println(Log.ASSERT, "AppLinkAppLink", str + "");
                    // Overwritten for each entry, so after the loop it holds the last entry's URL;
                    // with three entries it ends as the third one.
                    AppConfig.outputPath = str;
                    texthold.setValue(AppConfig.outputPath);
                    Log.println(Log.ASSERT, "link=====" + i + "======", AppConfig.outputPath + "");
                    items.add(texthold);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks storage read and write, camera and microphone one by one; onCreate uses the result to
     * decide whether to request them.
     */
    public boolean hasPermissions() {
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        // All four must be granted.
        return readStoragePermission == PackageManager.PERMISSION_GRANTED && writeStoragePermission == PackageManager.PERMISSION_GRANTED
                && cameraPermission == PackageManager.PERMISSION_GRANTED && audioPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void askPermissions() {
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Request code 101 links the answer to its case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permission, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage results at indices 0 and 1 are read, in the order askPermissions lists
        // them; an empty grantResults, as when the request is interrupted, skips every check, and
        // the only visible effect is the toast.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    boolean readStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readStorageAccepted && writeStorageAccepted) {
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Back does not leave directly: each press builds a new exit dialog, loads a fresh exit ad
     * into it, and lets the dialog's buttons decide.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The ad request starts before the dialog is shown; the ad is added to the dialog whenever
        // its load finishes.
        loadExitAd(dialog);

        // These fields are reassigned on every back press to the newest dialog's views.
        rateLayout = dialog.findViewById(R.id.rate);
        yesLayout = dialog.findViewById(R.id.yes);
        noLayout = dialog.findViewById(R.id.no);

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same store intent as the start screen's rate button.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only yes closes the activity, after dismissing the dialog.
                dialog.dismiss();
                finish();
            }
        });

        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and keeps the user on this screen.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request (code 1) with RESULT_OK is handled; a canceled pick does
        // nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            if ((data != null) && (data.getData() != null)) {

                selectedImageUri = data.getData();
            }

            if (selectedImageUri != null) {
                Intent photoActivityIntent = new Intent(this, PhotoUploadActivity.class);
                // The Uri is passed as its string form in the extra named imageUri.
                photoActivityIntent.putExtra("imageUri", selectedImageUri.toString());
                startActivity(photoActivityIntent);
            }

        }
    }
}
