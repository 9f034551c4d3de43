/*
 * Declares two GET endpoints, relative to the base URL, returning the poster categories and the
 * sticker categories.
 */
package com.brivoza.storyartapp.request;

import retrofit2.Call;
import retrofit2.http.GET;

public interface APIInterface {
    @GET("posters")
    Call<storyResponse> getStoryList();

    @GET("stickers")
    Call<stickercatresponse> getAllStickers();
}
