/*
 * Gson target for "FilePresentationUpdated" frames: file key and its new page.
 */
package com.calvofen.sdk.json;

public class FilePresentationUpdated extends Event {
    public String key;
    public int page;
}
