/*
 * Shows a grid of local image files, given as absolute paths, and opens the crop screen for the
 * one whose check box is ticked. Glide loads each path as a file URI and fades the picture in once
 * it is ready. The holder's check-box listener turns a tick into a crop launch and clears the box
 * at once. The adapter keeps the caller's list object, so binding and cropping read the same paths
 * by position.
 */
package com.elrelin.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elrelin.R;
import com.elrelin.cropimage.CropImageActivity;

import java.util.ArrayList;

public class CustomGallaryAdapter extends RecyclerView.Adapter<CustomGallaryAdapter.MyViewHolder>
{
    AppCompatActivity activity;
    LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's list, so changes the caller later makes to
     * that list show up here once the adapter is notified.
     */
    ArrayList<String> mList = new ArrayList<String>();

    public CustomGallaryAdapter(AppCompatActivity activity, ArrayList<String> mList)
    {
        this.activity = activity;
        mInflater = LayoutInflater.from(this.activity);
        this.mList = mList;
    }


    @Override
    public CustomGallaryAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_custom_gallery_item, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CustomGallaryAdapter.MyViewHolder holder, int i)
    {
        Glide.with(activity)
                .load(Uri.parse("file://" + mList.get(i)))
                .listener(new RequestListener<Uri, GlideDrawable>()
                {
                    // Returning false leaves the failure to Glide's own error handling.
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource)
                    {
                        return false;
                    }

                    // Returning false lets Glide still put the image into the view; the listener
                    // only adds the fade.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache)
                    {
                        // Fade in the loaded image
                        Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
                        holder.imageView.setAnimation(animation);
                        animation.start();
                        return false;
                    }
                })
                .into(holder.imageView);
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener
    {
        CheckBox mCheckBox;
        ImageView imageView;
        FrameLayout mLl_whole;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox1);
            imageView = (ImageView) itemView.findViewById(R.id.imageView1);
            mLl_whole = (FrameLayout) itemView.findViewById(R.id.ll_whole);
            mCheckBox.setOnCheckedChangeListener(this);

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Clearing the box below calls this method again with false, which falls through and
            // does nothing.
            if (isChecked)
            {
                startCropImage(getAdapterPosition());
                // Left unchecked, so a recycled row shows no tick and the next tap opens the crop again
                buttonView.setChecked(false);
            }

        }
    }


    /**
     * Passes the chosen path to CropImageActivity, with scale true and both aspect values 0, and
     * starts it with no window transition. A position of -1 from a holder that is not bound makes
     * mList.get throw inside the try, so the failure is only printed.
     */
    private void startCropImage(int pos)
    {
        try
        {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra("image-path", mList.get(pos));
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 0);
            intent.putExtra("aspectY", 0);

            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }


}
