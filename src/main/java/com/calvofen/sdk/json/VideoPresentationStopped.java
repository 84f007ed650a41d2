/*
 * Gson target for "VideoPresentationStopped" frames, carrying only the video's key.
 */
package com.calvofen.sdk.json;

public class VideoPresentationStopped extends Event {
    public String key;
}
