/*
 * Read from "VideoPresentationSeek" frames; it is not the request body of that name in
 * IRestApiVideoPresentation.
 */
package com.calvofen.sdk.json;

public class VideoPresentationSeek extends Event {
    public String key;
    public long timestamp;
}
