package com.cynevia.im.util;

import com.cynevia.im.dto.AuthenticateUserResponse;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.FollowResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.dto.VerificationCodeResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The backend's REST calls. Each answer arrives in its Callback on the main thread.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("/verification")
    void getVerificationCode(@Field("number") String number, Callback<VerificationCodeResponse> callback);

    @FormUrlEncoded
    @POST("/authenticate")
    void authenticateUser(@Field("username") String number, @Field("code") String code, @Field("name") String name,
                          @Field("cellmodel") String cellModel, @Field("cellos") String cellOs,
                          @Field("cellserial") String cellSerial, @Field("cellbuild") String cellBuild,
                          Callback<AuthenticateUserResponse> callback);

    @FormUrlEncoded
    @POST("/contacts")
    void fetchContacts(@Field("jid") String jid, @Field("numbers") String numbers, Callback<ContactsResponse> callback);

    @GET("/profile")
    void getProfile(@Query("number") String number, Callback<ContactsResponse> callback);

    @FormUrlEncoded
    @POST("/profile")
    void updateProfile(@Field("number") String number, @Field("name") String name, @Field("status_message") String status,
                       @Field("profile_image") String profileImage, Callback<ContactsResponse> callback);

    @FormUrlEncoded
    @POST("/invite")
    void inviteAll(@Field("first_time") String firstTime, @Field("number") String number, @Field("primaryId") String primaryId,
                   @Field("name") String name, @Field("numbers") String numbers, @Field("names") String names,
                   Callback<ServerResponse> callback);

    @FormUrlEncoded
    @POST("/follow")
    void followOrUnfollow(@Field("action") String action, @Field("username") String username, @Field("follower") String follower,
                          Callback<FollowResponse> callback);

    @GET("/trending")
    void trending(Callback<ContactsResponse> callback);
}
