/*
 * Shared helpers for the Robolectric tests: one stub WallpaperServer per JVM, started lazily and
 * reached through commonVariables, and a switch that points the app at a dead port. There is also
 * a ready detail screen on a single wallpaper, a wait that drives the main looper, a PNG writer
 * and a way to answer a permission request. server() and serverDown() both write the same static
 * field, so whichever ran last decides where the app's requests go; a test that calls serverDown
 * calls server() again to restore it.
 */
package com.elrelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elrelin.classes.Wallpaper;
import com.elrelin.utills.commonVariables;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.WallpaperServer;

/**
 * What the tests share: the stub server that commonVariables points at, waiting on the main
 * looper, test images and answering a permission dialog.
 */
public class TestSupport {
    /**
     * Kept for every test in the same JVM; nothing here stops it, so its port stays the same after
     * the first start.
     */
    private static WallpaperServer server;

    public static synchronized WallpaperServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; authority() reports the one that was bound.
            server = WallpaperServer.start(0);
        }
        // Set on every call, not only the first, so that calling server() again undoes serverDown.
        commonVariables.STRING_SERVER_URL_FOR_GET_METHOD = server.authority();
        return server;
    }

    /** Points commonVariables at a port where nothing listens. */
    public static void serverDown() throws IOException {
        // The socket binds a free port and try-with-resources closes it at once, leaving that port
        // with no listener, so the app's requests there fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            commonVariables.STRING_SERVER_URL_FOR_GET_METHOD = "localhost:" + socket.getLocalPort();
        }
    }

    /** Opens the detail screen on one wallpaper (Id 7) that the stub server serves. */
    public static ActivityController<ImageDetailActivity> detail() throws IOException {
        // Goes through server(), so the server is started and commonVariables set even if no test
        // has called server() yet.
        String url = "http://" + server().authority() + "/img/7.png";
        ArrayList<Wallpaper> list = new ArrayList<>();
        list.add(new Wallpaper(7, 3, "Pine Trail", url, "pine", "tree", "forest", "green", "snow", "sky", "Nature", "", true, false));
        // A device gives an app that targets SDK 28 the legacy storage mode.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // setup() takes the activity through create, start and resume, with the one-item list and
        // position 0 as extras.
        return Robolectric.buildActivity(ImageDetailActivity.class, new Intent()
                .putExtra("INTENT_EXTRA_LIST_IMAGE_ARRAY", list).putExtra("INTENT_EXTRA_POSITION", 0)).setup();
    }

    /** Runs the main looper (its clock too) until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock on by 10 ms and runs what falls due, then sleeps
            // 10 ms of real time so that work on other threads can progress; a condition that
            // already holds skips the loop entirely.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turns true right at the
        // deadline still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Writes a black PNG of that size. */
    public static File png(File file, int width, int height) throws IOException {
        // A new TYPE_INT_RGB image is all zeros, which is black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Grants the permission that the activity (or one of its fragments) asked for last. */
    public static void grantRequestedPermission(Activity activity, String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // Assumes the permission request went out as a started activity for result; if none is
        // pending, request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The result extras carry the permission name and PERMISSION_GRANTED, so the requester's
        // permission callback sees a grant.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // Runs what the result posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
