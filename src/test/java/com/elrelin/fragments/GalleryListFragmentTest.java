/*
 * Exercises the first tab of MainActivity against the stub server. It covers the first page of 20
 * against a total of 45, device registration with the push token, paging by scroll until all 45
 * are held, and a retry after a failed page. It also covers pages kept across a detached and
 * re-attached view, ad rows in the grid, the uncaught-exception handler and the panel shown for an
 * empty type. Each test starts with launch, which points the app at the server, sets a fixed
 * device id and waits for the first page, so the numbers below rest on what the server serves for
 * that tab.
 */
package com.elrelin.fragments;

import static com.elrelin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.elrelin.MainActivity;
import com.elrelin.R;
import com.elrelin.TestSupport;
import com.elrelin.utills.ExceptionHandler;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryListFragmentTest {
    private WallpaperServer server;
    private MainActivity activity;
    private GalleryListFragment first;

    @Before
    public void launch() throws Exception {
        server = TestSupport.server();
        // A fixed ANDROID_ID, so that the registration can be looked up in server.devices under
        // device-1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.setupActivity(MainActivity.class);
        // The tag is the one FragmentPagerAdapter gives to its page at position 0 of the pager.
        first = (GalleryListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Each test therefore begins with exactly 20 wallpapers held.
        waitFor(() -> first.listImages.size() == 20);
    }

    @Test
    public void launchFillsFirstTabAndRegistersDevice() throws Exception {
        // 45 is the count the server reports for the whole type, not the number held so far.
        assertEquals(45, first.total);
        assertEquals(20, first.mRv_items.getAdapter().getItemCount());
        // The stub hands out one token per process, so this is the value the app sent; the test
        // waits for it because registration arrives asynchronously.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> token.equals(server.devices.get("device-1")));
    }

    @Test
    public void scrollingAppendsPagesUntilAllAreHeld() throws Exception {
        // 5000 px is far past the 20 cells, so the scroll reaches the end and asks for page 2,
        // bringing the total held to 40.
        first.mRv_items.scrollBy(0, 5000);
        waitFor(() -> first.listImages.size() == 40);
        first.mRv_items.scrollBy(0, 5000);
        // The third page holds only the last 5: 20 + 20 + 5 = 45.
        waitFor(() -> first.listImages.size() == 45);
        // The ad row at 38 comes between the wallpapers, so all 45 are shown.
        assertEquals(46, first.mRv_items.getAdapter().getItemCount());
        first.mRv_items.scrollBy(0, 5000);
        // Positions run from 0 to 45 (45 wallpapers plus the ad at 38), so the last wallpaper,
        // index 44, sits at position 45.
        TextView lastCount = first.mRv_items.findViewHolderForAdapterPosition(45).itemView.findViewById(R.id.tv_count);
        assertEquals(String.valueOf(first.listImages.get(44).getVcount()), lastCount.getText().toString());
        // The counter reads held/total.
        assertEquals("45/45", first.mTv_count_items.getText().toString());
        assertEquals(View.VISIBLE, first.mTv_count_items.getVisibility());

        // Scrolling once all are held must not ask for a fourth page, so pageNo stays 3.
        first.mRv_items.scrollBy(0, 5000);
        assertEquals(3, first.pageNo);
    }

    @Test
    public void failedPageIsAskedForAgainAndARecreatedViewKeepsThePages() throws Exception {
        // With the app pointed at a dead port, the request for page 2 fails.
        TestSupport.serverDown();
        first.mRv_items.scrollBy(0, 5000);
        // After the wait, the server is restored and the grid is scrolled up and back down, so
        // that the same page is asked for again.
        waitFor(() -> first.loading);
        TestSupport.server();
        first.mRv_items.scrollBy(0, -100);
        first.mRv_items.scrollBy(0, 5000);
        waitFor(() -> first.listImages.size() == 40);
        // pageNo 2 shows the failed request did not advance the page: the retry fetched page 2,
        // not page 3.
        assertEquals(2, first.pageNo);

        FragmentManager fragments = activity.getSupportFragmentManager();
        // Detach and attach destroy and rebuild the fragment's view, while the fragment object and
        // its listImages survive.
        fragments.beginTransaction().detach(first).commitNow();
        fragments.beginTransaction().attach(first).commitNow();
        // 41 is the 40 held wallpapers plus the ad at 38, shown straight from what is held, with
        // the progress bar already hidden.
        assertEquals(41, first.mRv_items.getAdapter().getItemCount());
        assertEquals(View.GONE, first.mPbar.getVisibility());
        // Gives real time and the looper a chance to run any reload; the list still holding 40
        // shows the rebuilt view fetched nothing more.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, first.listImages.size());
    }

    @Test
    public void everyNineteenthCellFromThirtyEightIsAFullRowAd() {
        GridLayoutManager grid = (GridLayoutManager) first.mRv_items.getLayoutManager();
        // 38 and 57 are 38 + 19k; each is view type 1 and spans both columns.
        for (int position : new int[]{38, 57}) {
            assertEquals(1, first.mRv_items.getAdapter().getItemViewType(position));
            assertEquals(2, grid.getSpanSizeLookup().getSpanSize(position));
        }
        // 19 lies before the first ad and 39 right after it; both are ordinary one-column cells.
        for (int position : new int[]{0, 19, 39}) {
            assertEquals(0, first.mRv_items.getAdapter().getItemViewType(position));
            assertEquals(1, grid.getSpanSizeLookup().getSpanSize(position));
        }
    }

    @Test
    public void uncaughtExceptionIsLoggedAndEndsTheProcess() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);
        // Called directly on the test thread; ShadowProcess records the kill rather than ending
        // the JVM.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The logged entry is matched by its exception's message.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable != null && "boom".equals(log.throwable.getMessage())));
    }

    @Test
    public void typeWithoutWallpapersShowsNoImagesPanel() throws Exception {
        // The test expects the type Nothing to yield no wallpapers.
        GalleryListFragment empty = new GalleryListFragment(true, "Nothing");
        // commitNow creates the fragment's view before the wait starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        waitFor(() -> empty.mLl_no_img.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.mRv_items.getVisibility());
    }
}
