/*
 * Retrofit interface for GIF endpoints, each a POST with a request body. It covers lookup of a
 * single GIF, several ranked or filtered list queries, and batch accept or remove operations
 * driven by ModifyGifsRequest.
 */
package com.norrevex.gif_creator.api;

import com.norrevex.gif_creator.api.request.FindGifRequest;
import com.norrevex.gif_creator.api.request.FindGifsRequest;
import com.norrevex.gif_creator.api.request.ModifyGifsRequest;
import com.norrevex.gif_creator.api.response.CountResponse;
import com.norrevex.gif_creator.api.response.GifResponse;
import com.norrevex.gif_creator.api.response.GifsResponse;
import com.norrevex.gif_creator.api.response.RemoveResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GifApi {

    @POST("gif/findGif")
    Call<GifResponse> findGif(@Body FindGifRequest request);

    /**
     * The Java name findAll maps to the topAll path.
     */
    @POST("gif/topAll")
    Call<GifsResponse> findAll(@Body FindGifsRequest request);

    @POST("gif/topMonth")
    Call<GifsResponse> topMonth(@Body FindGifsRequest request);

    @POST("gif/topDay")
    Call<GifsResponse> topDay(@Body FindGifsRequest request);

    @POST("gif/likedByUser")
    Call<GifsResponse> likedByUser(@Body FindGifsRequest request);

    @POST("gif/createdByUser")
    Call<GifsResponse> createdByUser(@Body FindGifsRequest request);

    @POST("gif/notAccepted")
    Call<GifsResponse> notAccepted(@Body FindGifsRequest request);

    /**
     * The reply is a CountResponse, presumably holding how many GIFs were accepted.
     */
    @POST("gif/acceptGifs")
    Call<CountResponse> acceptGifs(@Body ModifyGifsRequest request);

    /**
     * Uses the same request type as acceptGifs but returns a RemoveResponse.
     */
    @POST("gif/removeGifs")
    Call<RemoveResponse> removeGifs(@Body ModifyGifsRequest request);
}
