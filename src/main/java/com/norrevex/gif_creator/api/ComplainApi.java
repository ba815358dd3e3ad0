/*
 * Retrofit interface with one POST endpoint that files a complaint and gets back a plain
 * StandardResponse.
 */
package com.norrevex.gif_creator.api;

import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.api.request.CreateComplainRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ComplainApi {

    @POST("complain/create")
    Call<StandardResponse> create(@Body CreateComplainRequest request);
}
