/*
 * Gson target for "FilePresentationStarted" frames: file key, url and shown page.
 */
package com.calvofen.sdk.json;

public class FilePresentationStarted extends Event {
    public String key;
    public String url;
    public int page;
}
