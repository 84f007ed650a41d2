/*
 * Gson target for "VideoPresentationStarted" frames: the video's key, url and timestamp.
 */
package com.calvofen.sdk.json;

public class VideoPresentationStarted extends Event {
    public String key;
    public String url;
    public long timestamp;
}
