/*
 * Kinds of media stream; the engine tags screen-share streams as ScreenShare.
 */
package com.calvofen.android.media;

public enum  MediaStreamType {
    Camera,
    ScreenShare,
    Custom1,
    Custom2,
    Custom3,
    Custom4,
    Custom5,
    Custom6,
    Custom7,
    Custom8
}
