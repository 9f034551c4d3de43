/*
 * Shows sticker images in a RecyclerView, each loaded from its URL with Glide, and reports the
 * tapped sticker's URL to the listener given at construction. Rows come only from addAll, which
 * appends to the adapter's own list and refreshes every row. Nothing ever removes entries, so
 * calling addAll twice with the same list shows each sticker twice.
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
import com.brivoza.storyartapp.request.stickercatresponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker grid; a tap hands the sticker's image URL to the listener.
 */
public class stickers_adaptor extends RecyclerView.Adapter<stickers_adaptor.ViewHolder> {
    private final Context context;
    private final OnClickListerner listener;
    /**
     * Owned by the adapter and only grows, through addAll.
     */
    private final List<stickercatresponse.CategoryWiseStickerList.StickerList> stickers = new ArrayList<>();

    public interface OnClickListerner {
        void onItemClick(String url);
    }

    public stickers_adaptor(Context context, OnClickListerner listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addAll(List<stickercatresponse.CategoryWiseStickerList.StickerList> list) {
        stickers.addAll(list);
        // This is a full refresh rather than a range insert, so every visible row is rebound after
        // each append.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String url = stickers.get(position).getStickerImgURL();
        // Glide ties the request to the holder's ImageView, so rebinding a recycled holder
        // replaces any earlier load into that view; the placeholder shows until the image arrives.
        Glide.with(context).load(url).placeholder(R.drawable.placeholder).into(holder.stickerImg);
        // The listener is called without a null check, so the constructor must be given a non-null
        // one.
        holder.stickerImg.setOnClickListener(v -> listener.onItemClick(url));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView stickerImg;

        ViewHolder(View itemView) {
            super(itemView);
            stickerImg = itemView.findViewById(R.id.stickerImg);
        }
    }
}
