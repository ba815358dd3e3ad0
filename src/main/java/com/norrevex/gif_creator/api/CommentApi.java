/*
 * Retrofit interface for comment endpoints: creating a comment, fetching comments by a search
 * request, and listing a user's comments. Each method POSTs its argument as the body.
 */
package com.norrevex.gif_creator.api;

import com.norrevex.api.common.request.StandardRequest;
import com.norrevex.gif_creator.api.request.CommentByUserRequest;
import com.norrevex.gif_creator.api.request.FindCommentsRequest;
import com.norrevex.gif_creator.api.response.CommentResponse;
import com.norrevex.gif_creator.api.response.CommentsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CommentApi {

    @POST("comment/create")
    Call<CommentResponse> create(@Body CommentByUserRequest request);

    @POST("comment/getComments")
    Call<CommentsResponse> getComments(@Body FindCommentsRequest request);

    /**
     * Takes only the shared StandardRequest type, with no comment-specific fields.
     */
    @POST("comment/forUser")
    Call<CommentsResponse> forUser(@Body StandardRequest request);
}
