/*
 * Shows search keywords as hashtag labels and opens the search screen for the one tapped. Binding
 * formats each keyword for display, while a tap sends the keyword as stored, not the formatted
 * text, to SearchActivity.
 */
package com.elrelin.adapters;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrelin.R;
import com.elrelin.SearchActivity;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class KeywordsAdapter extends RecyclerView.Adapter<KeywordsAdapter.MyViewHolder>
{

    AppCompatActivity activity;
    ArrayList<String> listKeywords;

    public KeywordsAdapter(AppCompatActivity activity, ArrayList<String> listKeywords)
    {
        try
        {
            this.activity = activity;
            this.listKeywords = listKeywords;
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
                .inflate(R.layout.adapter_keywords, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position)
    {
        try
        {
            String keyword = listKeywords.get(position);
            // capitalizeFully lowercases each word and then capitalizes its first letter, so red
            // CARS shows as #Red Cars.
            keyword = WordUtils.capitalizeFully(keyword);
            holder.mTv_keyword.setText("#"+keyword);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return listKeywords.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView mTv_keyword;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            mTv_keyword = (TextView) itemView.findViewById(R.id.tv_keyword);
            // The click listener is set on the keyword text view only.
            mTv_keyword.setOnClickListener(this);
        }


        @Override
        public void onClick(final View v)
        {

            try
            {
                if (v == mTv_keyword)
                {
                    Intent in = new Intent(activity, SearchActivity.class);
                    // getLayoutPosition gives the row as it is drawn now. The raw list entry is
                    // sent under SEARCH_STR, without the # and without the changed case.
                    in.putExtra("SEARCH_STR", listKeywords.get(getLayoutPosition()));
                    activity.startActivity(in);
                    activity.overridePendingTransition(0, 0);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


}
