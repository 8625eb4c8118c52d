/*
 * Drives the share screen through the album. Each test saves an image, opens the album, clicks the
 * first grid item, and builds the share activity from the intent the album started. The tests then
 * check three things: the image and the native ad view, a direct share to a package that has an
 * image send filter, and the "more" path, which scans the file and wraps a send intent in a
 * chooser. The open helper sets the image field that later assertions compare against, so it must
 * run first in each test.
 */
package quarevan.fillartist.cartoonarts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Set by open and read by the share assertions, which expect the direct share's stream to be
     * this file's Uri.
     */
    private File image;

    /** Opens a saved image from the album. */
    private Share_Activity open() throws Exception {
        image = AppFlow.savedImage("artfilter_1.jpg", 1000000);
        MyCreationActivity album = AppFlow.openAlbum();
        GridView grid = album.findViewById(R.id.grid);
        // Clicks position 0 with a view the adapter itself makes, so the album starts the share
        // activity for the first saved image.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The intent the album started carries its choice into the share activity, and setup takes
        // the activity through create, start and resume.
        return Robolectric.buildActivity(Share_Activity.class, shadowOf(album).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsTheImageAndTheAd() throws Exception {
        Share_Activity share = open();
        // The image is not checked at once: the test polls until the view has a drawable.
        AppFlow.waitFor(() -> ((ImageView) share.findViewById(R.id.image1)).getDrawable() != null);
        // One child shows that the native ad view was added into its container.
        assertEquals(1, ((ViewGroup) share.findViewById(R.id.native_ad_container)).getChildCount());
    }

    @Test
    public void sharesDirectlyToAnInstalledApp() throws Exception {
        Share_Activity share = open();
        ShadowPackageManager packages = shadowOf(share.getPackageManager());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Only this one package and activity are registered, with an image send filter. The second
        // button below therefore finds no target and shows its not-installed toast.
        packages.installPackage(facebook);
        ComponentName composer = new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        packages.addActivityIfNotPresent(composer);
        packages.addIntentFilterForActivity(composer, filter);

        share.findViewById(R.id.facebook).performClick();
        assertEquals("Share With Facebook", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(composer, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The direct share attaches a file Uri for the saved image, not a media-store Uri.
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.whatsup).performClick();
        assertEquals("Whatsapp is not installed...", ShadowToast.getTextOfLatestToast());
    }

    /** The media scanner: it answers a scan with the image's content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * A fixed content Uri is returned for every scan, so the test can tell that the chooser's
         * stream came from the scanner and not from the file.
         */
        static final Uri SCANNED = Uri.parse("content://media/external/images/media/7");
        /**
         * Static so that the test can read it after the click; it holds the first path of the
         * latest scan.
         */
        static String scannedPath;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is recorded and answered, and the callback runs at once inside
            // the call, with no looper step in between.
            scannedPath = paths[0];
            callback.onScanCompleted(paths[0], SCANNED);
        }
    }

    /**
     * The scanner shadow applies only to this test; the other tests keep the default
     * MediaScannerConnection.
     */
    @Test
    @Config(shadows = MediaScanner.class)
    public void moreScansTheImageAndOpensAChooser() throws Exception {
        Share_Activity share = open();
        share.findViewById(R.id.more).performClick();
        assertEquals(image.getPath(), MediaScanner.scannedPath);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Insta Square", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent sits inside the chooser's EXTRA_INTENT, and its stream must be the
        // scanner's Uri.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(MediaScanner.SCANNED, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
