/*
 * Retrofit interface with one POST endpoint that uploads a GIF request and returns the stored GIF.
 */
package com.norrevex.gif_creator.api;

import com.norrevex.gif_creator.api.request.UploadGifRequest;
import com.norrevex.gif_creator.api.response.GifResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GifUploadApi {

    @POST("gif/upload")
    Call<GifResponse> upload(@Body UploadGifRequest request);

}
