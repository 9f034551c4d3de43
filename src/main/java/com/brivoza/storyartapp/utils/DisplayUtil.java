/*
 * Two screen helpers: one hides the status bar by making the activity's window fullscreen, and one
 * reads the display width in pixels.
 */
package com.brivoza.storyartapp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class DisplayUtil {

    public static void hidestatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getDisplayWidthPixels(Context context) {
        // Reads the current configuration, so the value changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
