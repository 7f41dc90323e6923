/*
 * SetWallpaperTest registers this shadow through @Config(shadows=...). It replaces only
 * setDestinationInExternalPublicDir and leaves the rest of Robolectric's Request shadow in force.
 */
package com.elrelin;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Mends the test host: from SDK 29 on, Robolectric's Request shadow refuses every public folder
 * that is not a standard one, while a device in the legacy storage mode (an app that targets
 * SDK 28) makes and uses it. This shadow does what such a device does.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequestShadow extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        // Outside legacy mode, the stock shadow's check and refusal stay as they are.
        if (!Environment.isExternalStorageLegacy()) {
            return super.setDestinationInExternalPublicDir(dirType, subPath);
        }
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        // The folder is created first, as a legacy-mode device does, and then the destination is
        // set under it.
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        // Returning the real Request keeps the caller's builder-style chaining working.
        return request;
    }
}
