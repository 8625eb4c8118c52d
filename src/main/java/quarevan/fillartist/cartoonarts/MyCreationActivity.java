package quarevan.fillartist.cartoonarts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.ads.h;
import com.facebook.ads.k;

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
    public static h interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        instance = this;

        interstitialAd = new h(this, AppConfig.interstitialPlacementId);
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

            }
        });
        interstitialAd.a();

        // The folder that PhotoUploadActivity.saveAndShare writes to.
        File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        File[] files = folder.listFiles();
        final ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                String name = file.getName().toLowerCase();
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
                AppConfig.imagePath = paths.get(position);
                AppConfig.fromPhotoUpload = false;
                startActivity(new Intent(MyCreationActivity.this, Share_Activity.class));
            }
        });
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.b();
        }
        super.onDestroy();
    }
}
