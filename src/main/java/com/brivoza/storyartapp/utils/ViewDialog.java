/*
 * Builds and shows a new AlertDialog on every call and keeps no state, so one instance can serve
 * any activity.
 */
package com.brivoza.storyartapp.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * The exit question: yes finishes the activity, no closes the dialog.
 */
public class ViewDialog {

    public void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", (dialog, which) -> activity.finish())
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
