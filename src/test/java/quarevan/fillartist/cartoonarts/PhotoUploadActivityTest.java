/*
 * Robolectric tests of the photo screen. Each test launches the app online, picks a generated JPEG
 * through the gallery that AppFlow registers, and waits until three styles are listed. They cover
 * load errors, applying a style at a tier's resolution, failed uploads, the intensity slider,
 * cropping, the SD and HD buttons, saving and leaving. withApiBase swaps the dashboard's second
 * link, the API base that ApiClient reads at each call, so that single steps reach a base that
 * fails or answers wrongly.
 */
package quarevan.fillartist.cartoonarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import quarevan.fillartist.cartoonarts.ads.Start;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadActivityTest {
    /** The blue photo blended half and half with the first style's red. */
    private static final int STYLED_BLUE = Color.rgb(114, 28, 154);

    private static RecyclerView styles(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Assumes the preview holds a BitmapDrawable. The cast throws otherwise.
     */
    private static Bitmap preview(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview)).getDrawable()).getBitmap();
    }

    private static PhotoUploadActivity open(Uri photo) throws Exception {
        PhotoUploadActivity activity = AppFlow.pickPhoto(AppFlow.launchOnline(), photo);
        AppFlow.waitFor(() -> styles(activity).getChildCount() == 3);
        return activity;
    }

    /** Taps the style and waits until the screen no longer waits for it. */
    private static void tapStyle(PhotoUploadActivity activity, int position) throws Exception {
        styles(activity).getChildAt(position).performClick();
        AppFlow.waitFor(() -> activity.findViewById(R.id.preview).getVisibility() == View.VISIBLE);
    }

    /**
     * Each channel may differ by up to 7, since JPEG compression and blending round colours. The
     * failure message is the actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Points the API base at the given one for the length of the action. */
    private static void withApiBase(String base, Action action) throws Exception {
        // Index 1 is the API base. The original holder is restored in finally even if the action
        // throws, so later steps use the real link again.
        TextHolder api = Start.items.get(1);
        TextHolder other = new TextHolder();
        other.setValue(base);
        Start.items.set(1, other);
        try {
            action.run();
        } finally {
            Start.items.set(1, api);
        }
    }

    @Test
    public void opensThePhotoAndListsTheStyles() throws Exception {
        PhotoUploadActivity activity = open(AppFlow.picture(300, 200, Color.BLUE));
        // The 300 by 200 photo is shown at its own width of 300.
        assertEquals(300, preview(activity).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.load_style_progress).getVisibility());
        // Style thumbnails arrive after the rows themselves, so the test waits for the third row's
        // image.
        AppFlow.waitFor(() -> ((ImageView) styles(activity).getChildAt(2).findViewById(R.id.style)).getDrawable() != null);
    }

    @Test
    public void opensWithErrorsForAnUnreadablePhotoAFailedTokenAndAFailedStyleLoad() throws Exception {
        Start start = AppFlow.launchOnline();
        // The path does not exist, so the screen shows the general error and finishes.
        PhotoUploadActivity unreadable = AppFlow.pickPhoto(start, Uri.fromFile(new File("/no/such/photo.jpg")));
        assertEquals(unreadable.getString(R.string.error_general), ShadowToast.getTextOfLatestToast());
        assertTrue(unreadable.isFinishing());

        Uri photo = AppFlow.picture(300, 200, Color.BLUE);
        // The token is issued there, but the style list is not.
        withApiBase(AppFlow.backend.baseUrl() + "/api/token#", () -> {
            PhotoUploadActivity activity = AppFlow.pickPhoto(start, photo);
            AppFlow.waitFor(() -> activity.findViewById(R.id.load_style_progress).getVisibility() == View.GONE);
            assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
            assertEquals(0, styles(activity).getChildCount());
        });

        // A server that was started and then stopped leaves a base URL on a port that refuses
        // connections, so every call fails.
        BackendServer stopped = AppFlow.newBackend();
        stopped.stop();
        withApiBase(stopped.baseUrl() + "/api/", () -> {
            PhotoUploadActivity activity = AppFlow.pickPhoto(start, photo);
            // The count includes the two toasts from the earlier steps, so the third is this
            // step's network error. With the style request failed, the progress bar stays visible.
            AppFlow.waitFor(() -> ShadowToast.shownToastCount() == 3);
            assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.load_style_progress).getVisibility());
        });
    }

    @Test
    public void appliesAStyleAtTheTiersResolution() throws Exception {
        // A 1500 by 1000 photo. The default tier's result is 1080 wide. Once the premium
        // preference is set, the next apply keeps all 1500 pixels.
        PhotoUploadActivity activity = open(AppFlow.picture(1500, 1000, Color.BLUE));
        styles(activity).getChildAt(0).performClick();
        // Just after the tap, the apply indicator shows and the preview stays hidden until the
        // result is in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.applyeffect).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preview).getVisibility());
        AppFlow.waitFor(() -> activity.findViewById(R.id.preview).getVisibility() == View.VISIBLE);
        assertEquals(1080, preview(activity).getWidth());
        assertColor(STYLED_BLUE, preview(activity).getPixel(10, 10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.VISIBLE, styles(activity).getChildAt(0).findViewById(R.id.selector).getVisibility());

        // commit writes synchronously, so the next upload already sees premium.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("premium", true).commit();
        tapStyle(activity, 1);
        assertEquals(1500, preview(activity).getWidth());
    }

    @Test
    public void aRefusedOrUnreadableUploadShowsAnErrorAndBringsThePhotoBack() throws Exception {
        PhotoUploadActivity activity = open(AppFlow.picture(300, 200, Color.BLUE));
        BackendServer otherServer = AppFlow.newBackend();
        // A second running server takes this one upload and is expected to refuse it. The error
        // toast shows, the apply indicator hides and the plain blue photo comes back.
        withApiBase(otherServer.baseUrl() + "/api/", () -> tapStyle(activity, 0));
        otherServer.stop();
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.applyeffect).getVisibility());
        assertColor(Color.BLUE, preview(activity).getPixel(10, 10));

        // A reply that is not the expected JSON: the upload is answered with a style picture.
        ShadowToast.reset();
        // Here every call goes to 1.png. The tap that follows uses the real base and styles the
        // photo again, which shows the failures left nothing behind.
        withApiBase(AppFlow.backend.baseUrl() + "/styles/1.png#", () -> tapStyle(activity, 0));
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertColor(Color.BLUE, preview(activity).getPixel(10, 10));
        tapStyle(activity, 0);
        assertColor(STYLED_BLUE, preview(activity).getPixel(10, 10));
    }

    @Test
    public void aStyledResultIsShownAgainAndBlendedByTheSlider() throws Exception {
        PhotoUploadActivity activity = open(AppFlow.picture(300, 200, Color.BLUE));
        View slider = activity.findViewById(R.id.filter_intensity_layout);
        SeekBar seekBar = activity.findViewById(R.id.filter_intensity_seek_bar);
        tapStyle(activity, 0);
        // The first apply shows no slider. Tapping the same style again brings up the slider over
        // the shown result and hides the style chooser.
        assertEquals(View.GONE, slider.getVisibility());

        tapStyle(activity, 0);
        assertColor(STYLED_BLUE, preview(activity).getPixel(10, 10));
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chooseStyleLayout).getVisibility());
        // Progress 0 followed by stop-tracking shows the unstyled blue photo, and Apply keeps it.
        // In the later steps, Cancel restores the fully styled colour and resets the bar to 100.
        // Back acts like Cancel and does not close the screen.
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertColor(Color.BLUE, preview(activity).getPixel(10, 10));
        activity.findViewById(R.id.btnApply).performClick();
        assertEquals(View.GONE, slider.getVisibility());
        assertColor(Color.BLUE, preview(activity).getPixel(10, 10));

        tapStyle(activity, 0);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        activity.findViewById(R.id.btnCancel).performClick();
        assertColor(STYLED_BLUE, preview(activity).getPixel(10, 10));
        assertEquals(100, seekBar.getProgress());

        tapStyle(activity, 0);
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        activity.onBackPressed();
        assertColor(STYLED_BLUE, preview(activity).getPixel(10, 10));
        assertEquals(View.GONE, slider.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chooseStyleLayout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCroppedPhotoIsShownAndUploaded() throws Exception {
        PhotoUploadActivity activity = open(AppFlow.picture(500, 400, Color.BLUE));
        activity.findViewById(R.id.crop).performClick();
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(crop.isFinishing());
        // Hands the crop result back as the system would. The 500 by 400 photo returns 400 wide,
        // and the styled result keeps 400 by 320, the same 5:4 shape.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(400, preview(activity).getWidth());

        tapStyle(activity, 0);
        assertEquals(400, preview(activity).getWidth());
        assertEquals(320, preview(activity).getHeight());
    }

    @Test
    public void sdAndHdSwapTheirSelection() throws Exception {
        PhotoUploadActivity activity = open(AppFlow.picture(300, 200, Color.BLUE));
        View sd = activity.findViewById(R.id.simple);
        View hd = activity.findViewById(R.id.high);
        hd.performClick();
        // Constant states are compared because each getDrawable call returns a new Drawable. With
        // HD chosen, HD shows hd_sel and SD shows sd. With SD chosen, it is the reverse.
        assertEquals(activity.getDrawable(R.drawable.hd_sel).getConstantState(), hd.getBackground().getConstantState());
        assertEquals(activity.getDrawable(R.drawable.sd).getConstantState(), sd.getBackground().getConstantState());
        sd.performClick();
        assertEquals(activity.getDrawable(R.drawable.hd).getConstantState(), hd.getBackground().getConstantState());
        assertEquals(activity.getDrawable(R.drawable.sd_sel).getConstantState(), sd.getBackground().getConstantState());
    }

    @Test
    public void saveWritesTheResultAndOpensTheShareScreen() throws Exception {
        PhotoUploadActivity activity = open(AppFlow.picture(300, 200, Color.BLUE));
        tapStyle(activity, 0);
        // Save writes into the Cartoon Arts folder, broadcasts a media scan of the file and shows
        // the hint. The share screen starts only after 1500 ms.
        activity.findViewById(R.id.btnSave).performClick();
        File saved = new File(AppConfig.imagePath);
        assertEquals("Cartoon Arts", saved.getParentFile().getName());
        assertTrue(saved.getName().matches("artfilter_\\d+\\.jpg"));
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(saved)) {
            in.read(header);
        }
        // Checks that the first four bytes are the PNG file signature.
        assertEquals("\u0089PNG", new String(header, "ISO-8859-1"));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertEquals(activity.getString(R.string.save_hint), ShadowToast.getTextOfLatestToast());

        AppFlow.pass(1500);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Share_Activity.class.getName(), share.getComponent().getClassName());
        Activity shareScreen = Robolectric.buildActivity(Share_Activity.class, share).setup().get();
        shareScreen.findViewById(R.id.home).performClick();
        // Home on the share screen also finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        PhotoUploadActivity activity = open(AppFlow.picture(300, 200, Color.BLUE));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
