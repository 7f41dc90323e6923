/*
 * Builds a swipeable detail pager from the Serializable wallpaper list and the start position
 * carried in the launching Intent. Each page is a new ImageDetailFragment that receives its
 * Wallpaper through setImagePath. The state-saving adapter lets pages far from view be destroyed
 * and rebuilt from saved state.
 */
package com.elrelin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.elrelin.classes.Wallpaper;
import com.elrelin.fragments.ImageDetailFragment;
import com.elrelin.utills.ExceptionHandler;

import java.util.ArrayList;

/**
 * Pages through the wallpapers that GalleryAdapter hands on, one ImageDetailFragment each,
 * opened at the tapped position.
 */
public class ImageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ImageDetailActivity.this));
        setContentView(R.layout.activity_image_detail);

        // The list extra must be present, because getItem and getCount dereference it as soon as
        // the pager asks for its size.
        @SuppressWarnings("unchecked")
        final ArrayList<Wallpaper> listImages = (ArrayList<Wallpaper>) getIntent().getSerializableExtra("INTENT_EXTRA_LIST_IMAGE_ARRAY");
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ImageDetailFragment fragment = new ImageDetailFragment();
                fragment.setImagePath(listImages.get(position));
                return fragment;
            }

            @Override
            public int getCount() {
                return listImages.size();
            }
        });
        // Without the position extra the pager opens at page 0.
        pager.setCurrentItem(getIntent().getIntExtra("INTENT_EXTRA_POSITION", 0));
    }
}
