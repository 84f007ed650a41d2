package com.calvofen.sdk.models.v2;

/**
 * The call a server error came from.
 */
public enum ServerErrorOrigin {
    UNDEFINED,
    SESSION,
    JOIN,
    LEAVE,
    START_VIDEO,
    STOP_VIDEO,
    ANSWER,
    PRESENTATION,
    START_SCREEN_SHARE,
    STOP_SCREEN_SHARE,
    INVITE
}
