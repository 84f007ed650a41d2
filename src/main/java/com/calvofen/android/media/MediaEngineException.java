/*
 * Checked exception with a message, thrown when native engine initialisation fails.
 */
package com.calvofen.android.media;

public class MediaEngineException extends Exception {
    public MediaEngineException(String message) {
        super(message);
    }
}
