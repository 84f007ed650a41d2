/*
 * Retrofit calls that start and stop a user's screen share in a conference. Start returns a
 * StartVideoResponse and stop a StopVideoResponse. Their fields match: a participant id, a session
 * description and candidates.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.json.StartVideoResponse;
import com.calvofen.sdk.json.StopVideoResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiScreenShare {
    @POST("conferences/{conferenceId}/screenshare/{userId}/start")
    Call<StartVideoResponse> startScreenShare(@Path("conferenceId") String conferenceId, @Path("userId") String userId);

    @POST("conferences/{conferenceId}/screenshare/{userId}/stop")
    Call<StopVideoResponse> stopScreenShare(@Path("conferenceId") String conferenceId, @Path("userId") String userId);
}
