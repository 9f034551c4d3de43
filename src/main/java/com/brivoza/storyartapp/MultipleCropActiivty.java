/*
 * Lets the user review up to four images whose URI strings arrive in the "imgArr" extra, crop any
 * of them, and return the results through the static list Constants.bitmapArray rather than
 * through the result intent. onCreate clears that list, reserves one null slot per URI and starts
 * a Glide load that fills each slot. The thumbnails and the large preview load separately,
 * straight from the URIs. selectedImg ties together the thumbnail taps, the crop popup and the
 * slot a crop is written to. The list stays aligned index for index with imgArr until Done drops
 * the slots that never loaded.
 */
package com.brivoza.storyartapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brivoza.storyartapp.base.BaseActivity;
import com.brivoza.storyartapp.utils.Constants;
import com.brivoza.storyartapp.utils.DisplayUtil;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MultipleCropActiivty extends BaseActivity {

    ImageView txt_done, crop_img, back_txt;
    ImageView cropImageView;
    ImageView image1, image2, image3, image4;
    ArrayList<String> imgArrList;
    /**
     * Index into both imgArrList and Constants.bitmapArray of the image in the preview. It starts
     * at 0 to match image1 being selected at first.
     */
    int selectedImg = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayUtil.hidestatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiedit_main);
        // At least one URI is required, because the preview reads index 0 with no check.
        imgArrList = getIntent().getStringArrayListExtra("imgArr");
        txt_done = findViewById(R.id.txt_done);
        crop_img = findViewById(R.id.crop_img);
        back_txt = findViewById(R.id.back_txt);
        cropImageView = findViewById(R.id.cropImageView);
        image4 = findViewById(R.id.image4);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image1.setSelected(true);
        // Clearing comes first because the list is static and would still hold the bitmaps of an
        // earlier session, which would shift every index.
        Constants.bitmapArray.clear();
        for (int i = 0; i < imgArrList.size(); i++) {
            // Each load finishes asynchronously, in any order, and its bitmap fills the slot of its
            // image when it completes. A slot stays null until then, or for good if the load fails.
            Constants.bitmapArray.add(null);
            // A final copy of i lets each anonymous target write to its own slot.
            final int index = i;
            Glide.with(this).asBitmap().load(Uri.parse(imgArrList.get(i))).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        // A copy, because Glide takes its own bitmap back for reuse once this
                        // screen is gone, while the editor still reads the list.
                        Constants.bitmapArray.set(index, resource.copy(resource.getConfig(), false));
                    }
                }

                // Nothing is released here, since the slot keeps its own copy rather than the
                // bitmap Glide takes back.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        // The main preview loads straight from the first URI, because bitmapArray holds no bitmap
        // yet at this point.
        Glide.with(this).load(imgArrList.get(0)).placeholder(R.drawable.iconplace).into(cropImageView);
        // Each of the four thumbnail handlers sets selectedImg, shows that slot in the preview and
        // leaves only its own thumbnail selected. A slot whose load has not finished is still
        // null, and setting a null bitmap clears the preview. A slot that was cropped shows the
        // cropped bitmap.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImg = 0;
                cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));
                image2.setSelected(false);
                image3.setSelected(false);
                image4.setSelected(false);
                image1.setSelected(true);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImg = 1;
                cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));
                image1.setSelected(false);
                image3.setSelected(false);
                image4.setSelected(false);
                image2.setSelected(true);
            }
        });
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImg = 2;
                cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));
                image1.setSelected(false);
                image4.setSelected(false);
                image2.setSelected(false);
                image3.setSelected(true);
            }
        });
        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImg = 3;
                cropImageView.setImageBitmap(Constants.bitmapArray.get(selectedImg));
                image1.setSelected(false);
                image3.setSelected(false);
                image2.setSelected(false);
                image4.setSelected(true);
            }
        });
        // RESULT_OK tells the caller to read the edited bitmaps from Constants.bitmapArray, from
        // which the slots of images that did not load are dropped. The "result" extra is just "ok".
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every null is removed and the loaded bitmaps keep their order. After a failed
                // load, positions in the list therefore no longer match those in imgArr.
                Constants.bitmapArray.removeAll(Collections.singleton(null));
                Intent intent = new Intent();
                intent.putExtra("result", "ok");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        back_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the loaded bitmaps in Constants.bitmapArray, so only the
                // result code tells the caller to ignore them.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
        crop_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCropView();
            }
        });
        setImages(imgArrList.size());
    }

    /**
     * Makes the first total thumbnails visible and loads each one from its URI. For example, 3
     * shows and loads image1 to image3 and leaves image4 untouched. Counts other than 1 to 4 match
     * no case, so every thumbnail stays as the layout defines it.
     */
    private void setImages(int total) {
        switch (total) {
            case 1:
                image1.setVisibility(View.VISIBLE);
                Glide.with(this).load(imgArrList.get(0)).placeholder(R.drawable.placeholder).into(image1);
                break;
            case 2:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                Glide.with(this).load(imgArrList.get(0)).placeholder(R.drawable.placeholder).into(image1);
                Glide.with(this).load(imgArrList.get(1)).placeholder(R.drawable.placeholder).into(image2);
                break;
            case 3:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                Glide.with(this).load(imgArrList.get(0)).placeholder(R.drawable.placeholder).into(image1);
                Glide.with(this).load(imgArrList.get(1)).placeholder(R.drawable.placeholder).into(image2);
                Glide.with(this).load(imgArrList.get(2)).placeholder(R.drawable.placeholder).into(image3);
                break;
            case 4:
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                image4.setVisibility(View.VISIBLE);
                Glide.with(this).load(imgArrList.get(0)).placeholder(R.drawable.placeholder).into(image1);
                Glide.with(this).load(imgArrList.get(1)).placeholder(R.drawable.placeholder).into(image2);
                Glide.with(this).load(imgArrList.get(2)).placeholder(R.drawable.placeholder).into(image3);
                Glide.with(this).load(imgArrList.get(3)).placeholder(R.drawable.placeholder).into(image4);
                break;
        }
    }

    /**
     * Opens a full-screen popup holding a CropImageView filled with the selected slot's bitmap.
     * Back only dismisses it. Done writes the cropped bitmap to both the preview and the slot, so
     * a later crop of the same image starts from the cropped result, and the screen's own Done
     * returns it.
     */
    public void openCropView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.opencrop_view, null);
        CropImageView cropImage = popupView.findViewById(R.id.cropImageView);
        ImageView backTxt = popupView.findViewById(R.id.back_txt);
        ImageView doneTxt = popupView.findViewById(R.id.txt_done);
        // If the slot's load has not finished, the crop view is handed a null bitmap.
        cropImage.setImageBitmap(Constants.bitmapArray.get(selectedImg));

        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key and touch input, so its buttons respond and the back key
        // goes to the popup before the activity.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 0);
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        doneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setImageBitmap(cropImage.getCroppedImage());
                Constants.bitmapArray.set(selectedImg, cropImage.getCroppedImage());
                popupWindow.dismiss();
            }
        });
    }
}
