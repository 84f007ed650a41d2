/*
 * The video state of a conference's information, set through
 * ConferenceInformationHolder.setVideoState.
 */
package com.calvofen.sdk.services.media;

public enum VideoState {
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
