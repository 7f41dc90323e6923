/*
 * Lists server wallpapers in a RecyclerView, puts native ad rows at fixed positions and maps every
 * other row back to a wallpaper index. getItemViewType marks the ad rows, getItemCount adds them
 * to the wallpaper count, and listIndex turns a row position into a list index. These three must
 * agree, or rows will read past the list or skip wallpapers. Wallpaper rows show the image through
 * Glide with its view count, and when taps are on, a tap opens the detail screen with the whole
 * list and the tapped index.
 */
package com.elrelin.adapters;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.elrelin.ImageDetailActivity;
import com.elrelin.R;
import com.elrelin.classes.Wallpaper;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder>
{

    AppCompatActivity activity;
    ArrayList<Wallpaper> listImages;
    RecyclerView mRecyclerView;
    boolean isBigLoader, isClick;
    int item_count = 2;

    /**
     * isClick decides whether rows take taps; each holder reads it when it is created.
     */
    public GalleryAdapter(AppCompatActivity activity, ArrayList<Wallpaper> listImages, RecyclerView mRecyclerView, boolean isBigLoader, boolean isClick, int item_count)
    {
        try
        {
            this.activity = activity;
            this.listImages = listImages;
            this.mRecyclerView = mRecyclerView;
            this.isBigLoader = isBigLoader;
            this.isClick = isClick;
            this.item_count = item_count;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_gallery, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Rows 0 and 19 stay wallpapers even though they divide by 19, so the first ad row is 38, then
     * 57, 76 and so on; type 1 marks an ad row and every other row keeps the default type.
     */
    @Override
    public int getItemViewType(int position)
    {
        // Every 19th position after the first two blocks shows an ad, between the wallpapers
        if (position == 0 || position == 19 || position % 19 != 0)
        {
            return super.getItemViewType(position);
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        try
        {
            // One layout holds both the ad view and the image views, so each bind sets which of
            // them are visible.
            if (holder.getItemViewType() == 1)
            {
                holder.mAdView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.mTv_count.setVisibility(View.GONE);
                // Every bind of an ad row builds and loads a new ad request.
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.mAdView.loadAd(adRequest);
            }
            else
            {
                holder.mAdView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.mTv_count.setVisibility(View.VISIBLE);

                // The row position is shifted by the ad rows above it before the list is read.
                Wallpaper item = listImages.get(listIndex(position));
                holder.mTv_count.setText(item.getVcount() + "");
                String url = item.getUrl();
                // A null or empty URL skips the Glide call. A failed load shows no_image, and
                // Glide caches both the source and the transformed image on disk.
                if (url != null && !url.equals(""))
                {
                    Glide.with(activity)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.no_image)
                            .into(holder.imageView);
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * For 57 wallpapers: 57 + (57 - 39) / 18 + 1 = 59 rows, with ads at 38 and 57 and row 58
     * showing index 56; 38 or fewer wallpapers add no ad row.
     */
    @Override
    public int getItemCount()
    {
        // One ad row after the first 38 wallpapers and after every 18 more
        return listImages.size() + (listImages.size() > 38 ? (listImages.size() - 39) / 18 + 1 : 0);
    }

    /** The wallpaper at that position: ad rows before it (38, 57, ...) take no wallpaper. */
    public int listIndex(int position)
    {
        // For row 39, (39 - 1) / 19 - 1 = 1 ad row lies above, giving index 38. Up to row 38 the
        // term is at most 0, and max keeps the row as the index.
        return position - Math.max(0, (position - 1) / 19 - 1);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView imageView;
        TextView mTv_count;
        NativeExpressAdView mAdView;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_gallery);
            mAdView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
            mTv_count = (TextView) itemView.findViewById(R.id.tv_count);
            // Rows answer taps only when the adapter was built with isClick true.
            if (isClick)
            {
                itemView.setOnClickListener(this);
            }

        }


        @Override
        public void onClick(final View v)
        {
            // Worked out before the delay, so the index is the one at tap time even if the row is
            // rebound during the wait.
            final int itemPosition = listIndex(getAdapterPosition());
            try
            {
                AlphaAnimation alpha = new AlphaAnimation(1F, 0.8F);
                v.startAnimation(alpha);
                // The detail screen opens 30 ms after the tap, on the main thread's handler.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Intent intent = new Intent(activity, ImageDetailActivity.class);
                            if (listImages != null)
                            {
                                // The detail screen gets the whole list and the list index rather
                                // than the row position, with the landscape flag set to false.
                                intent.putExtra("INTENT_EXTRA_LIST_IMAGE_ARRAY", listImages);
                                intent.putExtra("INTENT_EXTRA_POSITION", itemPosition);
                                intent.putExtra("KEY_IS_LANDSCAPE", false);
                            }
                            // From Lollipop on, the tapped view is shared with the next screen
                            // under the transition name Detail and this window's exit transition
                            // is cleared; older versions start with no animation.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {

                                activity.getWindow().setExitTransition(null);
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "Detail");
                                ActivityCompat.startActivity(activity, intent, options.toBundle());
                            }
                            else
                            {
                                activity.startActivity(intent);
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, 30);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }


        }
    }
}
