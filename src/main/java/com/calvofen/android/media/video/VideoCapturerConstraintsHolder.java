/*
 * Mutable width, height and frame rate for a video capturer, with no range checks. Each setter
 * returns this so calls chain, as in new
 * VideoCapturerConstraintsHolder().setWidth(1280).setHeight(720).setFrameRate(30); values never
 * set stay 0.
 */
package com.calvofen.android.media.video;

public class VideoCapturerConstraintsHolder {
    private int width;
    private int height;
    private int frameRate;

    public VideoCapturerConstraintsHolder setWidth(int width) {
        this.width = width;
        return this;
    }

    public VideoCapturerConstraintsHolder setHeight(int height) {
        this.height = height;
        return this;
    }

    public VideoCapturerConstraintsHolder setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
