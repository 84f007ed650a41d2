/*
 * Gson target for "VideoPresentationPause" frames (note the name differs): key and timestamp.
 */
package com.calvofen.sdk.json;

public class VideoPresentationPaused extends Event {
    public String key;
    public long timestamp;
}
