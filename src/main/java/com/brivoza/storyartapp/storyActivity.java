/*
 * Builds a story image editor from three layers: a background picture loaded from an intent URL,
 * up to four gallery photos laid out in a grid, and movable text and image stickers on top. The
 * result can be shared or saved as one JPEG. Photos go from the multi-select picker through
 * onMultiImageSelected and openCropImages to a crop screen, and its bitmaps come back through the
 * shared Constants.bitmapArray to be laid out by displayImages. Poster and sticker lists are read
 * from JSON cached in preferences by addData and addStickerData; the latter fetches again over the
 * network when its cache is older than a set number of minutes. Sharing snapshots final_relative
 * through getfinalBitmap once storage permission is granted, locking sticker_view first, and
 * onResume unlocks it. Many actions show an interstitial ad first and carry on only in its close
 * callback.
 */
package com.brivoza.storyartapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brivoza.storyartapp.adaptar.ColorPickerAdapter;
import com.brivoza.storyartapp.adaptar.stickers_adaptor;
import com.brivoza.storyartapp.adaptar.storyviewlistadaptar;
import com.brivoza.storyartapp.ads.InterstrialUtils;
import com.brivoza.storyartapp.base.BaseActivity;
import com.brivoza.storyartapp.collageviews.MultiTouchListener;
import com.brivoza.storyartapp.request.stickercatresponse;
import com.brivoza.storyartapp.request.storyResponse;
import com.brivoza.storyartapp.utils.Constants;
import com.brivoza.storyartapp.utils.DisplayUtil;
import com.brivoza.storyartapp.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is also the picker's multi-select listener and its thumbnail loader, so both the
 * picker result and the picker's image loading come back to methods of this class.
 */
public class storyActivity extends BaseActivity implements BSImagePicker.OnMultiImageSelectedListener , BSImagePicker.ImageLoaderDelegate {
    static final String TAG = "sticker_newactivity";
    StickerView sticker_view;
    RelativeLayout final_relative;
    ImageView image1,image2,image3,image4,centerImg;
    FloatingActionButton list_fb,view_fab;
    /**
     * halfImgURL is what centerImg shows in the editor, and fullImgURL is what openStoryView
     * previews. Both start from the launching intent and are replaced together when a poster is
     * chosen in viewStoryList.
     */
    String fullImgURL,halfImgURL;
    /**
     * Font choices for the text editor, in the order the font label cycles through them; onCreate
     * fills this list.
     */
    ArrayList<Typeface> fontArr=new ArrayList<>();
    ArrayList<Integer> colorArr= new ArrayList<>();
    /**
     * Filled only by addData from cached JSON; viewStoryList shuffles it and shows it.
     */
    List<storyResponse.PosterList_> posterList = new ArrayList<>();
    /**
     * Filled by addStickerData from the cached sticker response; openStickerView shows it.
     */
    List<stickercatresponse.CategoryWiseStickerList.StickerList> stickerArr = new ArrayList<>();
    /**
     * Index into fontArr for the open text editor. openTextEdit sets it back to 0 each time it
     * runs.
     */
    int selectedPos=0;
    /**
     * Last color picked in the text editor, kept across openings. The starting value -1 is opaque
     * white as an ARGB int and is used until a color is chosen.
     */
    private int colorCodeTextView = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayUtil.hidestatusBar(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.story_main);
        LinearLayout backLayout = findViewById(R.id.backLayout);
        LinearLayout galleryLayout = findViewById(R.id.galleryLayout);
        LinearLayout stickerLayout = findViewById(R.id.stickerLayout);
        LinearLayout editLayout = findViewById(R.id.editLayout);
        LinearLayout uploadLayout = findViewById(R.id.uploadLayout);

        list_fb = findViewById(R.id.list_fb);
        view_fab = findViewById(R.id.view_fab);


        final_relative =  findViewById(R.id.final_relative);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        centerImg = findViewById(R.id.centerImg);
        sticker_view = findViewById(R.id.sticker_view);
        // getStringExtra gives null for either value if the launching intent does not carry it.
        fullImgURL = getIntent().getStringExtra("fullImgURL");
        halfImgURL = getIntent().getStringExtra("halfImgURL");
        Toast.makeText(this, "Please select images from gallery", Toast.LENGTH_LONG).show();
        // Only the smaller image is loaded here; the full-size one is loaded when openStoryView
        // opens.
        Glide.with(this).load(halfImgURL).placeholder(R.drawable.storyplaceholder).into(centerImg);

        // The color picker lists the colors in the order they are added here.
        colorArr= new ArrayList<>();
        colorArr.add(getResources().getColor(R.color.black));
        colorArr.add(getResources().getColor(R.color.blue_color_picker));
        colorArr.add(getResources().getColor(R.color.brown_color_picker));
        colorArr.add(getResources().getColor(R.color.green_color_picker));
        colorArr.add(getResources().getColor(R.color.orange_color_picker));

        colorArr.add(getResources().getColor(R.color.red_color_picker));
        colorArr.add(getResources().getColor(R.color.red_orange_color_picker));
        colorArr.add(getResources().getColor(R.color.sky_blue_color_picker));
        colorArr.add(getResources().getColor(R.color.violet_color_picker));
        colorArr.add(getResources().getColor(R.color.white));
        colorArr.add(getResources().getColor(R.color.yellow_color_picker));
        colorArr.add(getResources().getColor(R.color.yellow_green_color_picker));

        // Eleven fonts in all. The first one, from getSensationBold, is the one every editor
        // session starts with.
        fontArr.add(getSensationBold());
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font7.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font1.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font2.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font3.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font4.otf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font5.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font6.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font8.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font9.ttf"));
        fontArr.add(Typeface.createFromAsset(getAssets(),"fonts/font10.ttf"));

        // Each slot gets its own listener instance, so touch state is not shared between the four
        // photo slots.
        image1.setOnTouchListener(new MultiTouchListener());
        image2.setOnTouchListener(new MultiTouchListener());
        image3.setOnTouchListener(new MultiTouchListener());
        image4.setOnTouchListener(new MultiTouchListener());



        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker allows 1 to 4 images, which matches the four slots displayImages can
                // fill. The authority string has to match a FileProvider declared for the app. The
                // selection arrives in onMultiImageSelected.
                new BSImagePicker.Builder(getPackageName() + ".fileprovider")
                        .isMultiSelect()
                        .setMinimumMultiSelectCount(1)
                        .setMaximumMultiSelectCount(4)
                        .setMultiSelectBarBgColor(android.R.color.white)
                        .setMultiSelectTextColor(R.color.primary_text)
                        .setMultiSelectDoneTextColor(R.color.colorAccent)
                        .setOverSelectTextColor(R.color.error_text)
                        .disableOverSelectionMessage()
                        .build()
                        .show(getSupportFragmentManager(), "picker");

            }
        });
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the three-way save and share dialog.
                finalDialoge();
            }
        });
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStickerView();
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTextEdit();
            }
        });
        view_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openStoryView();
            }
        });
        list_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewStoryList();
            }
        });


        // currently you can config your own icons and icon event
        // the event you can custom
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        // Delete sits at the top-left corner and scale at the bottom-right; the flip icon uses the
        // position value 1 as given.
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());


        // These three icons replace whatever icon set the sticker view had before.
        sticker_view.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));

// (optional) set locked view without icons
        sticker_view.setLocked(false);

// (optional) set constrained, stickers will stay in dst area
        sticker_view.setConstrained(true);


// set on sticker operation listener
        sticker_view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {

            @Override
            public void onStickerAdded(Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                // Only text stickers react to a click: the clicked sticker is passed to replace
                // and the view is redrawn. Image stickers only log.
                if (sticker instanceof TextSticker) {
                    sticker_view.replace(sticker);
                    sticker_view.invalidate();
                }


                Log.d(TAG, "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }
        });



        // These run last and fill posterList and stickerArr for the list popup and the sticker
        // sheet. addStickerData may start a network call that finishes later, so stickerArr can
        // still be empty for a while after onCreate returns.
        addData();
        addStickerData();
    }
    /**
     * Shows a full-screen popup with an EditText, a font label and a color row. Tapping the done
     * label passes the text, the color and the EditText's current typeface to addText. The font
     * starts again from the first entry on each opening, while the color carries over from the
     * last pick.
     */
    public void openTextEdit(){

        selectedPos=0;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.font_editor_sheet, null);
        EditText editText = popupView.findViewById(R.id.add_text_edit_text);
        TextView addTv = popupView.findViewById(R.id.add_text_done_tv);
        TextView fontTv = popupView.findViewById(R.id.fontStyleTv);
        RecyclerView recycler_view_color_picker = popupView.findViewById(R.id.add_text_color_picker_recycler_view);
        recycler_view_color_picker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycler_view_color_picker.setHasFixedSize(true);
        // The label and the EditText always show the same font, so the editor previews what the
        // sticker will use.
        fontTv.setTypeface(fontArr.get(selectedPos));
        editText.setTypeface(fontArr.get(selectedPos));

        fontTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves to the next font and wraps around: with eleven fonts, index 10
                // steps to 11, which is reset to 0.
                ++selectedPos;
                if(selectedPos>=fontArr.size()){
                    selectedPos=0;
                }
                fontTv.setTypeface(fontArr.get(selectedPos));
                editText.setTypeface(fontArr.get(selectedPos));
            }
        });

        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this, colorArr);
        colorPickerAdapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int colorCode) {
                // The color goes both to the preview and to the field, so the next opening starts
                // with it too.
                editText.setTextColor(colorCode);
                colorCodeTextView = colorCode;
            }
        });
        recycler_view_color_picker.setAdapter(colorPickerAdapter);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is focusable so the EditText inside it can take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typeface is read back from the EditText, so it is whichever font the label
                // cycling last set.
                addText(editText.getText().toString(),
                        colorCodeTextView,editText.getTypeface());

                // The keyboard is hidden through the done view's window token before the popup
                // goes away.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                popupWindow.dismiss();


            }
        });

    }
    /**
     * The interstitial is requested first, and the sticker is built only inside its close
     * callback, so it appears once that callback runs. An empty string adds no sticker, although
     * the ad is still requested. resizeText is called after the text, color, font and alignment
     * are set.
     */
    private void addText(String text, int colorCode, Typeface textFont) {
        InterstrialUtils.getSharedInstance().showInterstrialAd(this, false, new InterstrialUtils.AdCloseListener() {
            @Override
            public void onAdClosed() {

                if (!text.isEmpty()) {

                    TextSticker settv = new TextSticker(storyActivity.this);
                    settv.setText(text);
                    settv.setTextColor(colorCode);
                    settv.setTypeface(textFont);
                    settv.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    settv.resizeText();
                    sticker_view.addSticker(settv);
                }
            }
        });

    }

    /**
     * Chooses between the cached sticker JSON and a fresh fetch by its age in whole minutes. When
     * the cache is stale or empty, getAllStickers stores a new copy and calls this method again,
     * and that pass reads the cache.
     */
    private void addStickerData(){
        // A missing time reads as 0 and is replaced by the current minute, which gives a
        // difference of 0 and the cache branch. If nothing is cached either, that branch falls
        // through to getAllStickers.
        long previousSavedtimediff = Utils.getPref(this, Constants.STICKER_TIME_DIFF_KEY, 0L);

        if (previousSavedtimediff <= 0) {
            previousSavedtimediff = Utils.convertMillToMinutes(System.currentTimeMillis());
        }

        long timediff =  Utils.convertMillToMinutes(System.currentTimeMillis()) - previousSavedtimediff;

        // Example: saved at minute 1000, now minute 1000 + STICKER_TIME_DIFF_MIN + 1, so the
        // stickers are fetched again. Exactly STICKER_TIME_DIFF_MIN minutes later the cache is
        // still used.
        if (timediff != 0 && timediff > Constants.STICKER_TIME_DIFF_MIN) {
            getAllStickers();
        } else {

            String stickersCatResponse = Utils.getPref(this, Constants.selectedStickerResponse, "");

            // The text "null", which Gson writes for a null object, counts as no cache, just like
            // an empty or missing value.
            if (!stickersCatResponse.equalsIgnoreCase("null") && !Utils.nullSafe(stickersCatResponse).isEmpty()) {
                stickercatresponse responseData = new Gson().fromJson(stickersCatResponse, stickercatresponse.class);
                if (responseData.getCategoryWiseStickerList().size() > 0) {
                    for(int i=0;i<responseData.getCategoryWiseStickerList().size();i++){
                        // Only the category whose id equals "25", ignoring case, is used. The
                        // first match replaces stickerArr and the loop stops; if none matches,
                        // stickerArr keeps its previous contents.
                        if(responseData.getCategoryWiseStickerList().get(i).getCategoryId().equalsIgnoreCase("25")){
                            stickerArr.clear();
                            stickerArr.addAll(responseData.getCategoryWiseStickerList().get(i).getStickerList());
                            break;
                        }
                    }

                } else {
                    // A cached response with no categories only shows a retry toast and does not
                    // start a new fetch.
                    Toast.makeText(this, "Please Try Again", Toast.LENGTH_LONG).show();
                }
            } else{
                getAllStickers();
            }
        }

    }
    /**
     * Stores the whole response as JSON together with the current minute, then calls
     * addStickerData again. Because the time is now fresh, that second pass takes the cache
     * branch and fills stickerArr. On failure the error is only logged, and an error answer is not
     * stored: stickerArr stays as it was and the sticker sheet may show nothing.
     */
    private void getAllStickers() {


        // enqueue runs the request off the main thread. Retrofit on Android delivers both
        // callbacks on the main thread, so the preference writes and addStickerData run there.
        Call<stickercatresponse> call = requestAPI.getAllStickers();
        call.enqueue(new Callback<stickercatresponse>() {
            @Override
            public void onResponse(Call<stickercatresponse> call, Response<stickercatresponse> response) {
                // An error answer has no body. Like a failure, it leaves the cache as it was.
                if (response.body() == null) {
                    return;
                }
                // The JSON is written before the time, and both are written before addStickerData
                // runs, so the next pass sees a fresh time and a filled cache.
                Utils.setPref(storyActivity.this, Constants.selectedStickerResponse, new Gson().toJson(response.body()));
                Utils.setPref(storyActivity.this, Constants.STICKER_TIME_DIFF_KEY, Utils.convertMillToMinutes(System.currentTimeMillis()));

                addStickerData();
            }

            @Override
            public void onFailure(Call<stickercatresponse> call, Throwable t) {
                Log.e("getallstickererror",t.getLocalizedMessage()+"");
            }
        });


    }
    /**
     * Shows stickerArr in a bottom sheet as it stands when the sheet opens. If a fetch is still
     * pending, the grid stays empty for this opening and fills only on a later one.
     */
    private void openStickerView(){
        View view = getLayoutInflater().inflate(R.layout.chooser_bottom_sheet, null);
        RecyclerView stickerRv = view.findViewById(R.id.stickerRv);
        final BottomSheetDialog bottomDialog = new BottomSheetDialog(this);
        bottomDialog.setContentView(view);
        bottomDialog.show();

        stickers_adaptor stickersAdaptor = new stickers_adaptor(this, new stickers_adaptor.OnClickListerner() {
            @Override
            public void onItemClick(String url) {

                // The sheet closes before the ad. Once the ad closes, Glide decodes the chosen URL
                // into a bitmap, and that bitmap is wrapped in a DrawableSticker and added to the
                // sticker view.
                bottomDialog.dismiss();
                InterstrialUtils.getSharedInstance().showInterstrialAd(storyActivity.this, false, new InterstrialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        Glide.with(storyActivity.this).asBitmap()
                                .load(url)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                        DrawableSticker drawableSticker = new DrawableSticker(new BitmapDrawable(getResources(), resource));
                                        sticker_view.addSticker(drawableSticker);

                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }
                                });
                    }
                });
            }
        });

        // Three-column vertical grid.
        stickerRv.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        stickerRv.setAdapter(stickersAdaptor);

        // The shuffle reorders stickerArr itself, so each opening starts from the previous order.
        if (stickerArr.size() > 0) {
            Collections.shuffle(stickerArr);
            stickersAdaptor.addAll(stickerArr);
        }
    }
    /**
     * Reads the story JSON stored under Constants.selectedStoryResponse. Unlike addStickerData it
     * has no network fallback, so with no cached value posterList stays empty and the list popup
     * shows nothing.
     */
    private void addData(){
        String storyResponseData = Utils.getPref(getActivity(), Constants.selectedStoryResponse, "");

        if (!storyResponseData.equalsIgnoreCase("null") && !Utils.nullSafe(storyResponseData).isEmpty()) {
            storyResponse storyBasicResponse = new Gson().fromJson(storyResponseData, storyResponse.class);
            if (storyBasicResponse.getPosterList().size() > 0) {

                for(int i=0;i<storyBasicResponse.getPosterList().size();i++){
                    // Only the first category named "Trending", in any case, is used, and its
                    // posters replace posterList.
                    if(storyBasicResponse.getPosterList().get(i).getPosterCategoryName().equalsIgnoreCase("Trending")){

                        posterList.clear();
                        posterList.addAll(storyBasicResponse.getPosterList().get(i).getPosterList());


                        break;
                    }
                }

            }
        }
    }

    /**
     * Shows posterList in a full-screen popup with a banner ad. Picking a poster updates both
     * URLs, closes the popup and, after the interstitial closes, loads the small image into
     * centerImg.
     */
    public void viewStoryList(){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.openlist_view, null);
        RecyclerView listRv = popupView.findViewById(R.id.listRv);
        AdView adView = popupView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);

        storyviewlistadaptar posterAdaptor = new storyviewlistadaptar(this, new storyviewlistadaptar.OnClickListerner() {
            @Override
            public void onItemClick(String url,String hdUrl) {
                // Both URLs change at once, before the ad. centerImg changes only after the ad
                // closes, but openStoryView already uses the new fullImgURL.
                fullImgURL = hdUrl;
                halfImgURL = url;
                popupWindow.dismiss();
                InterstrialUtils.getSharedInstance().showInterstrialAd(storyActivity.this, false, new InterstrialUtils.AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        Glide.with(storyActivity.this).load(url).placeholder(R.drawable.storyplaceholder).into(centerImg);
                    }
                });

            }
        });
        // Three staggered vertical columns, so posters of different heights keep their own
        // proportions.
        listRv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        listRv.setHasFixedSize(true);
        listRv.setNestedScrollingEnabled(false);
        listRv.setAdapter(posterAdaptor);
        // The shuffle reorders posterList itself, so each opening starts from the previous order.
        Collections.shuffle(posterList);
        posterAdaptor.addAll(posterList);


    }
    /**
     * Shows the image at fullImgURL in a full-screen popup with a banner ad. It only displays that
     * image and changes no state of the editor.
     */
    public void openStoryView(){
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.openstory_view, null);
        // This local view belongs to the popup and hides the field of the same name, so the
        // editor's centerImg is not touched here.
        ImageView centerImg = popupView.findViewById(R.id.centerImg);
        AdView adView = popupView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Glide.with(this).load(fullImgURL).placeholder(R.drawable.storyplaceholder).into(centerImg);

        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);



    }
    /**
     * The Uris become strings because the intent carries a string list; imgCount repeats the list
     * size. Request code 1 is the one onActivityResult checks.
     */
    public void openCropImages(List<Uri> imgArr){
        ArrayList<String> arr = new ArrayList<>();
        for (int i=0;i<imgArr.size();i++){
            arr.add(imgArr.get(i).toString());
        }

        Intent i = new Intent( this, MultipleCropActiivty.class);
        i.putExtra("imgCount", imgArr.size());
        i.putStringArrayListExtra("imgArr", arr);
        startActivityForResult(i, 1);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop screen's bitmaps come back through the static Constants.bitmapArray, not
        // through data. An OK result with a null or empty array only shows the prompt, and other
        // request codes go only to super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if(Constants.bitmapArray!=null && Constants.bitmapArray.size()>0){
                    displayImages(Constants.bitmapArray);
                }else{
                    Toast.makeText(this, "Select Images", Toast.LENGTH_LONG).show();

                }
            }
            // A cancelled crop leaves the current photo layout unchanged and only shows the
            // prompt.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Select Images", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Slot sizes come from the measured size of final_relative, so this only works after that view
     * has been laid out. For example, at 1080x1920 with three images, image1 is 540x960 at (0,0),
     * image2 is 540x960 at (540,0) and image4 is 1080x960 at (0,960). For counts other than 1 to
     * 4, nothing changes. With one image, image2 fills final_relative. The right and bottom slots
     * take what is left (width - width/2, height - height/2), so odd sizes leave no gap.
     */
    private void displayImages(ArrayList<Bitmap> bitmapArray) {

        if(bitmapArray.size()==1){
            image2.setVisibility(View.VISIBLE);
            image1.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            Glide.with(this).load(bitmapArray.get(0)).into(image2);
            // One image gets a size and no margins, so it sits at the top-left of final_relative
            // and fills it.
            image2.setLayoutParams(new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(), final_relative.getMeasuredHeight()));

        }else if(bitmapArray.size()==2){
            image1.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            image3.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            Glide.with(this).load(bitmapArray.get(0)).into(image1);
            Glide.with(this).load(bitmapArray.get(1)).into(image4);



            // Two images go in the top and bottom halves, using image1 and image4. The bottom half
            // takes the odd row: a height of 1921 gives 960 on top and 961 below.
            RelativeLayout.LayoutParams imgparam1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(), final_relative.getMeasuredHeight()/2);
            RelativeLayout.LayoutParams imgparam2 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(), final_relative.getMeasuredHeight() - final_relative.getMeasuredHeight()/2);
            // The top margin of half the height pushes image4 down to the bottom half; image1 has
            // no margin and stays at the top.
            imgparam2.setMargins(0,final_relative.getMeasuredHeight()/2,0,0);

            image1.setLayoutParams(imgparam1);
            image4.setLayoutParams(imgparam2);
        }else if(bitmapArray.size()==3){
            // Three images: image3 is hidden, image1 and image2 share the top row, and image4
            // spans the bottom row.
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            image3.setVisibility(View.GONE);
            Glide.with(this).load(bitmapArray.get(0)).into(image1);
            Glide.with(this).load(bitmapArray.get(1)).into(image2);
            Glide.with(this).load(bitmapArray.get(2)).into(image4);


            RelativeLayout.LayoutParams imgparam1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth()/2, final_relative.getMeasuredHeight()/2);
            RelativeLayout.LayoutParams imgparam2 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() - final_relative.getMeasuredWidth()/2, final_relative.getMeasuredHeight()/2);
            RelativeLayout.LayoutParams imgparam3 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth(), final_relative.getMeasuredHeight() - final_relative.getMeasuredHeight()/2);
            imgparam1.setMargins(0,0,0,0);
            imgparam2.setMargins(final_relative.getMeasuredWidth()/2,0,0,0);
            imgparam3.setMargins(0,final_relative.getMeasuredHeight()/2,0,0);

            image1.setLayoutParams(imgparam1);
            image2.setLayoutParams(imgparam2);
            image4.setLayoutParams(imgparam3);
        }else if(bitmapArray.size()==4){
            // Four images fill the quadrants. At 1080x1920 each slot is 540x960, and the margins
            // place image2 at (540,0), image3 at (0,960) and image4 at (540,960).
            image1.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams imgparam1 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth()/2, final_relative.getMeasuredHeight()/2);
            RelativeLayout.LayoutParams imgparam2 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() - final_relative.getMeasuredWidth()/2, final_relative.getMeasuredHeight()/2);
            RelativeLayout.LayoutParams imgparam3 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth()/2, final_relative.getMeasuredHeight() - final_relative.getMeasuredHeight()/2);
            RelativeLayout.LayoutParams imgparam4 = new RelativeLayout.LayoutParams(final_relative.getMeasuredWidth() - final_relative.getMeasuredWidth()/2, final_relative.getMeasuredHeight() - final_relative.getMeasuredHeight()/2);
            // Layout parameters are built before the Glide loads start; the order of these steps
            // does not change the result.
            imgparam1.setMargins(0,0,0,0);
            imgparam2.setMargins(final_relative.getMeasuredWidth()/2,0,0,0);
            imgparam3.setMargins(0,final_relative.getMeasuredHeight()/2,0,0);
            imgparam4.setMargins(final_relative.getMeasuredWidth()/2,final_relative.getMeasuredHeight()/2,0,0);


            Glide.with(this).load(bitmapArray.get(0)).into(image1);
            Glide.with(this).load(bitmapArray.get(1)).into(image2);
            Glide.with(this).load(bitmapArray.get(2)).into(image3);
            Glide.with(this).load(bitmapArray.get(3)).into(image4);

            image1.setLayoutParams(imgparam1);
            image2.setLayoutParams(imgparam2);
            image3.setLayoutParams(imgparam3);
            image4.setLayoutParams(imgparam4);
        }


    }
    /**
     * Unlocks the sticker view again, undoing the lock set in shareImage when the user comes back
     * from a share screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        sticker_view.setLocked(false);
    }
    /**
     * Loads thumbnails inside the picker from local files.
     */
    @Override
    public void loadImage(File imageFile, ImageView ivImage) {
        Glide.with(this).load(imageFile).into(ivImage);
    }

    /**
     * The picked images go straight to the crop screen; nothing is shown in the editor until its
     * result comes back.
     */
    @Override
    public void onMultiImageSelected(List<Uri> uriList, String tag) {
        openCropImages(uriList);
    }
    /**
     * Shows a centered dialog with three choices. The album choice passes "other", which reaches
     * shareImage's save branch; the second passes "instagram" and the third passes "share". Each
     * choice closes the dialog before calling shareImage.
     */
    public void finalDialoge(){
        Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sharedialoge);
        dialog.setCanceledOnTouchOutside(true);
        // The transparent window background lets the layout's own shape show, and the width
        // matches the screen while the height wraps the content.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView album_txt = window.findViewById(R.id.album_txt);
        TextView insta_txt = window.findViewById(R.id.insta_txt);
        TextView other_txt = window.findViewById(R.id.other_txt);
        TextView save_txt = window.findViewById(R.id.save_txt);
        save_txt.setTypeface(getSensationBold());
        LinearLayout album_layout = window.findViewById(R.id.album_layout);
        LinearLayout insta_layout = window.findViewById(R.id.insta_layout);
        LinearLayout other_layout = window.findViewById(R.id.other_layout);
        album_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage("other");

            }
        });
        insta_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage("instagram");
            }
        });
        other_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage("share");
            }
        });
        dialog.show();

    }
    /**
     * Every route first asks for storage write permission through Dexter. shareType is compared
     * ignoring case, and any value other than "share" or "instagram" saves the image to the
     * device.
     */
    public void shareImage(String shareType) {
        Dexter.withActivity (this)
                .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        // Locked before the snapshot so the sticker controls are left out of the
                        // captured image.
                        sticker_view.setLocked(true);
                        if (shareType.equalsIgnoreCase("share")) {
                            // The chooser intent carries promotional text with a store link built
                            // from the package name, plus the snapshot as a stream Uri.
                            String share_text = "Make personalized insta stories on your Android with Insta Story Maker. \n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_TEXT, share_text);
                            share.putExtra(Intent.EXTRA_STREAM, convertbitmaptoUri(storyActivity.this,getfinalBitmap()));
                            startActivity(Intent.createChooser(share, "Share via"));
                        } else if (shareType.equalsIgnoreCase("instagram")) {
                            PackageManager pm = getPackageManager();
                            // A null launch intent means the target package is not installed; the
                            // user is then sent to its store page through the market scheme, in a
                            // new task.
                            Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");
                            if (launchIntent != null) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);

                                shareIntent.setPackage("com.instagram.android");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, convertbitmaptoUri(storyActivity.this,getfinalBitmap()));
                                // setPackage limits delivery to that one app, so no chooser is
                                // shown.
                                shareIntent.setType("image/jpeg");
                                startActivity(shareIntent);

                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                                startActivity(intent);

                            }


                        } else {
                            // A millisecond timestamp as the file name gives each save its own
                            // file. The folder is named after the app_name string.
                            String filename = System.currentTimeMillis() + ".jpg";
                            new SaveTask(getResources().getString(R.string.app_name), filename, null).execute();
                        }


                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // Only a permanent denial opens the settings dialog. A plain denial does
                        // nothing, so the next tap asks again.
                        if (response.isPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The request continues at once without showing the user a rationale.
                        token.continuePermissionRequest();


                    }
                }).check();
    }
    /**
     * Captures final_relative as it is drawn now, with the background, the photo slots and the
     * sticker view. It needs final_relative laid out with a non-zero size, and it reads the view's
     * drawing cache, so callers run it on the thread that owns the view.
     */
    private Bitmap getfinalBitmap(){

        final_relative.setDrawingCacheEnabled(true);
        final_relative.buildDrawingCache();
        Bitmap returnedBitmap = final_relative.getDrawingCache();

        // Copy the drawing cache before it is destroyed
        Bitmap bitmap = Bitmap.createBitmap(returnedBitmap, 0, 0, returnedBitmap.getWidth(),
                returnedBitmap.getHeight());
        final_relative.destroyDrawingCache();

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }
    /**
     * Writes the snapshot to the public Pictures directory while a progress dialog shows, then
     * asks the media scanner to index the file, then shows an ad and a success toast.
     */
    private class SaveTask extends AsyncTask<Void, Void, Integer> {
        private final String mFolderName;
        private final String mFileName;
        private final Bitmap finalbm;

        private final Handler mHandler;

        public SaveTask(String folderName, String fileName, Bitmap bitmap) {
            this(folderName, fileName, 0, 0,bitmap);
        }

        /**
         * The snapshot and the Handler are both made in the constructor, on the thread that
         * creates the task. The view is therefore read there rather than in doInBackground, and
         * the Handler sends later work back to that thread, which needs a Looper.
         */
        public SaveTask(String folderName, String fileName, int targetX, int targetY,Bitmap bitmap) {
            mFolderName = folderName;
            mFileName = fileName;
            finalbm = getfinalBitmap();
            mHandler = new Handler();
        }

        @Override
        protected void onPreExecute() {
            // Shows BaseActivity's progress dialog before the work starts. onPostExecute dismisses
            // it as soon as the file is written, which can be before the media scan ends.
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Save the image to disk
            saveImage(mFolderName, mFileName, finalbm);



            // The result is always 0, and onPostExecute does not look at it.
            return 0;
        }
        @Override
        protected void onPostExecute(Integer aInteger) {
            super.onPostExecute(aInteger);

            dismissDialog();
        }

        /**
         * Builds Pictures/<folderName>/<fileName>, creates the folder the first time and writes a
         * JPEG at quality 100. This runs inside doInBackground.
         */
        private void saveImage(String folderName, String fileName, Bitmap bitmap) {
            final File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(gallery, folderName + "/" + fileName);

            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                // Scanning makes the new file visible to gallery apps. Its callback may come on
                // another thread, so the ad and toast are posted through mHandler.
                MediaScannerConnection.scanFile(storyActivity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                InterstrialUtils.getSharedInstance().showInterstrialAd(storyActivity.this, false, new InterstrialUtils.AdCloseListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Toast.makeText(getBaseContext(), "Image saved successfully!", Toast.LENGTH_LONG).show();

                                    }
                                });

                            }
                        });
                    }
                });


            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure toast is posted through mHandler because this catch block
                        // runs on the background thread.
                        Toast.makeText(getBaseContext(), "Image not saved!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }




}
