/*
 * Gson target for "FilePresentationStopped" frames, naming only the file's key.
 */
package com.calvofen.sdk.json;

public class FilePresentationStopped extends Event {
    public String key;
}
