/*
 * Drives the path from the main screen's gallery button, through the photo grid, to the cropper.
 * Photos go into Robolectric's MediaStore with chosen DATE_ADDED values, and real PNG files are
 * written at the paths the store assigns. This lets the test check the grid's newest-first order
 * and the path handed to the cropper.
 */
package com.elrelin;

import static com.elrelin.TestSupport.png;
import static com.elrelin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.elrelin.cropimage.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomGallaryActivityTest {

    /** Adds a photo, added at that time, to Robolectric's MediaStore and writes it; gives its path. */
    private static String addPhoto(ContentResolver resolver, String name, long dateAdded) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        // DATE_ADDED is written by a separate update after the insert. The values 100 and 200
        // decide which photo counts as older.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        resolver.update(uri, values, null, null);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            // The store's DATA column decides the file location. Its folder may not exist yet,
            // hence mkdirs.
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return png(file, 30, 20).getPath();
        }
    }

    @Test
    public void checkedPhotoOpensCrop() throws Exception {
        // The stub server starts first because MainActivity registers the device while it is being
        // created.
        TestSupport.server();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String older = addPhoto(main.getContentResolver(), "older.png", 100);
        // Both photos exist before the gallery starts, since it queries only once, when access is
        // granted.
        addPhoto(main.getContentResolver(), "newer.png", 200);
        main.findViewById(R.id.btn_gallery).performClick();
        CustomGallaryActivity gallery = Robolectric.buildActivity(CustomGallaryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The grid loads only in the grant callback, so this call is what fills it.
        TestSupport.grantRequestedPermission(gallery, Manifest.permission.READ_EXTERNAL_STORAGE);

        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        waitFor(() -> grid.getChildCount() == 2);
        // Newest first puts newer.png at child 0, so child 1 holds the older photo.
        CheckBox box = grid.getChildAt(1).findViewById(R.id.checkBox1);
        box.setChecked(true);
        Intent crop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(older, crop.getStringExtra("image-path"));
        // Back on the grid, the same photo opens again.
        box.performClick();
        assertEquals(older, shadowOf(gallery).getNextStartedActivity().getStringExtra("image-path"));
    }
}
