/*
 * Home screen that lists poster categories, taken from a response cached in preferences and
 * refreshed from the network when that cache is missing or old. onCreate sets up the banner ad,
 * the interstitial helper and the list, then calls setData, which either fills the adapter from
 * the cached JSON or calls getCategoryResponse. A successful fetch stores the body and a timestamp
 * in minutes, then calls setData again, which now finds a fresh cache and shows it. The options
 * menu opens a small dialog for rating and sharing the app, and the back key shows a dialog
 * instead of closing.
 */
package com.brivoza.storyartapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivoza.storyartapp.adaptar.storyCatAdaptor;
import com.brivoza.storyartapp.ads.InterstrialUtils;
import com.brivoza.storyartapp.base.BaseActivity;
import com.brivoza.storyartapp.request.storyResponse;
import com.brivoza.storyartapp.utils.Constants;
import com.brivoza.storyartapp.utils.DisplayUtil;
import com.brivoza.storyartapp.utils.Utils;
import com.brivoza.storyartapp.utils.ViewDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    RecyclerView list;
    storyCatAdaptor storyCatAda;

    /**
     * Each branch that changes these three containers leaves exactly one of them visible:
     * main_linear for the list, norecordlayout for an empty poster list and error_layout for a
     * failed request.
     */
    RelativeLayout norecordlayout, error_layout;
    LinearLayout main_linear;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showToolBar(false, getResources().getString(R.string.app_name));
        list = findViewById(R.id.list);
        error_layout = findViewById(R.id.error_layout);
        norecordlayout = findViewById(R.id.norecordlayout);
        main_linear = findViewById(R.id.main_linear);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        InterstrialUtils.getSharedInstance().init(this);
        // The click listener is empty, so this activity does nothing when a category row reports a
        // click.
        storyCatAda = new storyCatAdaptor(getActivity(), new storyCatAdaptor.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int pos, List<storyResponse.PosterList_> pickerOptionResponse) {
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(linearLayoutManager);
        list.setHasFixedSize(true);
        list.setNestedScrollingEnabled(false);
        list.setAdapter(storyCatAda);
        setData();
    }

    /**
     * Chooses between the cache and the network by the minutes since the last successful fetch.
     * Both times are whole-minute values, so with a stored 1000 and a current 1100, diffMin is
     * 100, and a fetch runs only if 100 exceeds Constants.HOME_TIME_DIFF_MIN. Otherwise the cached
     * JSON is parsed and shown, and a missing cache also leads to a fetch.
     */
    private void setData() {
        long diffMin = 0;
        long storyFrameDiffMin = Utils.getPref(getActivity(), Constants.STORY_FRAME_HOME_TIME_DIFF_KEY, 0L);
        // A stored value of zero or less means no fetch has succeeded yet. Using the current time
        // makes diffMin zero, so control goes to the cache branch, which fetches when no cached
        // JSON exists.
        if (storyFrameDiffMin <= 0) {
            storyFrameDiffMin = Utils.convertMillToMinutes(System.currentTimeMillis());
        }
        diffMin = Utils.convertMillToMinutes(System.currentTimeMillis()) - storyFrameDiffMin;
        if (diffMin != 0 && diffMin > Constants.HOME_TIME_DIFF_MIN) {
            getCategoryResponse();
        } else {
            String storyProductListString = Utils.getPref(getActivity(), Constants.selectedStoryResponse, "");
            // Gson writes a null body as the text "null", so that value is treated like an empty
            // cache and causes a fetch.
            if (!storyProductListString.equalsIgnoreCase("null") && !Utils.nullSafe(storyProductListString).isEmpty()) {
                storyResponse storyResponseFromString = new Gson().fromJson(storyProductListString, storyResponse.class);
                // A parsed response with no posters shows the empty-state layout and does not
                // fetch again.
                if (storyResponseFromString.getPosterList().size() > 0) {
                    error_layout.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.GONE);
                    main_linear.setVisibility(View.VISIBLE);
                    // move the "Trending" category to the top of the list
                    for (int i = 0; i < storyResponseFromString.getPosterList().size(); i++) {
                        if (storyResponseFromString.getPosterList().get(i).getPosterCategoryName().equalsIgnoreCase("Trending")) {
                            // Only the first category whose name matches Trending, ignoring case,
                            // moves to index 0. The others keep their order, and a list with no
                            // such category is left unchanged.
                            storyResponse.PosterList s = storyResponseFromString.getPosterList().remove(i);
                            storyResponseFromString.getPosterList().add(0, s);
                            break;
                        }
                    }
                    storyCatAda.addAll(storyResponseFromString.getPosterList());

                } else {
                    error_layout.setVisibility(View.GONE);
                    main_linear.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.VISIBLE);
                }
            } else {
                getCategoryResponse();
            }
        }
    }

    /**
     * Fetches the category list only when checkConnection reports a connection. Otherwise it shows
     * the no-internet dialog and leaves the layouts as they are. Retrofit's enqueue delivers
     * onResponse or onFailure on the main thread, so the callbacks can change views directly.
     */
    private void getCategoryResponse() {
        if (checkConnection()) {
            requestAPI.getStoryList().enqueue(new Callback<storyResponse>() {
                @Override
                public void onResponse(Call<storyResponse> call, Response<storyResponse> response) {
                    // Any status other than 200, including other 2xx codes, is shown as an error
                    // and nothing is cached.
                    if (response.code() != 200) {
                        main_linear.setVisibility(View.GONE);
                        norecordlayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                    } else {
                        norecordlayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.GONE);
                        main_linear.setVisibility(View.VISIBLE);
                        // The body, the timestamp and the loadstoryframes flag are all stored
                        // before setData runs. setData then sees a diffMin of zero and shows this
                        // response from the cache instead of fetching again.
                        Utils.setPref(getActivity(), Constants.selectedStoryResponse, new Gson().toJson(response.body()));
                        Utils.setPref(getActivity(), Constants.STORY_FRAME_HOME_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));
                        Utils.setPref(getActivity(), Constants.loadstoryframes, true);
                        setData();


                    }

                }

                @Override
                public void onFailure(Call<storyResponse> call, Throwable t) {
                    main_linear.setVisibility(View.GONE);
                    norecordlayout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "Try Again!", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            showNoInternetDialog();
        }
    }

    private void openSettingPage() {
        // A small untitled dialog anchored to the top right. Each of its rows dismisses it before
        // starting that row's intent.
        final Dialog dialog = new Dialog(MainActivity.this);
        Window window = dialog.getWindow();
        window.getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;
        // requestWindowFeature has to run before setContentView, because Android rejects it once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.moresettingdialoge);
        dialog.setCanceledOnTouchOutside(true);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The width is half the display width plus 100 pixels, so a 1080-pixel-wide screen gives a
        // 640-pixel dialog. The height wraps the content.
        window.setLayout(
                DisplayUtil.getDisplayWidthPixels(MainActivity.this) / 2 + 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView rate_txt = window.findViewById(R.id.rate_txt);
        TextView share_txt = window.findViewById(R.id.share_txt);
        LinearLayout rate_linear = window.findViewById(R.id.rate_linear);
        LinearLayout share_linear = window.findViewById(R.id.share_linear);
        rate_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final String appName = getPackageName();//application package name
                // The market: URI opens the Play Store app. When no app can handle it,
                // startActivity throws ActivityNotFoundException and the web link is opened
                // instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + appName)));
                }
            }
        });
        share_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final String appPackageName = getPackageName();
                try {
                    // The shared text uses the app name as its subject and carries a Play Store
                    // link built from the package name. The chooser lets the user pick the target
                    // app, and any exception while starting it is swallowed.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String sAux = getResources().getString(R.string.app_name);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, sAux);
                    sAux = "\nDownload this application from playstore\n\n" + "https://play.google.com/store/apps/details?id="
                            + appPackageName;
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {

                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_setting);
        // The settings item is made visible here, and returning true lets the menu show.
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_setting) {
            openSettingPage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so pressing back does not itself finish the activity
        // and only shows the ViewDialog.
        new ViewDialog().showDialog(this);
    }

}
