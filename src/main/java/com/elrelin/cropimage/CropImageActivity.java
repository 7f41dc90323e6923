/*
 * Lets the user crop an image file and applies the crop as the system wallpaper. onCreate decodes
 * a screen-sized copy for CropImageView and records in mScale how much it was shrunk. saveCrop
 * maps the view's rectangle back through mScale and decodes just that region of the
 * full-resolution file, so the wallpaper keeps the source's detail.
 */
package com.elrelin.cropimage;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.elrelin.R;
import com.elrelin.SuccessImageWallpaperActivity;
import com.elrelin.utills.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the image at "image-path" for the user to choose a region. Save sets the original image's
 * pixels under that region as the device wallpaper and opens SuccessImageWallpaperActivity on a
 * saved copy; Cancel closes the screen.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {
    private String mImagePath;
    private CropImageView mCropView;
    /** Original image pixels per shown bitmap pixel. */
    private float mScale = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(CropImageActivity.this));
        setContentView(R.layout.activity_crop_image);
        mCropView = findViewById(R.id.crop_image);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        mImagePath = getIntent().getStringExtra("image-path");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode reads the dimensions without allocating pixels.
        BitmapFactory.decodeFile(mImagePath, bounds);
        // Halve the decoded size while it stays at least as large as the screen's longer side.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 4000x3000 image on a screen whose longer side is 1920. 4000/2 = 2000 is at
        // least 1920, so the sample doubles to 2. 4000/4 = 1000 stops the loop, and the bitmap
        // decodes at 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= screen) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath, options);
        // An unreadable or missing path decodes to null, and the screen closes instead of showing
        // an empty view.
        if (bitmap == null) {
            finish();
            return;
        }
        // The width ratio alone is enough, since sampling shrinks both sides by the same factor.
        // In the example, 4000 / 2000 gives 2.
        mScale = bounds.outWidth / (float) bitmap.getWidth();
        // The aspect extras default to 0, which leaves the crop free-form.
        mCropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            saveCrop();
        } else {
            finish();
        }
    }

    private void saveCrop() {
        try {
            RectF crop = mCropView.getCrop();
            // Shown-bitmap pixels times mScale give source pixels. With mScale 2, a crop from 20
            // to 120 becomes 40 to 240.
            Rect region = new Rect(Math.round(crop.left * mScale), Math.round(crop.top * mScale),
                    Math.round(crop.right * mScale), Math.round(crop.bottom * mScale));
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(mImagePath, false);
            // Only the region is decoded, at full resolution, so the whole source never has to fit
            // in memory.
            Bitmap wallpaper = decoder.decodeRegion(region, new BitmapFactory.Options());
            decoder.recycle();

            // The wallpaper is applied before the copy is written, so a failure while saving still
            // leaves it set.
            WallpaperManager.getInstance(this).setBitmap(wallpaper);
            // Each save overwrites the same wallpaper.png in app-private storage.
            File file = new File(getFilesDir(), "wallpaper.png");
            FileOutputStream out = new FileOutputStream(file);
            wallpaper.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            Intent intent = new Intent(this, SuccessImageWallpaperActivity.class);
            intent.putExtra("image-path", file.getPath());
            startActivity(intent);
            // The screen finishes after starting the success screen, so Back does not return to
            // the cropper.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
