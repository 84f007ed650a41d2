/*
 * Retrofit calls that start or stop a conference's recording. Each returns an unexecuted Call with
 * no response body.
 */
package com.calvofen.sdk.network.endpoints;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiRecording {
    @POST("conferences/{conferenceId}/recording/start")
    Call<Void> startRecording(@Path("conferenceId") String conferenceId);

    @POST("conferences/{conferenceId}/recording/stop")
    Call<Void> stopRecording(@Path("conferenceId") String conferenceId);
}
