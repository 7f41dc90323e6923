/*
 * End-to-end checks on the wallpaper detail pager and the keyword search, run against the stub
 * WallpaperServer. Intents are captured from the starting screen and replayed into newly built
 * activities. waitFor polls until the asynchronous server answers have reached the views. The last
 * test checks that a page's count and keywords survive activity recreation and a fragment detach
 * and reattach.
 */
package com.elrelin;

import static com.elrelin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrelin.classes.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class DetailAndSearchTest {

    @Test
    @SuppressWarnings("unchecked")
    public void tappedWallpaperOpensDetailAndItsKeywordSearches() throws Exception {
        WallpaperServer server = TestSupport.server();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.scroll);
        // The first tab's grid fills asynchronously. Waiting for more than one child ensures that
        // position 1 exists.
        waitFor(() -> grid.getChildCount() > 1);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The start can happen after the click returns, so the test waits for it before reading
        // the Intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(1, detailIntent.getIntExtra("INTENT_EXTRA_POSITION", -1));
        Wallpaper tapped = ((ArrayList<Wallpaper>) detailIntent.getSerializableExtra("INTENT_EXTRA_LIST_IMAGE_ARRAY")).get(1);
        // The server's count is read before the detail opens, to show that opening it adds exactly
        // one.
        int countBefore = server.row(tapped.getId()).vcount;

        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, detailIntent).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        // The pager must open on the tapped position, not on page 0.
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem returns the page fragment for position 1, so its views can be inspected.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        // The shown count is the one carried in the Intent's Wallpaper, not the server's updated
        // value.
        assertEquals(String.valueOf(tapped.getVcount()), ((TextView) page.findViewById(R.id.tv_count)).getText().toString());
        RecyclerView keywords = page.findViewById(R.id.rv_keywords);
        waitFor(() -> keywords.getChildCount() == 6);
        assertEquals("#Sunset", ((TextView) keywords.getChildAt(0)).getText().toString());
        waitFor(() -> server.row(tapped.getId()).vcount == countBefore + 1);

        keywords.getChildAt(0).performClick();
        Intent searchIntent = shadowOf(detail).getNextStartedActivity();
        // The search term arrives lowercased and without the '#' shown on the keyword.
        assertEquals("sunset", searchIntent.getStringExtra("SEARCH_STR"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        assertEquals("sunset", ((TextView) search.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView results = search.findViewById(R.id.scroll);
        waitFor(() -> results.getAdapter() != null);
        // The stub data holds 18 matches for sunset. A non-zero height shows the list was actually
        // laid out, not only filled.
        assertEquals(18, results.getAdapter().getItemCount());
        assertTrue(results.getHeight() > 0);
    }

    @Test
    public void searchWithoutMatchesShowsNoImagesAndCloses() throws Exception {
        TestSupport.server();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_STR", "zebra")).setup().get();
        View noImages = search.findViewById(R.id.ll_no_img);
        // With no matches, the list is swapped for the no-images panel.
        waitFor(() -> noImages.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.scroll).getVisibility());
        search.findViewById(R.id.iv_close).performClick();
        assertTrue(search.isFinishing());

        // With the server down the request fails, and the progress bar must still be hidden.
        TestSupport.serverDown();
        SearchActivity failed = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_STR", "sky")).setup().get();
        View progress = failed.findViewById(R.id.pbar);
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void recreatedDetailKeepsItsCountAndKeywords() throws Exception {
        // TestSupport.detail gives an ImageDetailActivity controller, and recreate rebuilds the
        // activity from saved state.
        ActivityController<ImageDetailActivity> controller = TestSupport.detail();
        controller.recreate();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        // The count and keywords must still be present after recreation, when the system restores
        // the page fragment.
        assertEquals("3", ((TextView) page.getView().findViewById(R.id.tv_count)).getText().toString());
        assertEquals(6, ((RecyclerView) page.getView().findViewById(R.id.rv_keywords)).getAdapter().getItemCount());

        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Detaching and then attaching destroys and rebuilds only the fragment's view. The keyword
        // list must come back with the same six entries.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(6, ((RecyclerView) page.getView().findViewById(R.id.rv_keywords)).getAdapter().getItemCount());
    }
}
