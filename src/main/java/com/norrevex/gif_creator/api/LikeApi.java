/*
 * Retrofit interface for like endpoints: toggling or recording a like, checking a like, and
 * listing a user's likes.
 */
package com.norrevex.gif_creator.api;

import com.norrevex.api.common.request.StandardRequest;
import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.api.request.LikeByUserRequest;
import com.norrevex.gif_creator.api.response.CountResponse;
import com.norrevex.gif_creator.api.response.LikesResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LikeApi {

    @POST("like/actionLike")
    Call<CountResponse> actionLike(@Body LikeByUserRequest request);

    /**
     * The answer comes back only as the StandardResponse result code.
     */
    @POST("like/isLikedByUser")
    Call<StandardResponse> isLikedByUser(@Body LikeByUserRequest request);

    @POST("like/forUser")
    Call<LikesResponse> forUser(@Body StandardRequest request);
}
