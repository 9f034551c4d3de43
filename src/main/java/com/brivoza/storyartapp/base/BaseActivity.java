/*
 * Base activity for the app's screens. It sets up a shared API client in onCreate and gives
 * subclasses helpers for the action bar, connectivity, dialogs, a bundled font and sharing a
 * bitmap. Subclasses must call super.onCreate before using requestAPI, which is null until then.
 * showDialog shows a progress dialog the user cannot cancel, so only dismissDialog closes it.
 */
package com.brivoza.storyartapp.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.brivoza.storyartapp.request.APIClient;
import com.brivoza.storyartapp.request.APIInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the app's screens share: the API, the action bar title, connection and permission dialogs,
 * the save progress dialog and sharing a rendered picture.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate from APIClient, which returns one shared instance for the whole app.
     */
    protected APIInterface requestAPI;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestAPI = APIClient.getClient(this);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Does nothing when the theme has no action bar, since getSupportActionBar then returns null.
     */
    public void showToolBar(boolean back, String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(back);
        }
    }

    public boolean checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setTitle("No Internet Connection")
                .setMessage("Please check your connection and try again.")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Loads from the assets on every call; a missing font file makes createFromAsset throw a
     * RuntimeException.
     */
    public Typeface getSensationBold() {
        return Typeface.createFromAsset(getAssets(), "fonts/sensation_bold.ttf");
    }

    public void showDialog() {
        // Each call makes a new dialog and keeps only that one in the field, so showDialog and
        // dismissDialog have to alternate.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog was shown or it is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The storage permission was denied for good: offers the app's settings page.
     */
    public void showSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Need Permissions")
                .setMessage("This app needs storage permission to save images. You can grant it in app settings.")
                .setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
                    dialog.cancel();
                    // A package URI with this app's own name opens its details page in the system
                    // settings, where the permission can be granted.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Writes the bitmap to the app's cache and returns its FileProvider Uri, or null when it can't
     * be written.
     */
    public Uri convertbitmaptoUri(Context context, Bitmap bitmap) {
        // The same cache file name is used every time, so each call overwrites the previously
        // shared image.
        File file = new File(context.getCacheDir(), "story_share.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality; the stream is closed by try-with-resources before
            // the Uri is made.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        // The authority is the package name plus .fileprovider, and it has to match a FileProvider
        // declared for the app, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
