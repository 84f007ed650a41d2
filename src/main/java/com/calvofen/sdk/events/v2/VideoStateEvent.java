/*
 * Pairs a conference with a VideoState, so one event tells both where and which video state
 * applies; both fields are final.
 */
package com.calvofen.sdk.events.v2;

import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.media.VideoState;

public class VideoStateEvent {
    public final Conference conference;
    public final VideoState state;

    public VideoStateEvent(Conference conference, VideoState state) {
        this.conference = conference;
        this.state = state;
    }
}
