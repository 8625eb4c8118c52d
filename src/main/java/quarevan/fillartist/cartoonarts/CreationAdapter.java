/*
 * Grid adapter over a list of image file paths that shows each file's bitmap and name and offers
 * delete and share on every row. The list passed in is kept both by ArrayAdapter and as paths, so
 * removing from paths changes the adapter's count before notifyDataSetChanged redraws. Delete asks
 * for confirmation, removes the MediaStore row through deleteFileFromMediaStore, then drops the
 * entry; when MyCreationActivity's static interstitial is loaded, the ad is shown first.
 * remove(Object) goes through deleteImage, which deletes the file on disk instead.
 */
package quarevan.fillartist.cartoonarts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CreationAdapter extends ArrayAdapter {
    Context context;
    LayoutInflater inflater;
    List<String> paths;
    /**
     * Reassigned in each getView to the holder of the row being bound; the click listeners read
     * paths and position, not this field.
     */
    ViewHolder holder;
    /**
     * Overwritten with the path of the row bound last; getView reads it only within the same call
     * to build the title.
     */
    private String currentPath;

    /**
     * items must hold String paths; the same list object goes to ArrayAdapter and to paths, so
     * removals through either are seen by both.
     */
    public CreationAdapter(Context context, int resourceId, List items) {
        super(context, resourceId, items);
        this.context = context;
        paths = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Deletes the row of the external MediaStore Files collection whose DATA column equals the
     * file's path. The canonical and absolute paths differ when the path has symlinks or '..'
     * segments, so the canonical form is tried first and the absolute form only if nothing
     * matched.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            // If resolving the canonical path fails, the absolute path is used, and the second
            // attempt below is skipped because the two strings are then equal.
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        // delete returns the number of rows removed; 0 means no row stored the canonical path.
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            // Example: a file opened as /sdcard/x.png whose canonical path is
            // /storage/emulated/0/x.png gets a second delete keyed on /sdcard/x.png.
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                // The scan broadcast is sent only on this fallback path, and it carries the
                // collection URI rather than the file's URI.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }
    }

    /**
     * Removes the first path equal to the argument, deletes the file on disk and redraws; the
     * MediaStore row is not touched here.
     */
    public void deleteImage(String path) {
        paths.remove(path);
        File file = new File(path);
        file.delete();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A reused row view gets its title, both click listeners and its image anew on each bind,
        // so they always act on the path at this position.
        if (convertView == null) {
            // A new row is inflated with a null parent, and its four child views are looked up
            // once and kept in the tag for later binds.
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mycreation_gridadpater, null);
            holder.image = (ImageView) convertView.findViewById(R.id.myImage);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.shareButton =(ImageView)convertView.findViewById(R.id.sharebutton);
            holder.titleView=(TextView)convertView.findViewById(R.id.textview);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        currentPath = paths.get(position);
        // Takes the text after the last '/': "/sdcard/Pictures/a.png" gives "a.png"; with no '/',
        // lastIndexOf returns -1, so the start is 0 and the whole path is shown.
        String filename = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        holder.titleView.setText(filename);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            // Each tap builds a new cancelable confirmation dialog; the positive button does the
            // delete and the negative one only dismisses.
            public void onClick(final View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Sure to Delete ?");
                alertDialogBuilder
                        .setCancelable(true)
                        .setPositiveButton(context.getString(R.string.some_dialog_title_btn_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    // The path is read again by position when the button is
                                    // tapped, and a file that no longer exists leaves the list and
                                    // MediaStore unchanged.
                                    File file = new File(paths.get(position));
                                    if (file.exists()) {

                                        // When an interstitial is ready, a 1500 ms
                                        // non-cancelable overlay is shown and then the ad. The
                                        // delete and list update run only in the ad's
                                        // onInterstitialDismissed and read position at that time.
                                        if (MyCreationActivity.interstitialAd.isAdLoaded()) {
                                            // The overlay uses the ad_dialog layout on a
                                            // transparent window background, so only the layout's
                                            // own content is visible.
                                            final Dialog dialog2 = new Dialog(getContext());
                                            dialog2.setContentView(R.layout.ad_dialog);
                                            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                            dialog2.setCancelable(false);

                                            // The Handler is created inside the click on the UI
                                            // thread, so run() executes there after 1500 ms, while
                                            // dialog2 is on screen.
                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    dialog2.dismiss();
                                                    MyCreationActivity.interstitialAd.show();
                                                    // Only onInterstitialDismissed below has a body; the
                                                    // other callbacks are left empty.
                                                    MyCreationActivity.interstitialAd.setAdListener(new InterstitialAdListener() {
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
                                                            // Starts loading the next interstitial so a later
                                                            // delete can show one again.
                                                            MyCreationActivity.interstitialAd.loadAd();
                                                            deleteFileFromMediaStore(context.getContentResolver(), new File(paths.get(position)));
                                                            Toast.makeText(context, "Image deleted", Toast.LENGTH_SHORT).show();
                                                            // List.remove(int) removes by index: with paths [a,
                                                            // b, c] and position 1, b is removed and c moves to
                                                            // index 1.
                                                            paths.remove(position);
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                }

                                            }, 1500);
                                            dialog2.show();

                                        } else {
                                            // Without a loaded ad, the MediaStore delete, toast
                                            // and list update happen at once.
                                            deleteFileFromMediaStore(context.getContentResolver(), new File(paths.get(position)));
                                            Toast.makeText(context, "Image deleted", Toast.LENGTH_SHORT).show();
                                            paths.remove(position);
                                            notifyDataSetChanged();
                                        }
                                    }

                                } catch (Exception e) {
                                    // Any exception, such as an index that is no longer valid, is
                                    // only printed; the dialog is still dismissed below.
                                    e.printStackTrace();
                                }

                                // Runs right away in both branches, including the ad branch whose
                                // delete waits for the ad to close.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.some_dialog_title_btn_negative), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }


        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    String path=paths.get(position);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/*");
                    Uri uri = Uri.fromFile(new File(path));
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(share, "Share image using");
                    Toast.makeText(getContext(), "Share Image", Toast.LENGTH_SHORT).show();

                    // Starts the chooser from the adapter's context; if this or an earlier step
                    // throws, the empty catch below drops it after the toast has already shown.
                    getContext().startActivity(chooser);

                }catch (Exception e)
                {

                }

            }
        });

        // decodeFile reads the full-size image on the UI thread at each bind; it returns null for
        // an unreadable file, which leaves the row's image empty.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        return convertView;
    }

    /**
     * Caches the four child views of a row so a recycled row skips findViewById.
     */
    private class ViewHolder {
        ImageView image;
        public ImageView deleteButton;
        public ImageView shareButton;
        public TextView titleView;

    }

    /**
     * Routes ArrayAdapter's remove to deleteImage, so removing an item this way also deletes the
     * file at that path.
     */
    @Override
    public void remove(Object object) {
        deleteImage((String) object);
    }
}
