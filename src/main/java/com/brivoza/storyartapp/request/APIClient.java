/*
 * Builds the app's Retrofit APIInterface on the first call and returns that same instance on every
 * later call, with JSON responses parsed by Gson. The base URL is read from resources only on the
 * first call, so the Context passed in later calls is not used.
 */
package com.brivoza.storyartapp.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivoza.storyartapp.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the API once, against the server set in R.string.base_url. Callbacks are posted to the
 * main thread, where the views are.
 */
public class APIClient {
    private static APIInterface apiInterface;

    public static APIInterface getClient(Context context) {
        if (apiInterface == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Retrofit requires the base URL to end in a slash, or build throws
            // IllegalArgumentException.
            apiInterface = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(APIInterface.class);
        }
        return apiInterface;
    }
}
