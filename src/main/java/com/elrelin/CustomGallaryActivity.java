/*
 * Builds a three-column grid from the paths of every image in the MediaStore, once read access is
 * available. From M onward, onCreate asks for the permission and the grant callback calls
 * loadPhotos. Below M it loads at once. loadPhotos is the only place that gives the grid an
 * adapter.
 */
package com.elrelin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elrelin.adapters.CustomGallaryAdapter;
import com.elrelin.utills.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lists the device's photos, newest first, through CustomGallaryAdapter; checking one opens it in
 * CropImageActivity.
 */
public class CustomGallaryActivity extends AppCompatActivity {
    private static final int REQUEST_READ_PERMISSION = 1;
    RecyclerView mRv_gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(CustomGallaryActivity.this));
        setContentView(R.layout.activity_custom_gallery);
        mRv_gallery = findViewById(R.id.rv_gallery);
        mRv_gallery.setLayoutManager(new GridLayoutManager(this, 3));

        // From M onward the photos load only after a grant; below M the permission is granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PERMISSION);
        } else {
            loadPhotos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, an empty result array or another request code loads nothing, so no adapter is
        // set and the grid stays blank.
        if (requestCode == REQUEST_READ_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        ArrayList<String> paths = new ArrayList<>();
        // Only the DATA column, the file path, is fetched. Sorting by DATE_ADDED descending puts
        // the latest photo at position 0.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and the grid still gets an adapter, one with no
        // items.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
            cursor.close();
        }
        mRv_gallery.setAdapter(new CustomGallaryAdapter(this, paths));
    }
}
