/*
 * Retrofit calls that control a conference's video presentation. Two small request bodies go with
 * them: the url to start from and a position in ms for pause and seek. Play and stop send no body.
 */
package com.calvofen.sdk.network.endpoints;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The video presentation's calls; the server answers each with its event on the socket.
 */
public interface IRestApiVideoPresentation {
    @POST("conferences/{conferenceId}/videoPresentation/start")
    Call<Void> startVideoPresentation(@Path("conferenceId") String conferenceId, @Body VideoPresentationUrl url);

    @POST("conferences/{conferenceId}/videoPresentation/stop")
    Call<Void> stopVideoPresentation(@Path("conferenceId") String conferenceId);

    @POST("conferences/{conferenceId}/videoPresentation/play")
    Call<Void> playVideoPresentation(@Path("conferenceId") String conferenceId);

    /**
     * Pause takes the same body as seek, so callers must pass the current position in ms.
     */
    @POST("conferences/{conferenceId}/videoPresentation/pause")
    Call<Void> pauseVideoPresentation(@Path("conferenceId") String conferenceId, @Body VideoPresentationSeek seek);

    @POST("conferences/{conferenceId}/videoPresentation/seek")
    Call<Void> seekVideoPresentation(@Path("conferenceId") String conferenceId, @Body VideoPresentationSeek seek);

    /**
     * The start call's body, holding only the url, which is final and so can't change after
     * construction.
     */
    class VideoPresentationUrl {
        public final String url;

        public VideoPresentationUrl(String url) {
            this.url = url;
        }
    }

    class VideoPresentationSeek {
        /** The position in the video, in ms. */
        public final long timestamp;

        public VideoPresentationSeek(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
