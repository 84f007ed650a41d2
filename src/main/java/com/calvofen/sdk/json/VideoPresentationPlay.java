/*
 * Gson target for "VideoPresentationPlay" frames: the video's key and its timestamp.
 */
package com.calvofen.sdk.json;

public class VideoPresentationPlay extends Event {
    public String key;
    public long timestamp;
}
