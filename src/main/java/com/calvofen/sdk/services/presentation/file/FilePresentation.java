package com.calvofen.sdk.services.presentation.file;

import com.calvofen.sdk.services.presentation.PresentationState;

/**
 * A file presented to the conference, as its last event left it.
 */
public class FilePresentation implements Cloneable {
    public final String key;
    public String url;
    public PresentationState state;
    /** The page shown. */
    public int page;

    public FilePresentation(String key, String url) {
        this.key = key;
        this.url = url;
    }

    @Override
    public FilePresentation clone() {
        try {
            // A shallow copy: the fields are a String, an enum and an int, so nothing mutable is
            // shared.
            return (FilePresentation) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
