/*
 * Shared preference keys, refresh intervals, and two static lists that pass data between screens
 * instead of intent extras. The lists live as long as the process, so a sender must fill them
 * before starting the screen that reads them.
 */
package com.brivoza.storyartapp.utils;

import android.graphics.Bitmap;

import com.brivoza.storyartapp.request.storyResponse;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /** Preference keys of the cached story list, its fetch minute and its loaded flag. */
    public static final String selectedStoryResponse = "selectedStoryResponse";
    public static final String STORY_FRAME_HOME_TIME_DIFF_KEY = "storyFrameHomeTimeDiff";
    public static final String loadstoryframes = "loadstoryframes";
    /** Preference keys of the cached sticker list and its fetch minute. */
    public static final String selectedStickerResponse = "selectedStickerResponse";
    public static final String STICKER_TIME_DIFF_KEY = "stickerTimeDiff";
    /** Minutes a cached list is used before it is fetched again. */
    public static final long HOME_TIME_DIFF_MIN = 60;
    public static final long STICKER_TIME_DIFF_MIN = 60;

    /** The images passed between the crop screen and the editor. */
    public static ArrayList<Bitmap> bitmapArray = new ArrayList<>();
    /** The posters the "more" screen shows. */
    public static List<storyResponse.PosterList_> moreListArr = new ArrayList<>();
}
