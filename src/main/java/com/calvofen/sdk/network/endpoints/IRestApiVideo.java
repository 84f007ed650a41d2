/*
 * Retrofit calls that start and stop a user's camera video in a conference. Each response carries
 * the participant id, session description and candidates that createVideoAnswer takes.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.json.StartVideoResponse;
import com.calvofen.sdk.json.StopVideoResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiVideo {
    @POST("conferences/{conferenceId}/video/{userId}/start")
    Call<StartVideoResponse> startVideo(@Path("conferenceId") String conferenceId, @Path("userId") String userId);

    @POST("conferences/{conferenceId}/video/{userId}/stop")
    Call<StopVideoResponse> stopVideo(@Path("conferenceId") String conferenceId, @Path("userId") String userId);
}
