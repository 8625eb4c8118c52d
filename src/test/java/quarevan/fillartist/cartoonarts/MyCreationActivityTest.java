/*
 * Robolectric tests of the album screen. Each test first writes image files into the album folder
 * with chosen modification times, then opens the screen through AppFlow.openAlbum. They check the
 * grid's order and filtering, the delete flow with its confirmation dialog and delayed removal,
 * the share chooser, a recycled row acting on the image it currently shows, and the tap that opens
 * the share screen. The delete tests register MediaRows under the media authority, so the removal
 * of a media row by file path can be checked.
 */
package quarevan.fillartist.cartoonarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quarevan.fillartist.cartoonarts.ads.Start;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    private GridView grid(MyCreationActivity album) {
        return album.findViewById(R.id.grid);
    }

    private String title(GridView grid, int position) {
        // Builds a fresh row with no view to recycle, so the title matches the adapter's current
        // list.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.textview)).getText().toString();
    }

    @Test
    public void albumListsSavedImagesNewestFirst() throws Exception {
        // With times of 1000000 and 2000000 ms, artfilter_2.jpg is the newer file and comes first.
        // notes.txt sits in the same folder so that the count of 2 shows non-images are left out.
        File older = AppFlow.savedImage("artfilter_1.jpg", 1000000);
        AppFlow.savedImage("artfilter_2.jpg", 2000000);
        new File(older.getParent(), "notes.txt").createNewFile();
        GridView grid = grid(AppFlow.openAlbum());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("artfilter_2.jpg", title(grid, 0));
        assertEquals("artfilter_1.jpg", title(grid, 1));
    }

    /** The media provider's rows by path: Robolectric's own deletes by item Uri alone. */
    private static class MediaRows extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Answers 1 only for a selection on the DATA column whose path was recorded, and
            // removes that path. media.paths then shows which rows were deleted.
            return selection.equals(MediaStore.MediaColumns.DATA + "=?") && paths.remove(args[0]) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void deleteAsksAndRemovesTheImageAfterTheInterstitial() throws Exception {
        File image = AppFlow.savedImage("artfilter_1.jpg", 1000000);
        MediaRows media = new MediaRows();
        // Stored in canonical form. The delete only counts when the path string it receives equals
        // this exactly.
        media.paths.add(image.getCanonicalPath());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        MyCreationActivity album = AppFlow.openAlbum();
        GridView grid = grid(album);
        View item = grid.getAdapter().getView(0, null, grid);

        item.findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure to Delete ?", shadowOf(ask).getTitle());
        // After the negative answer the dialog closes and the item stays, so the count is still 1.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.pass(0);
        assertFalse(ask.isShowing());
        assertEquals(1, grid.getAdapter().getCount());

        item.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.pass(0);
        // After the positive answer another dialog is showing, the interstitial the test name
        // refers to, and the item is still listed. Only after a further 1500 ms do the item, its
        // media row and the toast follow.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, grid.getAdapter().getCount());
        AppFlow.pass(1500);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("Image deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, media.paths.size());
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        File image = AppFlow.savedImage("artfilter_1.jpg", 1000000);
        MyCreationActivity album = AppFlow.openAlbum();
        GridView grid = grid(album);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.sharebutton).performClick();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Share Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsSharesAndDeletesItsOwnImage() throws Exception {
        File older = AppFlow.savedImage("artfilter_1.jpg", 1000000);
        File newer = AppFlow.savedImage("artfilter_2.jpg", 2000000);
        MediaRows media = new MediaRows();
        media.paths.add(older.getCanonicalPath());
        media.paths.add(newer.getCanonicalPath());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        MyCreationActivity album = AppFlow.openAlbum();
        GridView grid = grid(album);
        View row = grid.getAdapter().getView(0, null, grid);
        // Passing row back as convertView for position 1 returns the same view, now bound to the
        // older artfilter_1.jpg. Share and delete must then act on that file, not on the image
        // first bound to the row.
        assertEquals(row, grid.getAdapter().getView(1, row, grid));
        assertEquals("artfilter_1.jpg", ((TextView) row.findViewById(R.id.textview)).getText().toString());

        row.findViewById(R.id.sharebutton).performClick();
        Intent sent = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(older), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // pass(0) runs the work posted by the click. The 1500 ms that follow let the delayed
        // removal happen.
        AppFlow.pass(0);
        AppFlow.pass(1500);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("artfilter_2.jpg", title(grid, 0));
        // Only the older file's media row was removed. The newer one remains.
        assertEquals(newer.getCanonicalPath(), media.paths.get(0));
    }

    @Test
    public void tapOpensTheImageToShareAndHomeReturnsToStart() throws Exception {
        File image = AppFlow.savedImage("artfilter_1.jpg", 1000000);
        MyCreationActivity album = AppFlow.openAlbum();
        GridView grid = grid(album);
        // Clicking position 0 stores that file's path in AppConfig and starts Share_Activity.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent opened = shadowOf(album).getNextStartedActivity();
        assertEquals(Share_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(image.getPath(), AppConfig.imagePath);
        assertFalse(AppConfig.fromPhotoUpload);

        Share_Activity share = Robolectric.buildActivity(Share_Activity.class, opened).setup().get();
        share.findViewById(R.id.home).performClick();
        // Home on the share screen finishes the album at once. Start is launched only after 1500
        // ms.
        assertTrue(album.isFinishing());
        AppFlow.pass(1500);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(Start.class.getName(), home.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }
}
