// Stand-in for the image cropper (com.theartofdev.edmodo.cropper): the crop screen. It shows the
// picture with the crop frame; Crop writes the framed part to the cache folder and returns its
// Uri; Back cancels.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            picture = null;
        }
        if (picture == null) {
            finish();
            return;
        }
        CropImageView imageView = new CropImageView(this);
        imageView.setImageBitmap(picture);
        imageView.setScaleType(CropImageView.ScaleType.FIT_XY);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cropButton);
        setContentView(layout);
    }

    private void crop() {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Always keeps a fixed inset of a tenth on each side, so a 1000×800 picture gives the
        // 800×640 region starting at (100, 80), whereas the library's crop screen lets the user
        // move and resize the crop window first.
        Bitmap cropped = Bitmap.createBitmap(picture, width / 10, height / 10, width - 2 * (width / 10), height - 2 * (height / 10));
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
