/*
 * Gson target for "FileConvertedEvent" frames, giving the converted file's key and url.
 */
package com.calvofen.sdk.json;

public class FileConverted extends Event {
    public String key;
    public String url;
}
