/*
 * Shows a paged grid of wallpapers of one type, fetched through APIs.GetWallPapers with this
 * fragment as the OnResult callback. onCreateView asks for page 1, or redraws the pages already
 * held. Each answer reaches onResult, which appends its items to listImages. On page 1 it then
 * builds the grid through setData, and on later pages it refreshes the adapter. The scroll
 * listener that setData installs updates a position counter and requests the next page near the
 * end of the list. The loading flag and total, shared by that listener and onResult, stop requests
 * while one is pending and once every item is held.
 */
package com.elrelin.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelin.R;
import com.elrelin.ServerCall.APIs;
import com.elrelin.adapters.GalleryAdapter;
import com.elrelin.classes.Wallpaper;
import com.elrelin.utills.OnResult;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryListFragment extends Fragment implements OnResult {
    MaterialProgressBar mPbar;
    RecyclerView mRv_items;
    LinearLayout mLl_no_img;
    TextView mTv_count_items;
    private GalleryAdapter galleryListAdapter;
    /**
     * Passed to every GalleryAdapter this fragment builds; it is true unless the two-argument
     * constructor sets it.
     */
    boolean isClick = true;
    /**
     * Every fetched page is appended here. The same list object is handed to the adapter, so
     * notifyDataSetChanged shows new pages without building a new adapter.
     */
    ArrayList<Wallpaper> listImages = new ArrayList<>();
    /**
     * Number of the last page requested. It starts at 1, rises before each further request, and a
     * failed request steps it back.
     */
    int pageNo = 1;
    /**
     * Item count reported by the server. It is the counter's denominator and decides whether more
     * pages remain.
     */
    int total;
    /**
     * True while another page may be requested. It is cleared when a request goes out and set
     * again by onResult.
     */
    boolean loading = true;
    /**
     * The first onScrolled call after the listener is attached leaves the counter alone; later
     * calls update it.
     */
    boolean isFirstScrollDone = false;
    /**
     * Wallpaper type sent with every GetWallPapers request.
     */
    String Type;

    /**
     * Used when the system recreates the fragment; it leaves isClick true and Type null.
     */
    public GalleryListFragment() {

    }

    /**
     * The arguments are kept only in fields, not in a Bundle, so a fragment rebuilt through the
     * empty constructor does not get them back.
     */
    @SuppressLint("ValidFragment")
    public GalleryListFragment(boolean isClick, String type) {
        this.isClick = isClick;
        Type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        try {
            bindViews(view);
            // A recreated view shows the pages already held instead of asking again.
            if (listImages.size() == 0) {
                APIs.GetWallPapers((AppCompatActivity) getActivity(), GalleryListFragment.this, Type, pageNo);
            } else {
                mPbar.setVisibility(View.GONE);
                setData(listImages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void bindViews(View view) {
        mPbar = view.findViewById(R.id.pbar);
        mRv_items = view.findViewById(R.id.scroll);
        mLl_no_img = view.findViewById(R.id.ll_no_img);
        mTv_count_items = view.findViewById(R.id.tv_count_items);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the grid for the given list, or shows the empty layout when the list has no items.
     * Each call makes a new adapter, layout manager and scroll listener. The column count is 2 in
     * portrait and 4 in landscape.
     */
    public void setData(final ArrayList<Wallpaper> listImages) {
        try {
            if (listImages.size() == 0) {
                mRv_items.setVisibility(View.GONE);
                mLl_no_img.setVisibility(View.VISIBLE);
            } else {
                mRv_items.setVisibility(View.VISIBLE);
                mLl_no_img.setVisibility(View.GONE);
                int count = 2;
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    count = 4;
                }
                galleryListAdapter = new GalleryAdapter((AppCompatActivity) getActivity(), listImages, mRv_items, true, isClick, count);
                final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), count);
                final int finalCount = count;
                // A cell of view type 1 takes the whole row, and every other type takes one
                // column. In landscape a type 1 item spans all 4 columns.
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (galleryListAdapter.getItemViewType(position)) {
                            default:
                            case 0:
                                return 1;
                            case 1:
                                return finalCount;
                        }
                    }
                });
                mRv_items.setLayoutManager(mLayoutManager);

                mRv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        try {
                            int firstVisibleItemPos = mLayoutManager.findFirstVisibleItemPosition();
                            int visibleItemCount = mLayoutManager.getChildCount();
                            if (isFirstScrollDone && listImages.size() != 0) {
                                // The first visible position plus the child count gives how far
                                // the user has reached, not counting ad rows. With first 10 and 6 children the counter
                                // reads "16/120". A sum of exactly 2 leaves it unchanged.
                                if ((firstVisibleItemPos + visibleItemCount) != 2) {
                                    mTv_count_items.setText((galleryListAdapter.listIndex(firstVisibleItemPos + visibleItemCount - 1) + 1) + "/" + total);
                                    mTv_count_items.setVisibility(View.VISIBLE);
                                }
                            }
                            isFirstScrollDone = true;

                            // Pages are requested only on downward scrolls. With 40 rows, first
                            // visible 28 and 4 children, 32 is at least 40 - 9 = 31, so page
                            // pageNo + 1 is requested. loading then stays false until that answer
                            // comes back.
                            if (dy > 0) {
                                int totalItemCount = mLayoutManager.getItemCount();
                                if (loading) {
                                    if ((visibleItemCount + firstVisibleItemPos) >= (totalItemCount - 9)) {
                                        loading = false;
                                        APIs.GetWallPapers((AppCompatActivity) getActivity(), GalleryListFragment.this, Type, ++pageNo);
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

    @Override
    public void onResult(JSONObject object) {
        try {
            if (object != null) {
                // Only responses tagged "GetWallPapers" are handled; any other object is ignored.
                if (object.optString("Api").equalsIgnoreCase("GetWallPapers")) {
                    mPbar.setVisibility(View.GONE);
                    JSONArray jsonArray = object.optJSONArray("list");
                    total = object.optInt("count");
                    // Items are appended in response order. A missing "list" array adds nothing.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        Wallpaper wallpaper = new Wallpaper(obj.optInt("Id"),
                                obj.optInt("Vcount"),
                                obj.optString("Name"),
                                obj.optString("Url"),
                                obj.optString("Key1"),
                                obj.optString("Key2"),
                                obj.optString("Key3"),
                                obj.optString("Key4"),
                                obj.optString("Key5"),
                                obj.optString("Key6"),
                                obj.optString("Type"),
                                obj.optString("CreatedDateTime"),
                                obj.optBoolean("IsActive"),
                                obj.optBoolean("IsDeleted"));
                        listImages.add(wallpaper);
                    }
                    // The first page builds the grid through setData, which shows the empty layout
                    // when nothing came back. Later pages only refresh the existing adapter, and
                    // only if something is held.
                    if (pageNo == 1) {
                        if (jsonArray == null || jsonArray.length() == 0) {
                            listImages.clear();
                        }
                        setData(listImages);
                    } else if (listImages.size() != 0) {
                        mRv_items.setVisibility(View.VISIBLE);
                        mLl_no_img.setVisibility(View.GONE);
                        if (galleryListAdapter != null)
                            galleryListAdapter.notifyDataSetChanged();
                    }
                    // More pages are allowed only while the server's count exceeds the items held.
                    // With total 120 and 100 loaded, loading returns to true; at 120 it stays
                    // false and scrolling requests nothing more.
                    if (total > listImages.size()) {
                        loading = true;
                    }
                }
            } else {
                // A failed request hides the progress bar, and the next scroll asks for the same
                // page again.
                mPbar.setVisibility(View.GONE);
                // Page 1 is not rewound, and loading is left as it was for it.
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
