/*
 * Shows the image at AppConfig.imagePath in a pan-and-zoom preview, loads one native ad into its
 * container and one interstitial, and offers share and home buttons. Three buttons each target one
 * installed app: they check its package, list ACTION_SEND handlers and send an explicit intent to
 * the first whose class name holds a keyword. The more button scans the file with
 * MediaScannerConnection and shares the resulting URI through a chooser. Home closes the earlier
 * screen picked by AppConfig.fromPhotoUpload and returns to Start, going through the interstitial
 * when one is loaded; this activity is the native ad's listener, and onDestroy frees both ads.
 */
package quarevan.fillartist.cartoonarts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.MediaView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quarevan.fillartist.cartoonarts.ads.Start;

public class Share_Activity extends Activity implements NativeAdListener {

    private KenBurnsView kenBurnsView;
    private ImageView whatsappButton;
    private ImageView facebookButton;
    private ImageView instagramButton;
    private ImageView moreButton;
    /**
     * Parsed from AppConfig.imagePath in onCreate; the more button checks it for null before
     * sharing.
     */
    private Uri imageUri;
    /**
     * shareIntent, componentName and activityInfo are rebuilt by whichever app-share button was
     * tapped last; the three button listeners share them.
     */
    Intent shareIntent;
    ComponentName componentName;
    ActivityInfo activityInfo;
    private ImageView homeButton;

    /**
     * Created and loaded in onCreate; the home button shows it when loaded, and onDestroy releases
     * it.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    private com.facebook.ads.NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adChoicesContainer;
    private com.facebook.ads.AdChoicesView adChoicesView;
    /**
     * Inflated by loadNativeAd but only attached to nativeAdContainer in onAdLoaded.
     */
    private LinearLayout nativeAdView;
    Uri fileUri;

    /**
     * Must run after setContentView, because it looks up the container views. The ad view is
     * inflated with attachToRoot false, so nothing shows until an ad loads, and this activity
     * becomes the listener, so onAdLoaded below receives the result.
     */
    private void loadNativeAd() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        // Inflate the ad view.
        nativeAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_small, nativeAdContainer, false);
        adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);

        // Create the native ad.
        nativeAd = new com.facebook.ads.NativeAd(this,AppConfig.nativeAdPlacementId);
        // Set a listener to get notified on changes or when the user interacts with the ad.
        nativeAd.setAdListener(this);
        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }

    /**
     * Fills an inflated native_small view from a loaded ad; adView must contain every id looked up
     * below, since each found view is used without a null check. It is static, so it reads only
     * its arguments and no activity fields.
     */
    public static void populateNativeAdView(com.facebook.ads.NativeAd nativeAd, View adView,Context context) {
        com.facebook.ads.AdIconView nativeAdIcon = (com.facebook.ads.AdIconView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);

// Setting the Listener
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onPlay(MediaView mediaView) {

            }

            @Override
            public void onVolumeChange(MediaView mediaView, float v) {

            }

            @Override
            public void onPause(MediaView mediaView) {

            }

            @Override
            public void onComplete(MediaView mediaView) {

            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {

            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {

            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {

            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {

            }
        });

// Create native UI using the ad metadata.
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);


// Setting the text elements
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        // The title view shows the advertiser name.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());


// Connecting the elements to the corresponding views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);
        // Registers adView as the ad's root view; only the icon, media and call-to-action views
        // respond to clicks, while title and body are not in the list.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

 // Apply style to the views
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Returns true only when the package manager finds the package; the NameNotFoundException
     * thrown for a missing package, or any other exception, yields false.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void shareImage(final Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path2, Uri uri) {
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser's target is cleared from the task if that task is later reset from
                // the launcher.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(Intent.createChooser(share, "Insta Square"));
            }
        });
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        // Attaching first puts the empty template into the container before the checks and before
        // it is filled.
        nativeAdContainer.addView(nativeAdView);
        // Ignore callbacks for an ad other than the current one
        if (nativeAd == null || nativeAd != ad) {
            return;
        }
        if (nativeAdView == null) {
            return;
        }
        // Clears any earlier view registration before populateNativeAdView registers the views
        // again.
        nativeAd.unregisterView();

        // The AdChoicesView is created once per activity and inserted at index 0 so it sits first
        // in its container; later loads reuse it.
        if (adChoicesView == null && adChoicesContainer != null) {
            adChoicesView = new com.facebook.ads.AdChoicesView(this, nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);
        }

        populateNativeAdView(nativeAd, nativeAdView,this);
        // The touch listener returns false, so touches are not consumed and still reach the ad's
        // registered click handling.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getId();
                }

                return false;
            }
        });
    }

    /**
     * A failed native load leaves the container empty, since the ad view is attached only in
     * onAdLoaded.
     */
    @Override
    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
        // Ad error callback
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        // Ad clicked callback
        Toast.makeText(this, "Ad Clicked", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {
    }

    @Override
    public void onMediaDownloaded(com.facebook.ads.Ad ad) {
    }
/**
 * Order matters: the content view comes first because loadNativeAd and the view lookups read it.
 * The preview and every share button read AppConfig.imagePath as it stands when this runs or when
 * a button is tapped.
 */
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        interstitialAd = new com.facebook.ads.InterstitialAd(this, AppConfig.interstitialPlacementId);
        // This no-op listener covers only loading; the home button swaps in one that navigates on
        // dismissal.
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
        // Loading starts now, and isAdLoaded decides at tap time whether home goes through the ad.
        interstitialAd.loadAd();

        loadNativeAd();
        kenBurnsView = (KenBurnsView) findViewById(R.id.image1);
        whatsappButton = (ImageView) findViewById(R.id.whatsup);
        facebookButton = (ImageView) findViewById(R.id.facebook);
        instagramButton = (ImageView) findViewById(R.id.insta);
        moreButton = (ImageView) findViewById(R.id.more);
        homeButton=(ImageView)findViewById(R.id.home);

        // Glide loads the file at imagePath into the KenBurnsView, which pans and zooms over the
        // image.
        Glide.with(this).load(AppConfig.imagePath).into(kenBurnsView);
        imageUri = Uri.parse(AppConfig.imagePath);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is called on the earlier screen's static instance chosen by the flag,
                // before any ad or navigation, so it closes whichever branch follows.
                if (AppConfig.fromPhotoUpload) {
                    PhotoUploadActivity.instance.finish();
                } else {
                    MyCreationActivity.instance.finish();
                }

                // If an interstitial is ready, a non-cancelable overlay is shown for 1500 ms, then
                // the ad is shown. Navigation to Start happens only in the listener's onInterstitialDismissed,
                // so the user leaves this screen only through that callback.
                if (interstitialAd.isAdLoaded()) {
                    final Dialog dialog = new Dialog(Share_Activity.this);
                    dialog.setContentView(R.layout.ad_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCancelable(false);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            interstitialAd.show();

                            // This listener replaces the one set in onCreate; only its onInterstitialDismissed
                            // does any work. That callback loads the next interstitial, then
                            // returns to Start.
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
                                    Intent intent = new Intent(Share_Activity.this, Start.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing Start in this task
                                    // has the activities above it closed and is brought forward
                                    // instead of being stacked again.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                        }

                    }, 1500);
                    // Shown right after the post, so the overlay stays up for the 1500 ms until
                    // the runnable dismisses it and shows the ad.
                    dialog.show();
                } else {
                    // Without a loaded ad, the same navigation happens at once.
                    Intent intent = new Intent(Share_Activity.this, Start.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Builds the intent only if the package is installed; otherwise a toast is the
                // only result.
                if (isAppInstalled("com.facebook.katana")) {

                    try {
                        // Add Image
                        fileUri = Uri.fromFile(new File(AppConfig.imagePath));
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        // queryIntentActivities matches handlers against this same type string.
                        shareIntent.setType("image/png/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        PackageManager packManager = v.getContext().getPackageManager();
                        // Lists every activity that accepts this ACTION_SEND intent; the loop
                        // keeps the first whose class name contains the keyword.
                        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);

                        boolean resolved = false;
                        for (ResolveInfo resolveInfo : resolvedInfoList) {
                            // The test is a case-sensitive substring check on the activity's class
                            // name, so a name holding the keyword only with capitals is skipped.
                            if (resolveInfo.activityInfo.name.contains("facebook")) {

                                activityInfo = resolveInfo.activityInfo;
                                componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // setFlags replaces any earlier flags; with the component set
                                // below, the intent goes straight to that activity in a new task.
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.setComponent(componentName);

                                resolved = true;
                                break;
                            }
                        }
                        // If no handler matched, nothing happens: no toast and no activity.
                        if (resolved) {
                            Toast.makeText(getApplicationContext(), "Share With Facebook", Toast.LENGTH_SHORT).show();
                            // If startActivity or any earlier step throws, the empty catch below
                            // drops it with no message.
                            v.getContext().startActivity(shareIntent);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Facebook is not installed...", Toast.LENGTH_SHORT).show();
                }
            }
        });


       whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same flow as the button above with its own package and keyword; its flags add
                // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED to NEW_TASK.
                if (isAppInstalled("com.whatsapp")) {
                    try {
                        fileUri = Uri.fromFile(new File(AppConfig.imagePath));

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        PackageManager packManager = v.getContext().getPackageManager();
                        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);

                        boolean resolved = false;
                        for (ResolveInfo resolveInfo : resolvedInfoList) {
                            if (resolveInfo.activityInfo.name.contains("whatsapp")) {

                                activityInfo = resolveInfo.activityInfo;
                                componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                shareIntent.setComponent(componentName);
                                resolved = true;
                                break;
                            }
                        }
                        if (resolved) {
                            Toast.makeText(getApplicationContext(), "Share with WhatsApp", Toast.LENGTH_SHORT).show();
                            v.getContext().startActivity(shareIntent);
                        }

                    } catch (Exception e) {

                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Whatsapp is not installed...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same flow again with its own package and keyword, using the same two flags as
                // the button above.
                if (isAppInstalled("com.instagram.android")) {

                    try {
                        fileUri = Uri.fromFile(new File(AppConfig.imagePath));
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        PackageManager packManager = v.getContext().getPackageManager();
                        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);
                        boolean resolved = false;
                        for (ResolveInfo resolveInfo : resolvedInfoList) {
                            if (resolveInfo.activityInfo.name.contains("instagram")) {
                                activityInfo = resolveInfo.activityInfo;
                                componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                shareIntent.setComponent(componentName);

                                resolved = true;
                                break;
                            }
                        }
                        if (resolved) {
                            Toast.makeText(getApplicationContext(), "Share With Instagram", Toast.LENGTH_SHORT).show();
                            v.getContext().startActivity(shareIntent);
                        }
                    } catch (Exception e) {

                    }

                } else {

                    Toast.makeText(getApplicationContext(), "Instagram is not installed...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares through shareImage, which scans the file first; the toast branch runs
                // only if imageUri is null.
                if (imageUri != null) {

                    shareImage(Share_Activity.this, AppConfig.imagePath);
                } else {
                    Toast.makeText(getApplicationContext(), "Image Not Loaded", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Unregisters the native ad's views before destroying it, and destroys the interstitial if one
     * was created.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        if (interstitialAd!=null)
        interstitialAd.destroy();
        super.onDestroy();
    }
}
