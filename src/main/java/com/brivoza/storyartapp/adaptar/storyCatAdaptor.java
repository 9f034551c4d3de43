/*
 * Builds the home list of poster categories. Each row shows a category name, a nested horizontal
 * storyviewlistadaptar of that category's posters, and a "more" control. A poster tap goes through
 * InterstrialUtils, and only in its close callback starts storyActivity with the poster's half and
 * full image URLs. The "more" tap copies the category's posters into the shared
 * Constants.moreListArr, starts moreStoryActivity, then reports the row position and list to the
 * listener. The context must be an Activity, since it is cast for the ad call.
 */
package com.brivoza.storyartapp.adaptar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivoza.storyartapp.R;
import com.brivoza.storyartapp.ads.InterstrialUtils;
import com.brivoza.storyartapp.moreStoryActivity;
import com.brivoza.storyartapp.request.storyResponse;
import com.brivoza.storyartapp.storyActivity;
import com.brivoza.storyartapp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * A row a category: its name, its posters in a horizontal list and a "more" control. A poster
 * opens the editor after the interstitial; "more" opens the grid of the row's posters.
 */
public class storyCatAdaptor extends RecyclerView.Adapter<storyCatAdaptor.ViewHolder> {
    private final Context context;
    private final OnRecyclerViewItemClickListener listener;
    /**
     * Appended to by addAll and never cleared.
     */
    private final List<storyResponse.PosterList> categories = new ArrayList<>();

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int pos, List<storyResponse.PosterList_> list);
    }

    public storyCatAdaptor(Context context, OnRecyclerViewItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addAll(List<storyResponse.PosterList> list) {
        categories.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_story_cat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        storyResponse.PosterList category = categories.get(position);
        holder.catNameTxt.setText(category.getPosterCategoryName());
        // A new inner adapter and layout manager are made on every bind, so a recycled row never
        // keeps the previous category's posters.
        storyviewlistadaptar posterAdaptor = new storyviewlistadaptar(context, (halfImgURL, fullImgURL) ->
                InterstrialUtils.getSharedInstance().showInterstrialAd((Activity) context, false, () -> {
                    Intent intent = new Intent(context, storyActivity.class);
                    // storyActivity receives the two URLs under the keys halfImgURL and
                    // fullImgURL.
                    intent.putExtra("halfImgURL", halfImgURL);
                    intent.putExtra("fullImgURL", fullImgURL);
                    context.startActivity(intent);
                }));
        holder.posterRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.posterRv.setAdapter(posterAdaptor);
        posterAdaptor.addAll(category.getPosterList());
        holder.moreTxt.setOnClickListener(v -> {
            // Cleared first, so the more screen shows only this category and not posters left over
            // from an earlier tap; the list is filled before the activity is started.
            Constants.moreListArr.clear();
            Constants.moreListArr.addAll(category.getPosterList());
            context.startActivity(new Intent(context, moreStoryActivity.class));
            // getAdapterPosition is read at tap time, so it reflects moves since binding; it is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            listener.onItemClick(holder.getAdapterPosition(), category.getPosterList());
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView catNameTxt, moreTxt;
        final RecyclerView posterRv;

        ViewHolder(View itemView) {
            super(itemView);
            catNameTxt = itemView.findViewById(R.id.catNameTxt);
            moreTxt = itemView.findViewById(R.id.moreTxt);
            posterRv = itemView.findViewById(R.id.posterRv);
        }
    }
}
