/*
 * Shows the image file whose path arrives in the "image-path" extra, decoded at reduced size,
 * together with a banner ad and a rewarded video ad that plays as soon as it loads. The screen can
 * be dragged away from its top edge, and two tiles open fixed external links through ACTION_VIEW
 * intents. onResume, onPause and onDestroy forward the lifecycle to the rewarded ad object created
 * in onCreate.
 */
package com.elrelin;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.elrelin.utills.ExceptionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class SuccessImageWallpaperActivity extends SwipeBackActivity implements View.OnClickListener, RewardedVideoAdListener {

    private ImageView mIv_close;
    LinearLayout mLl_memorygame;

    private ImageView mImageView;
    String mImagePath;
    /**
     * Set at the start of onCreate, before getBitmap needs it to open the file.
     */
    private ContentResolver mContentResolver;
    private RewardedVideoAd mAd;
    LinearLayout mLl_diwali_wallpapers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is process-wide and replaces any handler installed earlier.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                SuccessImageWallpaperActivity.this));
        try {
            mContentResolver = this.getContentResolver();
            setContentView(R.layout.activity_success_wp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Transition transition = new Fade();
                transition.setDuration(600);
                getWindow().setEnterTransition(transition);
            }

            // The swipe-back layout closes the screen when the user drags from the top edge.
            setDragEdge(SwipeBackLayout.DragEdge.TOP);

            // If the extra is missing, the path is null and new File throws. getBitmap catches
            // this and returns null, so the image view stays empty.
            mImagePath = getIntent().getStringExtra("image-path");

            bindViews();

            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mImageView.setImageBitmap(getBitmap(mImagePath));

            // The listener is registered before loadRewardedVideoAd so that the loaded callback
            // reaches this activity.
            mAd = MobileAds.getRewardedVideoAdInstance(this);
            mAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRewardedVideoAdLoaded() {
        // The ad is shown as soon as loading finishes, with no user action.
        if (mAd.isLoaded()) {
            mAd.show();
        }
    }

    @Override
    public void onResume() {
        mAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAd.destroy(this);
        super.onDestroy();
    }

    /**
     * The ad unit id comes from the add_video string resource.
     */
    private void loadRewardedVideoAd() {
        mAd.loadAd(getString(R.string.add_video),
                new AdRequest.Builder().build());
    }
    /**
     * A file URI lets the ContentResolver open the path as a stream.
     */
    private Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Decodes in two passes, first reading only the dimensions and then decoding with a
     * power-of-two sample size. It returns null if the file cannot be opened or any step throws.
     */
    private Bitmap getBitmap(String path) {

        try {
            Uri uri = getImageUri(path);
            InputStream in = null;
            try {
                final int IMAGE_MAX_SIZE = 1024;
                in = mContentResolver.openInputStream(uri);

                // Decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                // A bounds-only decode returns no pixels and fills only outWidth and outHeight. It
                // consumes the stream, which is why the file is reopened before the real decode.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, o);
                in.close();


                int scale = 1;
                if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                    // Rounds log2 of (longest side / 1024) to an integer n and uses 2^n. For
                    // 3000x2000, log2(2.93) is about 1.55, giving scale 4 and 750x500. For a
                    // 1400-pixel side, log2(1.37) is about 0.45, giving scale 1, so rounding can
                    // leave a side above 1024.
                    scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
                }
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                in = mContentResolver.openInputStream(uri);
                Bitmap b = BitmapFactory.decodeStream(in, null, o2);
                in.close();

                return b;
            } catch (FileNotFoundException e) {
                // Both failure branches log the same message, and the method falls through to
                // return null.
                Log.e("TAGA", "file " + path + " not found");
            } catch (IOException e) {
                Log.e("TAGA", "file " + path + " not found");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void bindViews() {
        mIv_close = (ImageView) findViewById(R.id.iv_close);
        mIv_close.setOnClickListener(this);
        mLl_memorygame = (LinearLayout) findViewById(R.id.ll_memorygame);
        mLl_memorygame.setOnClickListener(this);

        mLl_diwali_wallpapers = (LinearLayout) findViewById(R.id.ll_diwali_wallpapers);
        mLl_diwali_wallpapers.setOnClickListener(this);

        mImageView = (ImageView) findViewById(R.id.iv_img);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Any menu item, including home, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == mIv_close) {
                onBackPressed();
            } else if (view == mLl_memorygame) {
                // The two tiles each open a fixed external link with ACTION_VIEW, and 0, 0
                // suppresses the transition animation.
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=com.example.memorygame"));
                startActivity(mIntent);
                overridePendingTransition(0, 0);
            } else if (view == mLl_diwali_wallpapers) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=com.example.diwalicelibration.rangoli.wallpaper"));
                startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The remaining callbacks are empty. No reward is granted, and a failed ad load is ignored.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

}
