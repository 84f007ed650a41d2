/*
 * Retrofit interface for session and conference calls: opening and closing the session, joining
 * and leaving, posting an SDP answer, subscribing to conference or call events, and inviting
 * participants. Each method returns an unexecuted Call, with conferenceId and participantId
 * substituted into relative paths.
 */
package com.calvofen.sdk.network.endpoints;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.SdpDescription;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IRestApiOutConference {
    @POST("session")
    Call<Participant> openSession(@Body ParticipantInfo participantInfo);

    @DELETE("session")
    Call<Void> closeSession();

    @POST("conferences/{conferenceId}/join")
    Call<Conference> join(@Path("conferenceId") String conferenceId);

    @POST("conferences/{conferenceId}/leave")
    Call<Void> leave(@Path("conferenceId") String conferenceId);

    /**
     * Posts the local answer for the peer named by participantId;
     * AbstractPromiseable.createVideoAnswer calls it with the peer id the media reports.
     */
    @POST("conferences/{conferenceId}/answer/{participantId}")
    Call<Void> answer(@Path("conferenceId") String conferenceId, @Path("participantId") String participantId, @Body SdpDescription answer);

    @POST("conferences/{conferenceId}/subscribe")
    Call<Void> subscribe(@Path("conferenceId") String conferenceId);

    @POST("conferences/{conferenceId}/unsubscribe")
    Call<Void> unSubscribe(@Path("conferenceId") String conferenceId);

    @POST("conferences/{conferenceId}/subscribe/call")
    Call<Void> subscribeForCall(@Path("conferenceId") String conferenceId);

    @POST("conferences/{conferenceId}/unsubscribe/call")
    Call<Void> unsubscribeFromCall(@Path("conferenceId") String conferenceId);

    @POST("conferences/{conferenceId}/invite")
    Call<List<Participant>> invite(@Path("conferenceId") String conferenceId, @Body List<ParticipantInfo> participants);
}
