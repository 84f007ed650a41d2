/*
 * Java handle for a native video track: the constructor passes the native track pointer to JNI,
 * and id is a plain settable string.
 */
package com.calvofen.android.media;

public class VideoTrack {
    private String id;

    public VideoTrack(long nativeTrack) {
        this.nativeInitVideoTrack(nativeTrack);
    }

    public String id() {
        return this.id;
    }

    public void id(String id) {
        this.id = id;
    }

    private native void nativeInitVideoTrack(long nativeTrack);
}
