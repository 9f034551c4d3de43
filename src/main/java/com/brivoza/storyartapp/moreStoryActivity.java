/*
 * Shows the posters held in the static list Constants.moreListArr in a three-column staggered
 * grid, with a banner ad and a titled toolbar. Tapping a poster asks InterstrialUtils to show an
 * interstitial. Once the ad-closed callback runs, storyActivity opens with that poster's half and
 * full image URLs.
 */
package com.brivoza.storyartapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brivoza.storyartapp.adaptar.storyviewlistadaptar;
import com.brivoza.storyartapp.ads.InterstrialUtils;
import com.brivoza.storyartapp.base.BaseActivity;
import com.brivoza.storyartapp.utils.Constants;
import com.brivoza.storyartapp.utils.DisplayUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class moreStoryActivity extends BaseActivity {

    RecyclerView listRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        DisplayUtil.hidestatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morestory_activity);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        listRv = findViewById(R.id.listRv);
        showToolBar(true, "More Posters");
        storyviewlistadaptar posterAdaptor = new storyviewlistadaptar(this, new storyviewlistadaptar.OnClickListerner() {
            @Override
            public void onItemClick(String halfImgURL, String fullImgURL) {
                // storyActivity starts only inside onAdClosed, so opening a poster depends on the
                // helper calling this listener.
                InterstrialUtils.getSharedInstance().showInterstrialAd(moreStoryActivity.this, false, new InterstrialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(moreStoryActivity.this, storyActivity.class);
                        intent.putExtra("halfImgURL", halfImgURL);
                        intent.putExtra("fullImgURL", fullImgURL);
                        startActivity(intent);
                    }
                });
            }
        });
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        listRv.setLayoutManager(manager);
        listRv.setHasFixedSize(true);
        listRv.setNestedScrollingEnabled(false);
        listRv.setAdapter(posterAdaptor);
        // The adapter receives the list only here, so moreListArr must be filled before this
        // activity starts.
        posterAdaptor.addAll(Constants.moreListArr);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button acts like back. Control then goes on to the superclass,
            // and its return value is used.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default back handling, which finishes the activity.
        super.onBackPressed();
    }

}
