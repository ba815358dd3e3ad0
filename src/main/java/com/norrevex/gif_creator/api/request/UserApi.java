/*
 * Retrofit interface whose three methods each POST their request object as the body to a path
 * relative to the client's base URL. Each returns a Call that must be executed or enqueued before
 * any network request is made.
 */
package com.norrevex.gif_creator.api.request;

import com.norrevex.api.common.request.StandardRequest;
import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.api.response.LanguagesResponse;
import com.norrevex.gif_creator.api.response.UserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserApi {
    @POST("user/create")
    Call<UserResponse> create(@Body CreateUserRequest request);

    @POST("user/setGcmId")
    Call<StandardResponse> setGcmId(@Body ChangeGcmRequestRequest request);

    @POST("user/getLanguagesIso2")
    Call<LanguagesResponse> getLanguagesIso2(@Body StandardRequest commonStandartRequest);
}
