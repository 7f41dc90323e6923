/*
 * Starts the app's main screen: a tabbed pager whose pages and titles both come from the
 * wallpaper_types string array, a button that opens the gallery, and a device registration. The
 * registration fills commonVariables.uuid and then calls APIs.callGetfcmDetailsAPI. The server's
 * answer comes back through onResult, which ignores it.
 */
package com.elrelin;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elrelin.ServerCall.APIs;
import com.elrelin.fragments.GalleryListFragment;
import com.elrelin.utills.ExceptionHandler;
import com.elrelin.utills.OnResult;
import com.elrelin.utills.commonVariables;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

/**
 * The launcher: one tab per wallpaper Type, each a GalleryListFragment, and a button that opens
 * the device gallery. The device is registered with the server at start.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnResult {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(MainActivity.this));
        setContentView(R.layout.activity_main);

        final String[] types = getResources().getStringArray(R.array.wallpaper_types);
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter keeps each tab's fragment in the FragmentManager after it is first
        // created, so getItem runs once per tab rather than on every swipe.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The array entry at this position is also the tab's title below, so a tab's title
                // and its fragment argument always match.
                return new GalleryListFragment(true, types[position]);
            }

            @Override
            public int getCount() {
                return types.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return types[position];
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        findViewById(R.id.btn_gallery).setOnClickListener(this);

        // This must run before the registration call below, which sends this id.
        commonVariables.uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        APIs.callGetfcmDetailsAPI(this, FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, CustomGallaryActivity.class));
    }

    /**
     * The registration's answer is not used.
     */
    @Override
    public void onResult(JSONObject object) {

    }
}
