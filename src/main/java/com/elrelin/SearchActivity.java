/*
 * Shows a paged grid of wallpapers that match the search text passed in the "SEARCH_STR" extra.
 * onCreate asks the server for page 1 through APIs.Search, with this activity as the OnResult
 * callback. onResult turns each "list" entry into a Wallpaper, appends it to listImages and stores
 * the server's "count" in total. The first page builds the grid in setData, and later pages only
 * notify the adapter. The scroll listener asks for the next page near the end of the list, gated
 * by the loading flag, which onResult reopens while more results remain and rolls back after a
 * failed request.
 */
package com.elrelin;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elrelin.ServerCall.APIs;
import com.elrelin.adapters.GalleryAdapter;
import com.elrelin.classes.Wallpaper;
import com.elrelin.utills.ExceptionHandler;
import com.elrelin.utills.OnResult;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchActivity extends AppCompatActivity implements View.OnClickListener,OnResult {
    private ImageView mIv_close;
    MaterialProgressBar mPbar;
    RecyclerView mRv_items;
    TextView mTv_title;
    TextView mTv_count_items;
    LinearLayout mLl_no_img;

    /**
     * Passed unchanged to GalleryAdapter each time setData builds it.
     */
    boolean isClick = true;
    private GalleryAdapter galleryListAdapter;
    /**
     * Accumulates every page received. setData is called with this same list, and later pages only
     * call notifyDataSetChanged on the adapter built from it.
     */
    ArrayList<Wallpaper> listImages = new ArrayList<>();
    /**
     * pageNo is the last page requested: it is incremented before each scroll request and
     * decremented when a later page fails. total holds the server's "count" from the latest
     * response.
     */
    int pageNo = 1, total;
    /**
     * True while another page may be requested. The scroll listener clears it when it sends a
     * request, so one request is in flight at a time.
     */
    boolean loading = true;
    boolean isFirstScrollDone = false;
    String strSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is process-wide, so each creation of this activity replaces whatever
        // handler was installed before.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SearchActivity.this));
        try {
            setContentView(R.layout.activity_search);
            // The Fade enter transition is set only on Lollipop and later, where the window
            // transition API exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Transition transition = new Fade();
                transition.setDuration(600);
                getWindow().setEnterTransition(transition);
            }

            // Must run before the title is set below, because the view fields are null until
            // bound.
            bindViews();

            strSearch = getIntent().getStringExtra("SEARCH_STR");
            mTv_title.setText(strSearch);
            // Requests page 1. The progress bar stays visible until onResult hides it.
            APIs.Search(this, SearchActivity.this, strSearch, pageNo);

            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        mIv_close = (ImageView) findViewById(R.id.iv_close);
        mIv_close.setOnClickListener(this);

        mPbar = (MaterialProgressBar) findViewById(R.id.pbar);
        mRv_items = (RecyclerView) findViewById(R.id.scroll);
        mLl_no_img = (LinearLayout) findViewById(R.id.ll_no_img);
        mTv_count_items = (TextView) findViewById(R.id.tv_count_items);
        mTv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0, 0 closes the screen with no exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == mIv_close) {
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for page 1. An empty list shows the no-images view instead of the grid. Otherwise
     * it creates the adapter, a grid layout manager and a paging scroll listener, and attaches
     * them in that order.
     */
    public void setData(final ArrayList<Wallpaper> listImages) {
        try {
            if (listImages.size() == 0) {
                mRv_items.setVisibility(View.GONE);
                mLl_no_img.setVisibility(View.VISIBLE);
            } else {
                mRv_items.setVisibility(View.VISIBLE);
                mLl_no_img.setVisibility(View.GONE);

                // Uses two columns in portrait and four in landscape. The same count goes to the
                // adapter and to the grid so that full-row items match the row width.
                int orientation = this.getResources().getConfiguration().orientation;
                int spanCount = 2;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    spanCount = 4;
                }
                galleryListAdapter = new GalleryAdapter(SearchActivity.this, listImages, mRv_items, true, isClick, spanCount);
                final GridLayoutManager mLayoutManager = new GridLayoutManager(SearchActivity.this, spanCount);
                final int finalSpanCount = spanCount;
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        // Items with view type 1 fill a whole row, all finalSpanCount columns; every
                        // other item takes one cell. The copy into finalSpanCount is needed because
                        // spanCount is reassigned, so the anonymous class cannot capture it.
                        return (galleryListAdapter.getItemViewType(position) == 1) ? finalSpanCount : 1;
                    }
                });

                mRv_items.setLayoutManager(mLayoutManager);

                mRv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        try {

                            // Both positions are counts of adapter rows, and these include any
                            // full-row items.
                            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                            int visibleItemCount = mLayoutManager.getChildCount();
                            // RecyclerView calls onScrolled once after the first layout. The flag
                            // skips the counter for that call, and it is set just below. The
                            // counter shows the count up to the last visible item, not counting ad
                            // rows, against the server total, e.g. first visible 3 plus 6 visible
                            // gives "9/120". A sum of exactly 2 is not shown.
                            if (isFirstScrollDone && listImages.size() != 0) {
                                if (firstVisibleItem + visibleItemCount != 2) {
                                    mTv_count_items.setText((galleryListAdapter.listIndex(firstVisibleItem + visibleItemCount - 1) + 1) + "/" + total);
                                    mTv_count_items.setVisibility(View.VISIBLE);
                                }
                            }
                            isFirstScrollDone = true;
                            // Only downward scrolling can trigger paging; upward scrolling only
                            // updates the counter.
                            if (dy > 0) {
                                int totalItemCount = mLayoutManager.getItemCount();
                                if (loading) {
                                    // Load the next page when within 9 items of the end
                                    if ((visibleItemCount + firstVisibleItem) >= (totalItemCount - 9)) {
                                        // Cleared before the request so the scroll events that
                                        // follow cannot send a second request for the same page.
                                        loading = false;

                                        // The pre-increment sends the new page number, which
                                        // onResult then reads to tell the first page from later
                                        // ones.
                                        APIs.Search(SearchActivity.this, SearchActivity.this, strSearch, ++pageNo);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mRv_items.setAdapter(galleryListAdapter);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only responses whose "Api" field equals "Search", ignoring case, are handled. optString
     * gives an empty string when the key is missing, so the comparison cannot fail on null.
     */
    @Override
    public void onResult(JSONObject mJsonObject) {
        try {
            if (mJsonObject != null) {
                if (mJsonObject.optString("Api").equalsIgnoreCase("Search")) {
                    mPbar.setVisibility(View.GONE);
                    JSONArray mJsonArray = mJsonObject.optJSONArray("list");
                    // Overwritten on every page, so the counter and the paging check use the
                    // latest count.
                    total = mJsonObject.optInt("count");

                    // A missing "list" array skips the loop, leaving the list as it was.
                    for (int i = 0; mJsonArray != null && i < mJsonArray.length(); i++) {
                        JSONObject mJsonobject = mJsonArray.optJSONObject(i);
                        // Missing keys fall back to 0, an empty string or false through the opt
                        // getters.
                        Wallpaper mWallpaper = new Wallpaper(
                                mJsonobject.optInt("Id"),
                                mJsonobject.optInt("Vcount"),
                                mJsonobject.optString("Name"),
                                mJsonobject.optString("Url"),
                                mJsonobject.optString("Key1"),
                                mJsonobject.optString("Key2"),
                                mJsonobject.optString("Key3"),
                                mJsonobject.optString("Key4"),
                                mJsonobject.optString("Key5"),
                                mJsonobject.optString("Key6"),
                                mJsonobject.optString("strSearch"),
                                mJsonobject.optString("CreatedDateTime"),
                                mJsonobject.optBoolean("IsActive"),
                                mJsonobject.optBoolean("IsDeleted")
                        );
                        listImages.add(mWallpaper);
                    }


                    // The first page goes through setData, which chooses between the grid and the
                    // empty view.
                    if (pageNo == 1) {
                        if (mJsonArray == null || mJsonArray.length() == 0) {
                            listImages.clear();
                        }
                        setData(listImages);
                    } else if (listImages.size() != 0) {
                        mRv_items.setVisibility(View.VISIBLE);
                        mLl_no_img.setVisibility(View.GONE);
                        if (galleryListAdapter != null)
                            galleryListAdapter.notifyDataSetChanged();
                    }

                    // Paging reopens only while the server count exceeds what has loaded. For
                    // example, a count of 120 with 120 items loaded leaves loading false, so no
                    // further pages are requested.
                    if (total > listImages.size()) {
                        loading = true;
                    }
                }



            } else {
                // A failed request hides the progress bar, and the next scroll asks for the same
                // page again.
                mPbar.setVisibility(View.GONE);
                // Only later pages roll back. A failed first page leaves the grid unset, and no
                // retry is made.
                if (pageNo > 1) {
                    pageNo--;
                    loading = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
