/*
 * Lists the image files from the app-named folder on external storage in a grid, newest first, and
 * opens the tapped one on the share screen. Before Share_Activity starts, the tapped path and a
 * false fromPhotoUpload flag are handed to it through AppConfig's static fields. onCreate also
 * builds and loads an interstitial whose listener ignores every event, and onDestroy releases it.
 * The ad and the activity itself are both kept in static fields.
 */
package quarevan.fillartist.cartoonarts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The album: the images that PhotoUploadActivity saved, newest first. A tap opens one in
 * Share_Activity.
 */
public class MyCreationActivity extends Activity {

    public static MyCreationActivity instance;
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // Each onCreate replaces this with the newest instance.
        instance = this;

        interstitialAd = new InterstitialAd(this, AppConfig.interstitialPlacementId);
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

            }
        });
        interstitialAd.loadAd();

        // The folder that PhotoUploadActivity.saveAndShare writes to.
        File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        // listFiles gives null when the folder is missing or unreadable. The null check then
        // leaves paths empty, so the grid shows nothing instead of crashing.
        File[] files = folder.listFiles();
        final ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped for descending order. A file modified at 2000000
                    // ms sorts before one modified at 1000000 ms.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                String name = file.getName().toLowerCase();
                // Lowercasing first makes the match case-insensitive, so PHOTO.JPG is listed.
                // Every other name, such as notes.txt, is skipped.
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    paths.add(file.getPath());
                }
            }
        }

        GridView gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(new CreationAdapter(this, R.layout.mycreation_gridadpater, paths));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into paths, which holds the grid's images
                // in the sorted order.
                AppConfig.imagePath = paths.get(position);
                AppConfig.fromPhotoUpload = false;
                startActivity(new Intent(MyCreationActivity.this, Share_Activity.class));
            }
        });
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
