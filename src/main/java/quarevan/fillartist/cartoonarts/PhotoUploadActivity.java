/*
 * Lets the user apply a server-side art style to a photo, preview it, blend its strength and then
 * save and share it. onCreate decodes the photo from the launching intent, shows a blurred copy as
 * background, gets a session token and only then calls loadStyles to fill the horizontal style
 * list. A tap on a style shows a cached result from processedStyles, or calls startUpload, whose
 * reply starts a Timer that runs ResultPollTask until the server returns an image. The processing
 * flag blocks new taps while an upload or poll runs. The save button becomes visible once polling
 * ends; it passes the full-size result to saveAndShare, which writes the file and opens
 * Share_Activity, after an interstitial ad when one is loaded.
 */
package quarevan.fillartist.cartoonarts;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.medialablk.easygifview.EasyGifView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quarevan.fillartist.cartoonarts.ads.Start;
import quarevan.fillartist.cartoonarts.util.ApiClient;
import quarevan.fillartist.cartoonarts.util.ImageDecoder;
import quarevan.fillartist.cartoonarts.util.ImageFilter;
import quarevan.fillartist.cartoonarts.util.TokenManager;
import quarevan.fillartist.cartoonarts.util.UserSession;
import quarevan.fillartist.cartoonarts.model.FileItem;
import quarevan.fillartist.cartoonarts.model.KeyValue;
import quarevan.fillartist.cartoonarts.model.Tiers;

public class PhotoUploadActivity extends android.support.v7.app.AppCompatActivity implements NativeAdListener {
    /**
     * Prefix joined to the server-relative result paths ("filepath" and "filePathWaterMark") in
     * ResultPollTask. It is read from Start.items when the class initializes, so that list must
     * already hold at least three entries, or class loading fails with IndexOutOfBoundsException.
     */
    private static final String imageBaseUrl = Start.items.get(2).getValue().toString();
    /**
     * Prefix for style thumbnails, joined with FileItem.filePath in bind when a style has no
     * cached result. Start.items needs at least eleven entries when this class initializes.
     */
    private static final String styleBaseUrl = Start.items.get(10).getValue().toString();

    /**
     * Set in onCreate to the newest instance of this activity.
     */
    public static PhotoUploadActivity instance;

    private static final String TAG = PhotoUploadActivity.class.getSimpleName();
    /**
     * Token from TokenManager, set only when requestToken succeeds. The style list loads only
     * after that point, so a style cannot be tapped before startUpload and ResultPollTask have a
     * session to send.
     */
    private String sessionId;
    private ImageView previewImage;
    /**
     * Static, so it holds the view of whichever instance ran onCreate last. It is shown during
     * every upload and cached-result load and hidden when each one ends.
     */
    public static EasyGifView uploadProgress;
    private RecyclerView recyclerView;
    private ProgressBar styleLoadProgress;
    private TextView applyEffectText;
    private Activity activity;
    private View chooseStyleLayout;
    private View filterIntensityLayout;
    private SeekBar filterIntensitySeekBar;
    private TextView statusText;
    /**
     * fileId of the style tapped last. applyFilter uses it to check that the slider acts on a
     * style whose result is cached.
     */
    private Long selectedStyleId;
    /**
     * Maps a style fileId to a KeyValue whose key is the result image URL and whose value is the
     * watermarked share URL. ResultPollTask fills it for non-PRINT results. A later tap on that
     * style then skips the upload, and bind shows the result as that style's thumbnail.
     */
    private HashMap<Long, KeyValue> processedStyles;
    private ImageView saveButton;
    private List<FileItem> styles;
    private StyleAdapter styleAdapter;
    private UserSession userSession;
    /**
     * Bitmap shown in the preview. The cached-style tap replaces it, as do ResultPollTask and
     * applyFilter; the save button only acts when it is non-null.
     */
    private Bitmap currentBitmap;
    /**
     * Full-strength styled result that applyFilter blends from. Only the cached-style path of
     * onClick sets it.
     */
    private Bitmap originalBitmap;
    /**
     * The input photo, decoded to at most 1920, which serves as the unstyled base for blending.
     * onCreate sets it, and it is decoded again after each successful crop.
     */
    private Bitmap sourceBitmap;
    private Uri imageUri;
    /**
     * Taken from the "token" intent extra and sent with every upload.
     */
    private String uploadToken;
    /**
     * True from startUpload until the upload fails or stopPolling runs. onClick ignores taps while
     * it is set, so only one job runs at a time.
     */
    private boolean processing = false;
    /**
     * A new Timer is created for each accepted upload. stopPolling and onDestroy cancel it.
     */
    private Timer timer;
    private DownloadManager downloadManager;

    LinearLayout nativeAdContainer;
    private LinearLayout adChoicesContainer;
    private NativeAd nativeAd;
    private LinearLayout nativeAdLayout;
    private com.facebook.ads.AdChoicesView adChoicesView;

    private InterstitialAd interstitialAd;

    ImageView blurImage, backButton, cropButton;
    TextView simpleButton, highButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    // Downscales the bitmap and blurs it with RenderScript
    public static Bitmap blurBitmap(Context context, Bitmap sentBitmap) {
        // Shrinks each side to 8% first. For example, 1920x1080 becomes 154x86 (153.6 and 86.4
        // rounded), which makes the blur cheap, and the 15 px radius spreads much wider once the
        // image is scaled up. A side under 7 px rounds to 0, and createScaledBitmap then throws
        // IllegalArgumentException.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(sentBitmap, Math.round(sentBitmap.getWidth() * 0.08F),
                Math.round(sentBitmap.getHeight() * 0.08F), false);
        // A separate output bitmap of the same size, so the kernel never writes into the
        // allocation it is reading.
        Bitmap bitmap = Bitmap.createBitmap(smallBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, bitmap);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        theIntrinsic.setRadius(15.0f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred pixels back into the returned bitmap before the RenderScript context
        // is destroyed.
        tmpOut.copyTo(bitmap);
        rs.destroy();
        return bitmap;
    }

    /**
     * Writes the result into a folder named after the app under external storage, publishes its
     * path, URI and bitmap through AppConfig statics, asks the media scanner to index it, and then
     * opens Share_Activity. The order is fixed: AppConfig is filled before either branch starts
     * Share_Activity.
     */
    private void saveAndShare(Bitmap result) {
        File imageFileFolder;
        String folder = Environment.getExternalStorageDirectory().toString();
        imageFileFolder = new File(folder + "/" + getResources().getString(R.string.app_name));
        imageFileFolder.mkdirs();

        // The millisecond timestamp gives each save its own name, so the delete below only fires
        // when two saves land in the same millisecond.
        File imageFile = new File(imageFileFolder, "artfilter_" + System.currentTimeMillis() + ".jpg");
        AppConfig.imagePath = imageFile.getPath();

        AppConfig.imageUri = Uri.parse(AppConfig.imagePath);
        AppConfig.bitmap = result;

        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(imageFile);
            // The PNG encoder is lossless and ignores the quality value of 80.
            result.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.close();
        } catch (Exception e) {
            // Write errors are only logged; the scan and the share screen still follow.
            e.printStackTrace();
        }

        // The broadcast lets gallery apps pick up the new file without a full rescan.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(AppConfig.imagePath);
        AppConfig.imageUri = Uri.fromFile(f);
        mediaScanIntent.setData(AppConfig.imageUri);
        this.sendBroadcast(mediaScanIntent);

        AppConfig.fromPhotoUpload = true;
        // When an interstitial is ready, a non-cancelable dialog shows for 1.5 s before it.
        // Share_Activity then opens only from onInterstitialDismissed(), so the share screen never
        // opens before the ad closes.
        if (interstitialAd.isAdLoaded()) {

            final Dialog adDialog = new Dialog(PhotoUploadActivity.this);
            adDialog.setContentView(R.layout.ad_dialog);
            adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            adDialog.setCancelable(false);
            // Runs on the UI thread after 1500 ms. The listener set here replaces the no-op one
            // from onCreate, and it is in place before the user can dismiss the ad.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adDialog.dismiss();
                    interstitialAd.show();
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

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

                            // Loads the next interstitial so a later save can show one again.
                            interstitialAd.loadAd();
                            Intent intent = new Intent(PhotoUploadActivity.this, Share_Activity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear stack
                            startActivity(intent);
                        }
                    });
                }
            }, 1500);
            // The dialog appears at once; the runnable posted above closes it when it fires.
            adDialog.show();

        } else {
            Intent intent = new Intent(PhotoUploadActivity.this, Share_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clear stack
            startActivity(intent);
        }

    }

    /**
     * Fills an inflated native_small layout with the ad's texts, registers the icon, media and
     * call-to-action views as clickable, and tags each view's role for the ad SDK. adUnit must
     * contain every id looked up here, because each view is used without a null check.
     */
    public static void bindNativeAd(NativeAd nativeAd, View adUnit, Context context) {
        AdIconView nativeAdIcon = adUnit.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adUnit.findViewById(R.id.native_ad_title);

        TextView nativeAdBody = adUnit.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adUnit.findViewById(R.id.native_ad_media);
        TextView sponsoredLabel = adUnit.findViewById(R.id.native_ad_sponsored_label);

        nativeAdMedia.setListener(new MediaViewListener(){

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

        TextView nativeAdSocialContext = adUnit.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adUnit.findViewById(R.id.native_ad_call_to_action);
        // Setting the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space, so the layout does not shift when an ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // adUnit is registered as the whole ad. Only the three views in the list respond to
        // clicks.
        nativeAd.registerViewForInteraction(adUnit, nativeAdMedia, nativeAdIcon, clickableViews);
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Switches the UI into its busy state, decodes the photo at the tier's size and uploads it.
     * Only a successful reply that holds a submission id in "data" starts polling.
     */
    private void startUpload(Long styleId, final Tiers.Tier tier) {
        applyEffectText.setVisibility(View.VISIBLE);
        uploadProgress.setVisibility(View.VISIBLE);
        nativeAdContainer.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        statusText.setText(getText(R.string.processing_hint));
        previewImage.setVisibility(View.GONE);
        processing = true;
        invalidateOptionsMenu();

        // Decodes from imageUri, not from sourceBitmap, so a crop applied in onActivityResult is
        // included. PRINT asks for 1920; other tiers use getTargetResolution, which gives 1920 for
        // premium and 1080 otherwise.
        final Bitmap bitmap = ImageDecoder.decode(
                imageUri,
                getContentResolver(),
                tier.equals(Tiers.Tier.PRINT) ? 1920 : getTargetResolution()
        );

        ApiClient.upload(
                activity,
                bitmap,
                sessionId,
                imageUri,
                null,
                16L,
                uploadToken,
                styleId,
                tier,
                new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d(TAG, "upload statusCode: " + statusCode);

                        try {
                            //parse json
                            JSONObject jObject = new JSONObject(new String(responseBody));

                            // Polls the submission every 2.5 s, first run after 2.5 s. Only
                            // ResultPollTask.stopPolling or onDestroy cancels it, and if the
                            // server never returns an imageId it keeps polling.
                            timer = new Timer();
                            // "data" is the submission id that each ResultPollTask run sends back
                            // to the server.
                            timer.scheduleAtFixedRate(new ResultPollTask(jObject.getLong("data"), styleId, tier),
                                    2500 /* wait period before running */,
                                    2500 /* delay between repeated runs */);
                        } catch (JSONException e) {
                            // A missing or non-numeric "data" goes down the same path as a network
                            // failure: the UI is reset and the network error toast shows.
                            onFailure(statusCode, headers, responseBody, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.d(TAG, "upload statusCode: " + statusCode);

                        // Returns the UI to idle and clears processing so the user can tap a style
                        // again. The save button is left as it was.
                        PhotoUploadActivity.this.processing = false;
                        nativeAdContainer.setVisibility(View.GONE);
                        uploadProgress.setVisibility(View.GONE);
                        applyEffectText.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);

                        Toast.makeText(
                                PhotoUploadActivity.this.activity,
                                getText(R.string.error_network),
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                    @Override
                    public void onUserException(Throwable e) {
                        Log.e(TAG, "error uploading image");

                        PhotoUploadActivity.this.processing = false;
                        uploadProgress.setVisibility(View.GONE);
                        nativeAdContainer.setVisibility(View.GONE);
                        applyEffectText.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);

                    }
                }
        );
    }

    /**
     * Does nothing unless the selected style has a cached result and a bitmap is on screen. Each
     * call blends from sourceBitmap and originalBitmap, not from currentBitmap, so moving the
     * slider again and again does not compound the effect. Cancel and back call it with 100 to
     * restore full strength.
     */
    private void applyFilter(int percentage) {
        KeyValue processedStyle = processedStyles.get(selectedStyleId);

        if (processedStyle != null && currentBitmap != null) {
            currentBitmap = ImageFilter.apply(sourceBitmap, originalBitmap, percentage);

            previewImage.setImageBitmap(currentBitmap);
        }
    }

    private void initNativeAd() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is false, so the layout stays detached until onAdLoaded adds it; the
        // container is passed only for its layout params.
        nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.native_small, nativeAdContainer , false);
        adChoicesContainer = findViewById(R.id.ad_choices_container);

        // The native ad loads asynchronously. Its layout is added to the container only in the
        // onAdLoaded callback.
        nativeAd = new NativeAd(this, AppConfig.nativeAdPlacementId);

        nativeAd.setAdListener(this);
        nativeAd.loadAd();
    }

    private Bitmap getFullSizeResult() {
        // Callers must make sure currentBitmap is non-null; the save button checks this before
        // calling.
        return ImageFilter.createResult(this.activity, currentBitmap);
    }
    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        nativeAdContainer.addView(nativeAdLayout);
        // Ignores load callbacks for any ad object other than the current one.
        if (nativeAd == null || nativeAd != ad) {
            return;
        }

        if(nativeAdLayout == null){
            return;
        }

        // Clears any earlier view registration before bindNativeAd registers the views again.
        nativeAd.unregisterView();

        // Add the Ad choices icon
        if (adChoicesView == null && adChoicesContainer != null) {
            adChoicesView = new com.facebook.ads.AdChoicesView(this, nativeAd, true);
            adChoicesContainer.addView(adChoicesView, 0);
        }

        bindNativeAd(nativeAd,nativeAdLayout,this);

        // Setting up a touch listener
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getId();
                    case MotionEvent.ACTION_UP:

                }
                // Returning false leaves each touch to the ad's normal click handling.
                return false;
            }
        });

    }

    @Override
    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

    }

    @Override
    public void onMediaDownloaded(com.facebook.ads.Ad ad) {
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        Toast.makeText(this, "Ad Clicked", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }

    /**
     * One cell of the style list. It keeps the bound FileItem so that onClick knows which style
     * was tapped.
     */
    private class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView styleImage;
        private ImageView selectorImage;
        private FileItem style;
        /**
         * Copied from selectedStyleId at tap time, before that field is overwritten.
         */
        private Long previousStyleId;

        public StyleViewHolder(View itemView) {
            super(itemView);
            styleImage = (ImageView) itemView.findViewById(R.id.style);
            selectorImage = (ImageView) itemView.findViewById(R.id.selector);
            itemView.setOnClickListener(this);
        }

        /**
         * Exactly one item stays marked synced; notifyDataSetChanged() redraws the whole list to move
         * the selector.
         */
        private void selectStyleAt(int position) {
            for (FileItem fileItem : styles) {
                fileItem.synced = false;
            }

            // position must be a valid index into styles; RecyclerView.NO_POSITION (-1) would make
            // get throw.
            styles.get(position).synced = true;
            styleAdapter.notifyDataSetChanged();
        }

        public void bind(FileItem fileItem, int position) {
            this.style = fileItem;

            // A style with a cached result shows its result image as the thumbnail; any other
            // style shows its preview from styleBaseUrl.
            KeyValue processedStyle = processedStyles.get(fileItem.fileId);

            RequestCreator creator;
            if (processedStyle != null) {
                creator = Picasso.with(activity).load(processedStyle.key);
            } else {
                Log.println(Log.ASSERT,"style.filePath",fileItem.filePath);
                creator = Picasso.with(activity).load(styleBaseUrl + fileItem.filePath);
            }
            creator.into(styleImage);

            // selected is only ever set to true here. It marks a style whose result is cached, and
            // that style then shows the fader icon in place of the check.
            if (processedStyles.containsKey(style.fileId)) {
                style.selected = true;
            }

            // If synced, show the selector and if selection, show selection otherwise show green check
            if (style.synced) {
                selectorImage.setVisibility(View.VISIBLE);

                if (style.selected) {
                    selectorImage.setImageResource(R.drawable.ic_art_fader);
                } else {
                    selectorImage.setImageResource(R.drawable.ic_check_circle);
                }
            } else {
                selectorImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick");
            // Taps are ignored while a job is running and before the holder has been bound.
            if (style != null && !processing) {
                previousStyleId = selectedStyleId;
                selectedStyleId = style.fileId;
                final Long styleId = style.fileId;
                // The selector moves at once, before any result arrives.
                selectStyleAt(getAdapterPosition());
                final KeyValue processedStyle = processedStyles.get(style.fileId);

                if (processedStyle != null) {
                    // A new result replaces the blend, so the slider starts again at full
                    // strength.
                    filterIntensitySeekBar.setProgress(100);
                    uploadProgress.setVisibility(View.VISIBLE);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    applyEffectText.setVisibility(View.VISIBLE);
                    previewImage.setVisibility(View.GONE);
                    // Picasso's blocking get() must run off the UI thread, so the cached result is
                    // fetched on a new thread and the views are updated through runOnUiThread.
                    new Thread(new Runnable() {
                        public void run() {
                            //a potentially  time consuming task
                            try {
                                currentBitmap = Picasso.with(activity).load(processedStyle.key).get();
                                // Both bitmaps hold the full result: originalBitmap is the styled
                                // base for applyFilter, and currentBitmap is what is shown. If the
                                // fetch fails, both keep their old values, and the UI still
                                // returns to idle below.
                                originalBitmap = currentBitmap;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            PhotoUploadActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    previewImage.setImageBitmap(currentBitmap);
                                    uploadProgress.setVisibility(View.GONE);
                                    nativeAdContainer.setVisibility(View.GONE);
                                    applyEffectText.setVisibility(View.GONE);
                                    previewImage.setVisibility(View.VISIBLE);

                                }
                            });
                        }
                    }).start();

                    if (previousStyleId == selectedStyleId) {
                        filterIntensityLayout.setVisibility(View.VISIBLE);
                        chooseStyleLayout.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // Taps choose PREMIUM or NORMAL from the session; PRINT is never chosen here.
                    Tiers.Tier tier;

                    if (userSession.isPremium()) {
                        tier = Tiers.Tier.PREMIUM;
                    } else {
                        tier = Tiers.Tier.NORMAL;
                    }
                    startUpload(styleId, tier);
                }
            }
        }
    }

    /**
     * Each run sends one fetch request for the submission. The reply handler either waits for the
     * next tick, downloads a PRINT result, or caches and shows the result and ends polling. mode
     * also picks the status text.
     */
    private class ResultPollTask extends TimerTask {
        private Long submissionId;
        private Tiers.Tier mode;
        private Long styleId;

        public ResultPollTask(Long submissionId, Long styleId, Tiers.Tier mode) {
            this.submissionId = submissionId;
            this.styleId = styleId;
            this.mode = mode;
        }

        /**
         * Touches views, so every caller runs it through runOnUiThread. It makes the save button
         * visible, clears processing, and stops both this task and the Timer.
         */
        private void stopPolling() {
            PhotoUploadActivity.this.processing = false;
            saveButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            uploadProgress.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.GONE);
            applyEffectText.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            // Cancels this task and the Timer, so no more runs are scheduled and its thread ends.
            this.cancel();
            timer.cancel();
        }

        @Override
        public void run() {
            Log.d(TAG, "checkForResultTask");

            ApiClient.fetchSubmissionResult(
                    PhotoUploadActivity.this.sessionId,
                    submissionId,
                    new com.loopj.android.http.AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Log.d(TAG, "getSubmissionResult statusCode: " + statusCode);

                            try {
                                // Posted so that the text change runs on the UI thread.
                                statusText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mode.equals(Tiers.Tier.PREMIUM)){
                                            statusText.setText(getText(R.string.processing_download_premium));
                                        }else if(mode.equals(Tiers.Tier.PRINT)){
                                            statusText.setText(getText(R.string.processing_download_print));
                                        }
                                        else{
                                            statusText.setText(getText(R.string.processing_download));
                                        }
                                    }
                                });
                                //parse json
                                JSONObject jObject = new JSONObject(new String(responseBody)).getJSONObject("data");

                                // A null imageId means the server is still working, and the next
                                // tick asks again.
                                // Only the first reply with the result handles it: cancel() is
                                // true just once, so replies to overlapping polls stop here.
                                if (!jObject.isNull("imageId") && ResultPollTask.this.cancel()) {
                                    // Both keys are required. If either is missing, getString
                                    // throws, and because cancel() has already returned true, the
                                    // catch below ends polling.
                                    String shareImagePath = jObject.getString("filePathWaterMark");
                                    String resultImagePath = jObject.getString("filepath");
                                    final String resultImageUrl = imageBaseUrl + resultImagePath;
                                    final String shareImageUrl = imageBaseUrl + shareImagePath;
                                    Log.println(Log.ASSERT,"imageUrl",resultImageUrl);
                                    Log.println(Log.ASSERT,"shareUrl",shareImageUrl);

                                    // PRINT results are handed to the system DownloadManager; they
                                    // are neither cached nor shown in the preview.
                                    if (mode.equals(Tiers.Tier.PRINT)) {
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(resultImageUrl));
                                        request.setVisibleInDownloadsUi(false);
                                        request.allowScanningByMediaScanner();
                                        request.setTitle("Art Effects");
                                        request.setDescription("Artwork - Print Quality Download");
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        // The file lands at ImageFilter.getOutputFile(), and a
                                        // notification appears once the download completes.
                                        request.setDestinationUri(Uri.fromFile(ImageFilter.getOutputFile()));
                                        downloadManager.enqueue(request);

                                        PhotoUploadActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(
                                                        activity,
                                                        getText(R.string.download_hint),
                                                        Toast.LENGTH_SHORT
                                                ).show();

                                                stopPolling();
                                            }
                                        });
                                    } else {
                                        // key is the result URL, which the preview and thumbnail
                                        // use. value is the watermarked URL for sharing.
                                        KeyValue keyValue = new KeyValue();
                                        keyValue.key = resultImageUrl;
                                        keyValue.value = shareImageUrl;

                                        // Cached before the download so that bind can see it. On a
                                        // failed download it is removed again, so a later tap
                                        // uploads the image afresh.
                                        processedStyles.put(styleId, keyValue);

                                        try {
                                            currentBitmap = Picasso.with(activity).load(resultImageUrl).get();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // Not cached as done; the error is shown below.
                                            processedStyles.remove(styleId);
                                            // Rethrown to the outer catch, which shows the error
                                            // toast and stops polling.
                                            throw e;
                                        }

                                        PhotoUploadActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                previewImage.setImageBitmap(currentBitmap);
                                                // Redraws the list so that bind shows this style's
                                                // result as its thumbnail and marks it selected.
                                                styleAdapter.notifyDataSetChanged();

                                                stopPolling();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception here ends polling, including a parse error on a
                                // reply that came before the result.
                                PhotoUploadActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                activity,
                                                "An error occurred while processing your image. Try again later.",
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        stopPolling();
                                    }
                                });
                            }
                        }

                        // A failed poll request is ignored; the next timer tick simply asks again.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    }
            );
        }
    }

    /**
     * Backed by the activity's styles list. loadStyles creates a new adapter each time its reply
     * parses.
     */
    private class StyleAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Delegates to the typed helper, so onBindViewHolder can always cast to
            // StyleViewHolder.
            return createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((StyleViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return styles.size();
        }

        public StyleViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_style, parent, false);
            return new StyleViewHolder(view);
        }

        public void bindViewHolder(StyleViewHolder holder, int position) {
            FileItem fileItem = styles.get(position);
            holder.bind(fileItem, position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // handle result of CropImageActivity
        if (requestCode == com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            com.theartofdev.edmodo.cropper.CropImage.ActivityResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.getUri();

                sourceBitmap = ImageDecoder.decode(
                        imageUri,
                        getContentResolver(),
                        1920
                );
                previewImage.setImageURI(imageUri);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the intensity layout is open, back acts like Cancel: it restores full strength and
        // returns to the style list instead of closing the screen.
        if (filterIntensityLayout.getVisibility() == View.VISIBLE) {
            applyFilter(100);
            filterIntensitySeekBar.setProgress(100);
            filterIntensityLayout.setVisibility(View.GONE);
            chooseStyleLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    private int getTargetResolution() {
        // Target size for ImageDecoder.decode on NORMAL and PREMIUM uploads.
        return userSession.isPremium() ? 1920 : 1080;
    }

    private void loadStyles() {
        // The list is reset before the request, and the RecyclerView has no adapter until a reply
        // parses.
        styles = new ArrayList<FileItem>();

        ApiClient.fetchStyles(
                new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d(TAG, "getStyles statusCode: " + statusCode);

                        try {
                            //parse json
                            JSONObject jObject = new JSONObject(new String(responseBody));

                            //parse json array
                            JSONArray jArray = jObject.getJSONArray("data");

                            // Styles are added in the order the server sends them.
                            for (int i = 0; i < jArray.length(); i++) {
                                styles.add(FileItem.fromJson(jArray.getJSONObject(i)));
                            }

                            // The adapter is set only after the whole array parses. If one item
                            // fails, the partially filled list is never attached, and the error
                            // toast shows.
                            styleAdapter = new StyleAdapter();
                            recyclerView.setAdapter(styleAdapter);
                        } catch (Exception e) {
                            Toast.makeText(
                                    PhotoUploadActivity.this.activity,
                                    getText(R.string.error_network),
                                    Toast.LENGTH_SHORT
                            ).show();
                        } finally {
                            // Hides the spinner whether parsing worked or not.
                            styleLoadProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(
                                PhotoUploadActivity.this.activity,
                                getText(R.string.error_network),
                                Toast.LENGTH_SHORT
                        ).show();

                        styleLoadProgress.setVisibility(View.GONE);
                    }
                },
                userSession.getAccessToken()
        );
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        instance = PhotoUploadActivity.this;
        interstitialAd = new InterstitialAd(this, AppConfig.interstitialPlacementId);

        // A no-op listener; saveAndShare replaces it when the ad is shown.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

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

        // Loaded early so that isAdLoaded can already be true by the first save.
        interstitialAd.loadAd();


        initNativeAd();

        applyEffectText = findViewById(R.id.applyeffect);
        uploadProgress = findViewById(R.id.upload_progress);

        blurImage = findViewById(R.id.blurimg);

        cropButton = (ImageView) findViewById(R.id.crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Crops the current imageUri, which may already be a cropped copy.
                com.theartofdev.edmodo.cropper.CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(PhotoUploadActivity.this);
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        backButton = (ImageView) findViewById(R.id.back);
        simpleButton = (TextView) findViewById(R.id.simple);
        highButton = (TextView) findViewById(R.id.high);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        // Only the two button backgrounds change; no tier or field is set here.
        simpleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                simpleButton.setBackgroundResource(R.drawable.sd_sel);
                highButton.setBackgroundResource(R.drawable.hd);
            }
        });

        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                simpleButton.setBackgroundResource(R.drawable.sd);
                highButton.setBackgroundResource(R.drawable.hd_sel);
            }
        });


        Log.println(Log.ASSERT,"GENERATED",imageBaseUrl);
        Log.println(Log.ASSERT,"STYLES",styleBaseUrl);

        final RelativeLayout coordinatorLayout = (RelativeLayout) findViewById(R.id.coordinatorLayout);

        userSession = new UserSession(this);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        processedStyles = new HashMap<Long, KeyValue>();

        // The launching intent must carry "imageUri" as a string, because Uri.parse throws
        // NullPointerException on null.
        imageUri = Uri.parse(getIntent().getStringExtra("imageUri"));
        uploadToken = getIntent().getStringExtra("token");
        sourceBitmap = ImageDecoder.decode(
                imageUri,
                getContentResolver(),
                1920
        );
        if (sourceBitmap != null) {
            Bitmap mBlur = blurBitmap(this, sourceBitmap);
            blurImage.setImageBitmap(mBlur);
        }
        // finish() does not return from onCreate, so the setup below still runs once the toast is
        // shown.
        if (sourceBitmap == null) {
            Toast.makeText(this, getText(R.string.error_general), Toast.LENGTH_SHORT).show();
            finish();
        }

        chooseStyleLayout = findViewById(R.id.chooseStyleLayout);
        filterIntensityLayout = findViewById(R.id.filter_intensity_layout);
        filterIntensityLayout.setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.status_text);
        statusText.setVisibility(View.GONE);
        filterIntensitySeekBar = (SeekBar) findViewById(R.id.filter_intensity_seek_bar);
        // progress is stored on every change, and the blend runs only when the thumb is released,
        // so dragging does not recompute it at each step.
        filterIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyFilter(this.progress);
            }
        });

        // Apply keeps the current blend and goes back to the style list.
        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                filterIntensityLayout.setVisibility(View.GONE);
                chooseStyleLayout.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                applyFilter(100);
                filterIntensitySeekBar.setProgress(100);
                filterIntensityLayout.setVisibility(View.GONE);
                chooseStyleLayout.setVisibility(View.VISIBLE);
            }
        });

        // Must be set before the token callback and loadStyles use it in their toasts and Picasso
        // calls.
        activity = this;
        previewImage = (ImageView) findViewById(R.id.preview);
        previewImage.setImageURI(imageUri);

        styleLoadProgress = (ProgressBar) findViewById(R.id.load_style_progress);

        uploadProgress.setGifFromResource(R.drawable.progress123);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        saveButton = (ImageView) findViewById(R.id.btnSave);
        // Hidden until stopPolling makes it visible after the first finished job.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Saving only runs once a result bitmap exists.
                if (currentBitmap != null) {
                    Bitmap result = getFullSizeResult();
                    saveAndShare(result);

                    Snackbar snackbar = Snackbar.make(
                            coordinatorLayout,
                            getString(R.string.save_hint),
                            Snackbar.LENGTH_LONG
                    );

                    snackbar.show();
                }
            }
        });

        styleLoadProgress.setVisibility(View.VISIBLE);

        final TokenManager tokenManager = new TokenManager(this);
        // sessionId is filled in and the styles are loaded only after a token arrives; on failure
        // only the network error toast shows.
        tokenManager.requestToken(new TokenManager.TokenListener() {
            @Override
            public void onTokenResult(boolean success) {
                if (success) {
                    sessionId = tokenManager.getToken();
                    loadStyles();
                } else {
                    Toast.makeText(
                            activity,
                            getText(R.string.error_network),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            // Unregisters the views before destroying the ad, so the SDK no longer holds them.
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (timer != null) {
            // Stops any pending poll so that no task touches this activity's views after it is
            // destroyed; timer stays null if no upload ever succeeded.
            timer.cancel();
        }
        super.onDestroy();
    }


}
