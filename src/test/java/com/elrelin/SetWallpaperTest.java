/*
 * Covers the download and set-wallpaper flows of ImageDetailActivity, CropImageActivity's crop and
 * save, and the success screen. No download ever transfers anything. The test reads each enqueued
 * request from Robolectric's DownloadManager shadow by its id (0, 1 and 2 in enqueue order). It
 * then writes any file it needs, sets the status, sends ACTION_DOWNLOAD_COMPLETE itself, and idles
 * the main looper so the receiver runs. LegacyStorageRequestShadow lets the app-named public
 * folder be used as a destination.
 */
package com.elrelin;

import static com.elrelin.TestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elrelin.cropimage.CropImageActivity;
import com.elrelin.cropimage.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageRequestShadow.class)
public class SetWallpaperTest {

    /**
     * Fetches the shadow of the request enqueued with this id, so its URI, destination and status
     * can be read or set.
     */
    private static ShadowDownloadManager.ShadowRequest request(ImageDetailActivity detail, long id) {
        return shadowOf(shadowOf(detail.getSystemService(DownloadManager.class)).getRequest(id));
    }

    @Test
    public void fabDownloadsIntoTheFolderNamedAfterTheApp() throws Exception {
        ImageDetailActivity detail = TestSupport.detail().get();
        detail.findViewById(R.id.fab_download).performClick();
        // The download starts only after the write permission is granted.
        TestSupport.grantRequestedPermission(detail, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager.ShadowRequest request = request(detail, 0);
        // The source URL ends in the wallpaper's image file, 7.png. The same name becomes the
        // title and the file name inside the app-named folder.
        assertTrue(request.getUri().toString().endsWith("/img/7.png"));
        assertEquals("7.png", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Elrelin Wallpapers/7.png"));
    }

    @Test
    public void setWallpaperDownloadsThenCrops() throws Exception {
        ImageDetailActivity detail = TestSupport.detail().get();
        View setWallpaper = detail.findViewById(R.id.btn_set_wallpaper);
        setWallpaper.performClick();
        TestSupport.grantRequestedPermission(detail, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set-wallpaper shows a progress dialog while the download runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDownloadManager.ShadowRequest request = request(detail, 0);
        File file = new File(request.getDestination().getPath());
        // No transfer happens, so the test writes a 40x60 PNG at the destination itself.
        file.getParentFile().mkdirs();
        png(file, 40, 60);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The status and sizes are set the way a finished download would report them.
        request.setTotalSize(file.length());
        request.setBytesSoFar(file.length());
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling the main looper delivers the broadcast to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(file.getPath(), crop.getStringExtra("image-path"));

        // A second tap with the file already present opens the crop straight away. The request
        // count staying at 1 shows nothing was downloaded again.
        setWallpaper.performClick();
        assertEquals(file.getPath(), shadowOf(detail).getNextStartedActivity().getStringExtra("image-path"));
        assertEquals(1, shadowOf(detail.getSystemService(DownloadManager.class)).getRequestCount());

        // A later plain download that completes opens no crop.
        detail.findViewById(R.id.fab_download).performClick();
        TestSupport.grantRequestedPermission(detail, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Earlier starts are cleared, so the null below refers only to this download.
        shadowOf(detail).clearNextStartedActivities();
        request(detail, 1).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void failedCancelledOrLeftDownloadEndsQuietly() throws Exception {
        ActivityController<ImageDetailActivity> controller = TestSupport.detail();
        ImageDetailActivity detail = controller.get();
        View setWallpaper = detail.findViewById(R.id.btn_set_wallpaper);
        setWallpaper.performClick();
        TestSupport.grantRequestedPermission(detail, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A failed download must dismiss the progress dialog.
        request(detail, 0).setStatus(DownloadManager.STATUS_FAILED);
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Set-wallpaper downloads again, and Cancel removes that download.
        setWallpaper.performClick();
        TestSupport.grantRequestedPermission(detail, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pause lets any work the screen left running finish. ExceptionHandler kills the
        // process on an uncaught throwable, so wasKilled staying false shows that none occurred.
        Thread.sleep(1200);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Leaving the screen while a download runs.
        setWallpaper.performClick();
        TestSupport.grantRequestedPermission(detail, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is destroyed while download 2 is still pending.
        controller.pause().stop().destroy();
        Thread.sleep(1200);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        request(detail, 2).setStatus(DownloadManager.STATUS_FAILED);
    }

    /** Drags over the crop view from one image pixel to another, then saves. */
    private static CropImageActivity cropAndSave(int aspect, float x0, float y0, float x1, float y1) throws Exception {
        // A 400x300 source in the cache folder. The pixel math below assumes it decodes unsampled,
        // so shown-bitmap pixels and file pixels are the same.
        File image = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 400, 300);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, new Intent().putExtra("image-path", image.getPath())
                .putExtra("aspectX", aspect).putExtra("aspectY", aspect)).setup().get();
        // Idling lets layout give the crop view its size, which the coordinate math below needs.
        shadowOf(Looper.getMainLooper()).idle();
        CropImageView view = crop.findViewById(R.id.crop_image);
        // Repeats CropImageView's fit-centre scale and offsets, so x0 to y1 can be given in image
        // pixels.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 300f);
        float left = (view.getWidth() - 400 * scale) / 2, top = (view.getHeight() - 300 * scale) / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + x0 * scale, top + y0 * scale, 0));
        // One move is enough, because CropImageView measures every non-down event from the down
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + x1 * scale, top + y1 * scale, 0));
        crop.findViewById(R.id.btn_save).performClick();
        return crop;
    }

    @Test
    public void cropSetsTheDraggedRegionAsWallpaper() throws Exception {
        // A free crop from (40,30) to (240,130) gives a 200x100 wallpaper.
        CropImageActivity crop = cropAndSave(0, 40, 30, 240, 130);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(200, wallpaper.getWidth());
        assertEquals(100, wallpaper.getHeight());
        Intent success = shadowOf(crop).getNextStartedActivity();
        assertEquals(SuccessImageWallpaperActivity.class.getName(), success.getComponent().getClassName());
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        // The saved copy handed to the success screen has the crop's size too.
        BitmapFactory.decodeFile(success.getStringExtra("image-path"), saved);
        assertEquals(200, saved.outWidth);
        assertEquals(100, saved.outHeight);
        assertTrue(crop.isFinishing());

        // At 1:1 the same drag keeps width 200, because the room below y 30 is 270, and forces the
        // height to 200.
        CropImageActivity square = cropAndSave(1, 40, 30, 240, 130);
        Bitmap squareWallpaper = shadowOf(WallpaperManager.getInstance(square)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(200, squareWallpaper.getWidth());
        assertEquals(200, squareWallpaper.getHeight());
    }

    @Test
    public void successScreenShowsScaledImageLinksAndSwipesAway() throws Exception {
        // A 3000x2000 source, which the success screen is expected to shrink fourfold to 750x500.
        File image = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png"), 3000, 2000);
        SuccessImageWallpaperActivity success = Robolectric.buildActivity(SuccessImageWallpaperActivity.class,
                new Intent().putExtra("image-path", image.getPath())).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) success.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
        assertEquals(750, shown.getWidth());
        assertEquals(500, shown.getHeight());

        // Each link opens a store page through ACTION_VIEW.
        success.findViewById(R.id.ll_memorygame).performClick();
        Intent store = shadowOf(success).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.memorygame", store.getDataString());
        success.findViewById(R.id.ll_diwali_wallpapers).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.diwalicelibration.rangoli.wallpaper",
                shadowOf(success).getNextStartedActivity().getDataString());

        // A swipe from near the top edge down to mid-screen must finish the screen.
        float bottom = success.getWindow().getDecorView().getHeight() / 2f;
        success.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 5, 0));
        success.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, bottom, 0));
        assertTrue(success.isFinishing());
    }
}
