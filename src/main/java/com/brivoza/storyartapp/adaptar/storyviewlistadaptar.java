/*
 * Shows one category's posters as thumbnails in a RecyclerView, loading each poster's half-size
 * image URL with Glide over a story placeholder. A tap passes both the half and the full URL to
 * the listener given at construction; storyCatAdaptor uses that to open the editor. Posters come
 * only through addAll, which appends and refreshes all rows.
 */
package com.brivoza.storyartapp.adaptar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivoza.storyartapp.R;
import com.brivoza.storyartapp.request.storyResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A thumbnail a poster, from its half image; a tap hands both of its URLs to the listener.
 */
public class storyviewlistadaptar extends RecyclerView.Adapter<storyviewlistadaptar.ViewHolder> {
    private final Context context;
    private final OnClickListerner listener;
    /**
     * Appended to by addAll and never cleared, so each instance is fed once, with one category.
     */
    private final List<storyResponse.PosterList_> posters = new ArrayList<>();

    public interface OnClickListerner {
        void onItemClick(String halfImgURL, String fullImgURL);
    }

    public storyviewlistadaptar(Context context, OnClickListerner listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addAll(List<storyResponse.PosterList_> list) {
        posters.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_story_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        storyResponse.PosterList_ poster = posters.get(position);
        // Only the half image is loaded for the thumbnail; the full URL is only handed on to the
        // listener.
        Glide.with(context).load(poster.getHalfImgURL()).placeholder(R.drawable.storyplaceholder).into(holder.storyImg);
        // The poster is captured, so the tap reports the URLs of the poster this holder was last
        // bound to; the listener must be non-null.
        holder.storyImg.setOnClickListener(v -> listener.onItemClick(poster.getHalfImgURL(), poster.getFullImgURL()));
    }

    @Override
    public int getItemCount() {
        return posters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView storyImg;

        ViewHolder(View itemView) {
            super(itemView);
            storyImg = itemView.findViewById(R.id.storyImg);
        }
    }
}
